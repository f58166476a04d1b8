package com.ibm.rsaz.analysis.core.factory;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates a workspace project for a directory, so that a provider can analyze its files.
 */
public abstract class AbstractProjectFactory {

	/** The project's folder linked to the directory */
	protected static final String SOURCE_FOLDER = "src"; //$NON-NLS-1$

	public abstract IProject createProject(String directory, IProgressMonitor monitor) throws CoreException;

	/**
	 * @return the project named after the directory plus suffix whose source folder is linked to the
	 *         directory and that has the nature, or a new name's handle when there is none
	 */
	protected static IProject getProject(File dir, String suffix, String natureId, IProgressMonitor monitor)
			throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// A directory with an empty name, like a file-system root, is named "root".
		String base = (dir.getName().length() == 0 ? "root" : dir.getName()) + suffix; //$NON-NLS-1$
		IProject project = root.getProject(base);
		// Tries base, base2, base3 and so on until a name is free or belongs to this directory.
		// For dir "app" and suffix "_x" it tries "app_x", then "app_x2".
		for (int i = 2; project.exists() && !isProjectOf(project, dir, natureId, monitor); i++) {
			project = root.getProject(base + i);
		}
		return project;
	}

	private static boolean isProjectOf(IProject project, File dir, String natureId, IProgressMonitor monitor)
			throws CoreException {
		if (!project.isOpen()) {
			// Opens a closed project as a side effect, so that its folder location and natures can
			// be read.
			project.open(monitor);
		}
		IFolder src = project.getFolder(SOURCE_FOLDER);
		IPath location = src.getLocation();
		return src.isLinked() && location != null && location.toFile().equals(dir) && project.hasNature(natureId);
	}
}
