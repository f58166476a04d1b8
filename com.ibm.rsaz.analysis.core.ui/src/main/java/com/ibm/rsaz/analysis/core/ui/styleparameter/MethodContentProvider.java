/*
 * Feeds the method dialog's tree from the Java model: a type lists its methods, other parent
 * elements list their children, and methods are leaves.
 */
package com.ibm.rsaz.analysis.core.ui.styleparameter;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree of Java elements down to methods; given a type, its methods.
 */
public class MethodContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		try {
			// Checked before IParent so a type shows its methods only, not its fields or nested
			// types.
			if (parentElement instanceof IType)
				return ((IType) parentElement).getMethods();
			// Methods are parents in the Java model too, so they are excluded here to stay leaves.
			if (parentElement instanceof IParent && !(parentElement instanceof IMethod))
				return ((IParent) parentElement).getChildren();
		} catch (JavaModelException e) {
			// an element that can't be opened shows no children
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof IJavaElement ? ((IJavaElement) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		// Works by fetching the children, so expanding a node opens the underlying Java element.
		return !(element instanceof IMethod) && getChildren(element).length > 0;
	}
}
