package com.ibm.rsaz.analysis.core;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the analysis core, with its text helpers.
 */
public class AnalysisCorePlugin extends Plugin {

	private static final String PLUGIN_ID = "com.ibm.rsaz.analysis.core"; //$NON-NLS-1$
	private static AnalysisCorePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start, so getDefault returns null until the bundle has started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers during shutdown see null rather than a stopping
		// plug-in.
		plugin = null;
		super.stop(context);
	}

	public static AnalysisCorePlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * @return the URL of a file of a plug-in, or null if the plug-in or file is not there
	 */
	public static URL getImageUrl(String pluginId, String iconPath) {
		Bundle bundle = Platform.getBundle(pluginId);
		return bundle == null || iconPath == null ? null : FileLocator.find(bundle, new Path(iconPath), null);
	}

	/**
	 * Replaces every occurrence of tag in text by value.
	 */
	public static String replace(String text, String tag, String value) {
		// A null value removes the tag entirely; a null text or tag throws.
		return text.replace(tag, value == null ? "" : value); //$NON-NLS-1$
	}

	/**
	 * Escapes the characters XML gives a meaning: &amp; &lt; &gt; &quot; and &apos;.
	 */
	public static String encodeForXML(String text) {
		if (text == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&apos;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes text for HTML and HTML attributes.
	 */
	public static String encodeForHTML(String text) {
		// Example: it's becomes it&#39;s rather than it&apos;s.
		return encodeForXML(text).replace("&apos;", "&#39;"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reverses encodeForHTML.
	 */
	public static String decodeForHTML(String text) {
		if (text == null) {
			// Null is returned as null, unlike encodeForXML, which returns an empty string.
			return null;
		}
		// &amp; is replaced last, so &amp;lt; decodes to &lt; and not to <.
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				.replace("&apos;", "'").replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
