package com.ibm.rsaz.analysis.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Path helpers.
 */
public class AnalysisUtil {

	/**
	 * @return the file system location of a workspace path; a path that names no workspace
	 *         resource is returned as it is
	 */
	public static IPath makeAbsolute(IPath path) {
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		// A resource with no local location also gets the path back unchanged.
		return resource != null && resource.getLocation() != null ? resource.getLocation() : path;
	}
}
