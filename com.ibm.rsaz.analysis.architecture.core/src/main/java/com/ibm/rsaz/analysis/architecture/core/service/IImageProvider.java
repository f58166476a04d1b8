package com.ibm.rsaz.analysis.architecture.core.service;

import com.ibm.rsaz.analysis.architecture.core.data.ElementData;

import org.eclipse.swt.graphics.Image;

/**
 * Interface describing a class which provides images
 */
public interface IImageProvider {

	/**
	 * Returns if this {@link IImageProvider} provides {@link Image}s for this
	 * {@link ElementData}.
	 * 
	 * @param element The {@link ElementData} to ask about.
	 * 
	 * @return {@code boolean} whether this {@link IImageProvider} provides
	 *         {@link Image}s for this {@link ElementData}.
	 */
	public boolean provides(ElementData element);

	/**
	 * Returns the {@link Image} for an {@link ElementData}, or null if
	 * unavailable.
	 * 
	 * @param element The element to get the image for.
	 * 
	 * @return The {@link Image} for the given {@link ElementData}.
	 */
	public Image getImage(ElementData element);

	/**
	 * Returns the String path of the icon for an {@link ElementData}, or null if
	 * unavailable.
	 * 
	 * @param element The element to get the icon path for.
	 * 
	 * @return The String path of the icon for an {@link ElementData}.
	 */
	public abstract String getIconPath(ElementData element);
	
}
