/*
 * Stand-in for WALA's BinaryDirectoryTreeModule (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.classLoader;

import java.io.File;

/** The class files below a directory. */
public class BinaryDirectoryTreeModule implements Module {
	private final File root;

	public BinaryDirectoryTreeModule(File root) {
		this.root = root;
	}

	public File getRoot() {
		return root;
	}
}
