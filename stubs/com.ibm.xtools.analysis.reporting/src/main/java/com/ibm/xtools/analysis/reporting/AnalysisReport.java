/*
 * Stand-in for the report registry com.ibm.xtools.analysis.reporting, which is not to be had: only the
 * members its callers use. Reports are contributed to the extension point
 * com.ibm.xtools.analysis.reporting.report.
 */
package com.ibm.xtools.analysis.reporting;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * One report: its label, the exporter feeding it (empty: none), the base name of its output file,
 * its type (0 HTML, 1 PDF, 2 RTF) and its BIRT design.
 */
public class AnalysisReport {

	private final IConfigurationElement element;

	public AnalysisReport(IConfigurationElement element) {
		this.element = element;
	}

	public String getLabel() {
		return element.getAttribute("label"); //$NON-NLS-1$
	}

	public String getExportId() {
		return element.getAttribute("exportId"); //$NON-NLS-1$
	}

	public String getBaseReportFile() {
		return element.getAttribute("baseReportFile"); //$NON-NLS-1$
	}

	public int getReportType() {
		String type = element.getAttribute("reportType"); //$NON-NLS-1$
		return type == null ? 0 : Integer.parseInt(type);
	}

	/**
	 * @return the design, from the contributing bundle, or null if it is missing
	 */
	public InputStream getReportTemplateStream() {
		URL url = Platform.getBundle(element.getContributor().getName()).getEntry(element.getAttribute("template")); //$NON-NLS-1$
		try {
			return url == null ? null : url.openStream();
		} catch (IOException e) {
			return null;
		}
	}
}
