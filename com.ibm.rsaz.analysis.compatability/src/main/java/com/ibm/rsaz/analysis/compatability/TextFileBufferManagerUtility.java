/*
 * Wraps the text file buffer manager's connect, lookup and disconnect calls, fixing each to
 * normalized location paths so callers supply only a manager and a path.
 */
package com.ibm.rsaz.analysis.compatability;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class TextFileBufferManagerUtility {
	public static void connect(ITextFileBufferManager bManager, IPath iPath) throws CoreException {
		bManager.connect(iPath, LocationKind.NORMALIZE, null);
	}

	/**
	 * Pass the same path used with connect; each connect should later be balanced by disconnect on
	 * that path.
	 */
	public static ITextFileBuffer getTextFileBuffer(ITextFileBufferManager bManager, IPath iPath) {
		return bManager.getTextFileBuffer(iPath, LocationKind.NORMALIZE);
	}

	public static void disconnect(ITextFileBufferManager bManager, IPath iPath) throws CoreException {
		bManager.disconnect(iPath, LocationKind.NORMALIZE, null);
	}

}
