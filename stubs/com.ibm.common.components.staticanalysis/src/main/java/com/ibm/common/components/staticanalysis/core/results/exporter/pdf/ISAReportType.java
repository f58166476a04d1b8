/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.exporter.pdf;

/**
 * A kind of report offered for a provider.
 */
public interface ISAReportType {

	String getName();
}
