package org.eclipse.ui.compatability;

import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;

/**
 * <p>A compatibility utility class.</p>
 *
 */
public class ColumnViewerToolTipSupportUtil {

	/**
	 * <p>Enable tool-tip for the specified table viewer.</p>
	 * 
	 * @param tableViewer the table viewer to be given tool-tip support.
	 */
	public static void enableToolTip(final TableViewer tableViewer) {
		// Tool-tip text from the viewer's label provider is only shown once this support is
		// enabled; without it, a provider's getToolTipText has no effect.
		ColumnViewerToolTipSupport.enableFor(tableViewer);
	}

}
