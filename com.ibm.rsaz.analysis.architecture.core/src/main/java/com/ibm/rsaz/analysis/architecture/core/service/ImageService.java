package com.ibm.rsaz.analysis.architecture.core.service;

import com.ibm.rsaz.analysis.architecture.core.data.ElementData;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;

public class ImageService {

	private static ImageService instance = null;
	/**
	 * LinkedHashSet keeps registration order, which decides which provider answers first; adding
	 * an already present provider does not move it.
	 */
	private Set<IImageProvider> providers = new LinkedHashSet<IImageProvider>(2);
	private static final String PLUGIN_PROP_CLASS = "class"; //$NON-NLS-1$
	
	/**
	 * Lazily created with no synchronization, so concurrent first calls could each build an
	 * instance and read extensions twice.
	 */
	public static ImageService getInstance() {
		if (instance == null) {
			instance = new ImageService();
		}
		return instance;
	}
	
	private ImageService() {
		
		/* Intialize the image providers from the plug-ins */
		intializeProviders();
		
	}
	
	/**
	 * <p>
	 * Initializes the {@link Set} of {@link IImageProvider}s from the
	 * plug-in extension point.
	 * </p>
	 * 
	 */
	private void intializeProviders() {
		
		/* Find the extension point */
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Throws a NullPointerException at the next line if no plug-in declares this extension
		// point.
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.rsaz.analysis.architecture.core.imageProvider"); //$NON-NLS-1$
		
		/* Iterate through the extensions */
		IExtension[] extensions = extensionPoint.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i].getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				// One bad extension is logged and skipped so the remaining providers still load; a
				// class not implementing IImageProvider lands here as a ClassCastException.
				try {
					IConfigurationElement element = elements[j];
					
					/* Add the IImageProvider */
					addProvider((IImageProvider) element.createExecutableExtension(PLUGIN_PROP_CLASS));
				} catch (Exception e) {
					/* This shouldn't happen unless there is a problem with a plug-in's extension */
					Log.severe("", e); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Adds a new {@link IImageProvider}
	 * 
	 * @param imageProvider The new provider
	 */
	public void addProvider(IImageProvider imageProvider) {
		providers.add(imageProvider);
	}
	
	/**
	 * Removes an {@link IImageProvider} from the {@link Set}.
	 * 
	 * @param provider The provider to remove
	 * 
	 * @return {@code boolean} Whether the {@link IImageProvider} was in the
	 *         {@link Set}
	 */
	public boolean removeProvider(IImageProvider provider) {
		return providers.remove(provider);
	}
	
	/**
	 * Retrieve the {@link Image} for an {@link ElementData}.
	 * 
	 * @param element
	 *            The {@link ElementData} to provide an {@link Image} for
	 * 
	 * @return The {@link Image}
	 */
	public Image getImage(ElementData element) {
		
		Image icon = null;
		boolean foundProvider = false;
		
		/* Check each IImageProvider until an image is found */
		Iterator<IImageProvider> iterator = providers.iterator();
		// The first provider that claims the element wins, even if it returns null, so later
		// providers are never asked for that element.
		while (iterator.hasNext() && !foundProvider) {
			
			/* Ask the IImageProvider for the image */
			IImageProvider provider = iterator.next();
			if (provider.provides(element)) {
				icon = provider.getImage(element);
				foundProvider = true;
			}
		}
		
		return icon;
	}
	
	/**
	 * Retrieve the image path for an element.
	 * 
	 * @param element The {@link ElementData} to get an image path for.
	 * 
	 * @return The image path
	 */
	public String getImagePath(ElementData element) {
		
		String path = null;
		boolean foundProvider = false;

		/* Check each IImageProvider until an image is found */
		Iterator<IImageProvider> iterator = providers.iterator();
		// Same first-match rule as getImage; a claiming provider returning null ends the search
		// with a null path.
		while (iterator.hasNext() && !foundProvider) {
			
			/* Check the provider */
			IImageProvider provider = iterator.next();
			if (provider.provides(element)) {
				path = provider.getIconPath(element);
				foundProvider = true;
			}
		}
		
		return path;
	}
	
	/**
	 * Retrieve the {@link Set} of {@link IImageProvider}s.
	 * 
	 * @return The {@link Set} of {@link IImageProvider}s
	 */
	public Set<IImageProvider> getImageProivders() {
		// Returns the live set, so callers changing it alter lookup order and membership directly.
		return providers;
	}
	
}
