package com.ibm.rsaz.analysis.architecture.core.service;

import com.ibm.rsaz.analysis.architecture.core.data.ElementData;

/**
 * Base for providers that opt out by default; subclasses override provides to claim elements and
 * still implement getImage and getIconPath.
 */
public abstract class AbstractImageProvider implements IImageProvider {
	
	/**
	 * Abstract {@link IImageProvider} provides no icons.
	 * 
	 * @return {@code false}
	 */
	@Override
	public boolean provides(ElementData element) {
		return false;
	}

}
