package com.ibm.rsaz.analysis.codereview.java.factory;

import java.io.File;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import com.ibm.rsaz.analysis.core.factory.AbstractProjectFactory;

/**
 * Makes a Java project for a directory of sources: a workspace project (named after the directory, with the
 * suffix "_java") whose linked folder "src" points at the directory and is its source folder; the JDK is on
 * the classpath. The project's own files stay in the workspace. A project made before for the same
 * directory is reused.
 */
public class JavaProjectFactory extends AbstractProjectFactory {

	private static final String SUFFIX = "_java"; //$NON-NLS-1$

	private static final JavaProjectFactory INSTANCE = new JavaProjectFactory();

	public static JavaProjectFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public IProject createProject(String directory, IProgressMonitor monitor) throws CoreException {
		// Link locations must be absolute, so a relative argument is resolved against the working
		// directory first.
		File dir = new File(directory).getAbsoluteFile();
		IPath location = new Path(dir.getPath());
		IProject project = getProject(dir, SUFFIX, JavaCore.NATURE_ID, monitor);
		if (!project.exists()) {
			IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
			// The Java nature goes into the description before create, so JavaCore.create below
			// sees a Java project.
			description.setNatureIds(new String[] { JavaCore.NATURE_ID });
			// The Java builder fills bin, the class files the deep analysis reads.
			ICommand builder = description.newCommand();
			builder.setBuilderName(JavaCore.BUILDER_ID);
			description.setBuildSpec(new ICommand[] { builder });
			project.create(description, monitor);
			project.open(monitor);
			IFolder src = project.getFolder(SOURCE_FOLDER);
			// ALLOW_MISSING_LOCAL lets the link be made even when the directory does not exist
			// yet.
			src.createLink(location, IResource.ALLOW_MISSING_LOCAL, monitor);
			IJavaProject javaProject = JavaCore.create(project);
			// The JDK library entry is taken from the running JVM's java.home, so the project
			// compiles against whichever JDK runs the workbench.
			IPath jdk = new Path(System.getProperty("java.home")).append("lib").append("jrt-fs.jar"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
					JavaCore.newLibraryEntry(jdk, null, null) }, project.getFullPath().append("bin"), monitor); //$NON-NLS-1$
		} else {
			// A reused project only needs a refresh, so that the build sees files changed on disk
			// since it was last used.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}
		// Runs for both new and reused projects. For a reused project, the incremental build
		// recompiles only what changed.
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
		return project;
	}

}
