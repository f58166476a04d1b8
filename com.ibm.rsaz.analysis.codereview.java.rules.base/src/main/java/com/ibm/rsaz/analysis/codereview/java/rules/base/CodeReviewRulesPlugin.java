/*
 * Keeps the running plug-in instance in a static field: the constructor stores it, stop clears it
 * after the superclass stops, and getDefault returns it, which is null before construction and
 * after stop.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the base Java code review rules.
 */
public class CodeReviewRulesPlugin extends AbstractUIPlugin {

	private static CodeReviewRulesPlugin plugin;

	public CodeReviewRulesPlugin() {
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	public static CodeReviewRulesPlugin getDefault() {
		return plugin;
	}
}
