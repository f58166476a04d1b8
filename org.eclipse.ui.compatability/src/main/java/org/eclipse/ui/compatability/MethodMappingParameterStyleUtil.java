package org.eclipse.ui.compatability;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;

/**
 * <p>A compatibility utility class.</p>
 *
 */
public class MethodMappingParameterStyleUtil {

	/**
	 * <p>Set a label provider that shows string elements as their tool-tip.</p>
	 * 
	 * @param tableViewer the table viewer to be given the label provider.
	 */
	public static void setLabelProvider(final TableViewer tableViewer) {
		tableViewer.setLabelProvider(new TableViewerLabelProvider());
	}


	/**
	 * Only the tool-tip is overridden; cell text and images keep the default ColumnLabelProvider
	 * behaviour.
	 */
	private static class TableViewerLabelProvider extends ColumnLabelProvider {

		public String getToolTipText(final Object element) {
			if (element instanceof String) {
				return (String)element;
			} else {
				// Returning null means no tool-tip is shown for elements that are not strings.
				return null;
			}
		}

	}

}
