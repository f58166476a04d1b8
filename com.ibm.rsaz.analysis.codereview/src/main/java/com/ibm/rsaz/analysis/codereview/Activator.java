package com.ibm.rsaz.analysis.codereview;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the code review plug-in.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.rsaz.analysis.codereview"; //$NON-NLS-1$

	private static Activator plugin;

	public Activator() {
		// The instance is published in the constructor, so getDefault works before start runs.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns null once stop has run.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @return the image descriptor of the image file at the path in this plug-in
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
