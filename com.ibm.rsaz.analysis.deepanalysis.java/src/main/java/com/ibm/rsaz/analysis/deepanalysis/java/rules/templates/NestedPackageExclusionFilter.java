package com.ibm.rsaz.analysis.deepanalysis.java.rules.templates;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.DeepAnalysisDataFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Ignores the classes of the given packages (dotted, e.g. "java.io") and of the packages nested in
 * them. Class names are given in slash form, e.g. java/io/File.
 */
public class NestedPackageExclusionFilter extends DeepAnalysisDataFilter {

	private final Set<String> packages;

	public NestedPackageExclusionFilter(Set<String> packages) {
		// The set is copied, so later changes to the caller's set do not affect the filter.
		this.packages = new HashSet<String>(packages);
	}

	@Override
	protected boolean shouldIgnoreImplementation(String qualifiedName) {
		String name = qualifiedName.replace('/', '.');
		int lastDot = name.lastIndexOf('.');
		// Example: "java/io/File" checks "java.io", then "java", so either entry excludes it.
		String packageName = lastDot < 0 ? "" : name.substring(0, lastDot); //$NON-NLS-1$
		// A class in the default package has an empty package name and is never ignored.
		while (packageName.length() > 0) {
			if (packages.contains(packageName)) {
				return true;
			}
			lastDot = packageName.lastIndexOf('.');
			packageName = lastDot < 0 ? "" : packageName.substring(0, lastDot); //$NON-NLS-1$
		}
		return false;
	}
}
