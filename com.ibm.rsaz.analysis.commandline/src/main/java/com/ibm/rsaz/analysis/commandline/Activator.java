package com.ibm.rsaz.analysis.commandline;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the command-line application.
 */
public class Activator extends Plugin {

	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, the reverse of the order in start.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @return the URL of a file of this plug-in, for example "images/open.gif", or null if absent
	 */
	public static URL getImageUrl(String path) {
		// Needs the bundle to be started; plugin is null before start and after stop.
		return FileLocator.find(plugin.getBundle(), new Path(path), null);
	}
}
