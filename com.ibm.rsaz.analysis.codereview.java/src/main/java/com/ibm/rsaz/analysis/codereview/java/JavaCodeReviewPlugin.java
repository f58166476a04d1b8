package com.ibm.rsaz.analysis.codereview.java;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class JavaCodeReviewPlugin extends AbstractUIPlugin {

	private static final String VERSION = "7.0.100"; //$NON-NLS-1$
	private static final String FEATURE = "com.ibm.rsaz.analysis.codereview.java_feature"; //$NON-NLS-1$
	public static final String PLUGIN_PATH = "com.ibm.rsaz.analysis.codereview.java"; //$NON-NLS-1$
	public static final String PLUGIN_NAME = "com.ibm.rsaz.analysis.codereview.java.JavaCodeReviewPlugin"; //$NON-NLS-1$
	
	//The shared instance.
	private static JavaCodeReviewPlugin plugin = null;
	
	/**
	 * The constructor.
	 */
	public JavaCodeReviewPlugin() {
		// The shared instance is set when the platform creates the plugin, so getDefault returns
		// null before construction and again after stop.
		plugin = this;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared after super.stop so that shutdown code running in the superclass can still reach
		// the shared instance.
		plugin = null;
	}


	public static String getPluginId() {
		// Throws NullPointerException if no bundle with PLUGIN_PATH is installed.
		return Platform.getBundle(PLUGIN_PATH).getSymbolicName();
	}
	/**
	 * Returns the shared instance.
	 * @return - JavaCodeReviewPlugin
	 */
	public static JavaCodeReviewPlugin getDefault() {
		return plugin;
	}


	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_PATH, path);
	}
	
}
