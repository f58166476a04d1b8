/*
 * Removes from a resource list, in place, every resource that is not under a source folder of its
 * project's Java classpath. filterResourcesNotInSourceFolder walks the list once and caches each
 * project's source paths, which getSourcePaths reads from the raw classpath. Projects without the
 * Java nature, and projects whose lookup fails, map to an empty set, so all of their resources are
 * dropped. The list must support removal through its iterator.
 */
package com.ibm.rsaz.analysis.java.core.util;

import com.ibm.rsaz.analysis.core.AnalysisUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Java Utility Class
 *
 */
public class JavaUtility {
	
	public static void filterResourcesNotInSourceFolder(List<IResource> resources) {
		// Keyed by project, so each project's nature and classpath are read only once per call.
		Map<IProject, Set<IPath>> javaProjects = new HashMap<IProject, Set<IPath>>(10);
		Set<IPath> empty = Collections.emptySet();

		for (final Iterator<IResource> iter = resources.iterator(); iter.hasNext();) {
			final IResource resource = iter.next();
			final IProject project = resource.getProject();
			Set<IPath> sourcePaths = javaProjects.get(project);
			// Null only on a project's first resource; an empty set is cached on CoreException, so
			// later resources of that project do not retry the lookup.
			if (sourcePaths == null) {
				try {
					if (project.hasNature("org.eclipse.jdt.core.javanature")) { //$NON-NLS-1$
						IJavaProject javaProject = JavaCore.create(project);
						sourcePaths = getSourcePaths(javaProject);
					} else {
						sourcePaths = empty;
					}
					javaProjects.put(project, sourcePaths);
				} catch (CoreException e) {
					javaProjects.put(project, empty);
				}
			}

			boolean found = false;
			// With no source paths, found stays false and the resource is removed.
			if (sourcePaths != null && !sourcePaths.isEmpty()) {
				final IPath resourcePath = resource.getLocation();

				// Stops at the first source path that matches.
				for (Iterator<IPath> iterator = sourcePaths.iterator(); iterator.hasNext() && !found;) {
					IPath path = iterator.next();
					if (path.isPrefixOf(resourcePath)) {
						found = true;
					} else if (resource.isLinked()) {
						// Compare project-relative forms of the linked resource and the source folder
						String prjName = project.getName();
						String sourceFolder = path.toPortableString();
						if (sourceFolder.contains(prjName)) {
							// Example: "/ws/MyPrj/src" with project "MyPrj" becomes "MyPrj/src".
							sourceFolder = sourceFolder.substring(sourceFolder.indexOf(prjName));
						}
						
						// Trimmed the same way, so both strings start at the project name, e.g.
						// ".../MyPrj/src/A.java" matches "MyPrj/src".
						String eclipseResource = resource.toString();
						if (eclipseResource.contains(prjName)) {
							eclipseResource = eclipseResource.substring(eclipseResource.indexOf(prjName));
						}						
						
						if (eclipseResource.startsWith(sourceFolder)) {
							found = true;
						}
					}
				}
			}

			if (!found) {
				// Removing through the iterator keeps the loop valid.
				iter.remove();
			}
		}
	}

	/**
	 * Keeps only source entries; returns an empty set when the classpath is null or cannot be
	 * read.
	 */
	private static Set<IPath> getSourcePaths(IJavaProject javaProject) {
		IClasspathEntry[] cpEntries = null;
		Set<IPath> sourcePaths = new HashSet<IPath>(1);
		try {
			cpEntries = javaProject.getRawClasspath();
			if (cpEntries == null) {
				return sourcePaths;
			}

			for (int i = 0; i < cpEntries.length; i++) {
				IClasspathEntry entry = cpEntries[i];
				if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
					sourcePaths.add(AnalysisUtil.makeAbsolute(entry.getPath()));
				}
			}

		} catch (JavaModelException e) {
			sourcePaths = Collections.emptySet();
		}
		return sourcePaths;
  }
	
}
