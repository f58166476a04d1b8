package com.ibm.rsaz.analysis.core.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the analysis core UI: preference store and images of analysis elements.
 */
public class AnalysisUIPlugin extends AbstractUIPlugin {

	private static AnalysisUIPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault() returns null before start() completes and after stop(). getImage
		// dereferences it, so images are only available while the bundle is active.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static AnalysisUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Image of an icon of a plug-in, kept in this plug-in's image registry.
	 * @return the image, or null when there is no icon name or no such icon
	 */
	public static Image getImage(String pluginId, String iconName) {
		if (pluginId == null || iconName == null)
			return null;
		ImageRegistry registry = getDefault().getImageRegistry();
		// The key joins plug-in id and icon name, so the same icon name in two plug-ins gives
		// separate entries, e.g. "a/x.gif" and "b/x.gif".
		String key = pluginId + '/' + iconName;
		Image image = registry.get(key);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(pluginId, iconName);
			if (descriptor == null)
				return null;
			// The registry builds the image from the descriptor on the next get and owns it, so
			// callers must not dispose the returned image.
			registry.put(key, descriptor);
			image = registry.get(key);
		}
		return image;
	}
}
