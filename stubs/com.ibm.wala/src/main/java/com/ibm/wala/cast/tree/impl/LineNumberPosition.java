/*
 * Stand-in for WALA's LineNumberPosition (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.cast.tree.impl;

import java.net.URL;

import com.ibm.wala.cast.tree.CAstSourcePositionMap.Position;

public class LineNumberPosition implements Position {
	private final URL url;
	private final URL localFile;
	private final int line;

	public LineNumberPosition(URL url, URL localFile, int line) {
		this.url = url;
		this.localFile = localFile;
		this.line = line;
	}

	public URL getURL() {
		return url;
	}

	public URL getLocalFile() {
		return localFile;
	}

	public int getFirstLine() {
		return line;
	}

	@Override
	public String toString() {
		return "[" + url + ":" + line + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
