package org.eclipse.ui.compatability;

import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * <p>A compatibility utility class.</p>
 *
 */
public class ElementTreeSelectionDialogUtil {

	/**
	 * <p>Set the tree selection dialog comparator.</p>
	 * 
	 * @param dlg the dialog to be given a comparator.
	 */
	public static void setCompartator(final ElementTreeSelectionDialog dlg) {
		// A plain ViewerComparator sorts elements by their label text, so the tree shows children
		// in label order rather than content order.
		dlg.setComparator(new ViewerComparator());
	}

}
