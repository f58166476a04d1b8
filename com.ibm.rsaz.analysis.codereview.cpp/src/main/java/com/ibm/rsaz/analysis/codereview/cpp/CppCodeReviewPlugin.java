package com.ibm.rsaz.analysis.codereview.cpp;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class CppCodeReviewPlugin extends AbstractUIPlugin {

	/**
	 * Not read anywhere in this class.
	 */
	private static final String VERSION = "7.0.0"; //$NON-NLS-1$

	private static final String FEATURE = "com.ibm.rsaz.analysis.codereview.cpp_feature"; //$NON-NLS-1$

	// The plug-in ID
	public static final String PLUGIN_PATH = "com.ibm.rsaz.analysis.codereview.cpp"; //$NON-NLS-1$
	/**
	 * Derived from PLUGIN_PATH, giving "com.ibm.rsaz.analysis.codereview.cpp.CPPCodeReviewPlugin".
	 */
	public static final String PLUGIN_NAME = PLUGIN_PATH + ".CPPCodeReviewPlugin";

	//The shared instance
	private static CppCodeReviewPlugin plugin = null;
	
	
	/**
	 * The constructor
	 */
	public CppCodeReviewPlugin() {
		
		super();	
		// The framework creates the instance; getDefault returns it from here until stop runs.
		plugin = this;
		
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After stop, getDefault returns null, and code that reads it, such as Messages, fails if
		// it runs then.
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static CppCodeReviewPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Looks the path up in this plug-in's bundle by PLUGIN_PATH, which must match the bundle
		// symbolic name.
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_PATH, path);
	}


}
