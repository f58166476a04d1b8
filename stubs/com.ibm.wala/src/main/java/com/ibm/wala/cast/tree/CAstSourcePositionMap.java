/*
 * Stand-in for WALA's CAstSourcePositionMap (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.cast.tree;

import java.net.URL;

public interface CAstSourcePositionMap {
	/** A position in a source file. */
	interface Position {
		URL getURL();

		int getFirstLine();
	}
}
