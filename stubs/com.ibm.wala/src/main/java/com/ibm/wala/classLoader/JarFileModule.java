/*
 * Stand-in for WALA's JarFileModule (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.classLoader;

import java.util.jar.JarFile;

/** The class files of a jar. */
public class JarFileModule implements Module {
	private final JarFile jar;

	public JarFileModule(JarFile jar) {
		this.jar = jar;
	}

	public JarFile getJarFile() {
		return jar;
	}
}
