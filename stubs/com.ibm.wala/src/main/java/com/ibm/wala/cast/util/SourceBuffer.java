/*
 * Stand-in for WALA's SourceBuffer (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.cast.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.ibm.wala.cast.tree.CAstSourcePositionMap.Position;

/** The source line of a position. */
public class SourceBuffer {
	private String text = ""; //$NON-NLS-1$

	public SourceBuffer(Position p) throws IOException {
		if (p.getURL() != null) {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getURL().openStream(), StandardCharsets.UTF_8))) {
				String line = null;
				// One line only; WALA reads the whole position.
				for (int i = 0; i < p.getFirstLine(); i++) {
					line = r.readLine();
				}
				text = line == null ? "" : line; //$NON-NLS-1$
			}
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
