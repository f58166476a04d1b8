/*
 * Stand-in for WALA's EclipseProjectPath (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.eclipse.util;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarFile;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

import com.ibm.wala.classLoader.BinaryDirectoryTreeModule;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.util.strings.Atom;

/** The class path of a Java project: its output folders (application) and its library jars (primordial). */
public class EclipseProjectPath {
	public static final ClassLoaderReference SOURCE_REF = new ClassLoaderReference(Atom.findOrCreateUnicodeAtom("Source")); //$NON-NLS-1$
	private final Set<File> outputs = new LinkedHashSet<File>();
	private final Set<File> jars = new LinkedHashSet<File>();

	public static EclipseProjectPath make(IJavaProject project) throws IOException, CoreException {
		EclipseProjectPath path = new EclipseProjectPath();
		path.addFolder(project.getOutputLocation());
		for (IClasspathEntry entry : project.getResolvedClasspath(true)) {
			// Entries of required projects and library class folders are skipped in this stub,
			// unlike WALA's EclipseProjectPath, which adds both to the scope.
			if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
				path.addFolder(entry.getOutputLocation());
			} else if (entry.getEntryKind() == IClasspathEntry.CPE_LIBRARY && entry.getPath().toFile().isFile()
					&& entry.getPath().toString().endsWith(".jar")) { //$NON-NLS-1$
				path.jars.add(entry.getPath().toFile());
			}
		}
		return path;
	}

	private void addFolder(IPath workspacePath) {
		if (workspacePath != null) {
			IResource folder = ResourcesPlugin.getWorkspace().getRoot().findMember(workspacePath);
			if (folder != null && folder.getLocation() != null) {
				outputs.add(folder.getLocation().toFile());
			}
		}
	}

	public AnalysisScope toAnalysisScope(AnalysisScope scope) throws IOException {
		for (File f : outputs) {
			scope.addToScope(scope.getApplicationLoader(), new BinaryDirectoryTreeModule(f));
		}
		for (File f : jars) {
			scope.addToScope(ClassLoaderReference.Primordial, new JarFile(f));
		}
		return scope;
	}
}
