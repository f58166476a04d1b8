/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.exporter.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * The report types offered for a provider quality type; the stand-in offers none.
 */
public class SAPdfReportTypeByProvider {

	public static List<ISAReportType> getReportTypeByRuleProvider(int qualityType, byte kind) {
		return new ArrayList<ISAReportType>();
	}
}
