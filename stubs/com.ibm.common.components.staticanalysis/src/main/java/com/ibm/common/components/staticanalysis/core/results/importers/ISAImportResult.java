/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;

/**
 * A result tree being built.
 */
public interface ISAImportResult extends ISAResult {

	/** @return the file of the path, added on first use */
	ISAFile addFile(String path);
}
