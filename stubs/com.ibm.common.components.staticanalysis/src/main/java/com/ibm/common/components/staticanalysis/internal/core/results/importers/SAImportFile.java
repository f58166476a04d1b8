/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISASource;

/**
 * A file of a result; it is its own source file.
 */
public class SAImportFile implements ISASource {

	private final String path;

	public SAImportFile(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public ISAFile getSourceFile() {
		return this;
	}

	public String toString() {
		return path;
	}
}
