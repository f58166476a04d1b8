/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results;

/**
 * A file that results point into.
 */
public interface ISAFile {

	/** The path of the file, as given when it was added to the result. */
	String getPath();
}
