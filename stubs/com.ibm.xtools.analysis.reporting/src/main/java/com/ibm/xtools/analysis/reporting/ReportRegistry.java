/*
 * Stand-in for the report registry com.ibm.xtools.analysis.reporting, which is not to be had: only the
 * members its callers use. Reports are contributed to the extension point
 * com.ibm.xtools.analysis.reporting.report.
 */
package com.ibm.xtools.analysis.reporting;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

/**
 * The reports contributed to com.ibm.xtools.analysis.reporting.report.
 */
public class ReportRegistry {

	private static final ReportRegistry INSTANCE = new ReportRegistry();

	public static ReportRegistry getDefault() {
		return INSTANCE;
	}

	/**
	 * @return the reports of the provider, or the top-level reports (no provider attribute) for null
	 */
	public List<AnalysisReport> getReports(AbstractAnalysisProvider provider) {
		List<AnalysisReport> reports = new ArrayList<AnalysisReport>();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ibm.xtools.analysis.reporting.report")) { //$NON-NLS-1$
			String providerId = element.getAttribute("provider"); //$NON-NLS-1$
			boolean topLevel = providerId == null || providerId.length() == 0;
			if (provider == null ? topLevel : provider.getId().equals(providerId)) {
				reports.add(new AnalysisReport(element));
			}
		}
		return reports;
	}
}
