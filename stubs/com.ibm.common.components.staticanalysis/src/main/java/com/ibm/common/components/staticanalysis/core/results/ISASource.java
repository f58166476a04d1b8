/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results;

/**
 * A source file of code rule hits.
 */
public interface ISASource extends ISAFile {

	ISAFile getSourceFile();
}
