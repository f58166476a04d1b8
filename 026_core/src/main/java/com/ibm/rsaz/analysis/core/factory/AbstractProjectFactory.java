package com.ibm.rsaz.analysis.core.factory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a workspace project for a directory, so that a provider can analyze its files.
 */
public abstract class AbstractProjectFactory {

	public abstract IProject createProject(String directory, IProgressMonitor monitor) throws CoreException;
}
