/*
 * Stand-in for WALA's ClassFileModule (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.classLoader;

import java.io.File;

/** One class file. */
public class ClassFileModule implements Module {
	private final File file;

	public ClassFileModule(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
