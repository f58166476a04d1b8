package com.ibm.rsaz.analysis.codereview.java.quickfix;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.ltk.core.refactoring.ContentStamp;
import org.eclipse.ltk.core.refactoring.UndoTextFileChange;
import org.eclipse.text.edits.UndoEdit;

/**
 * Extends the undo change classes as we generic modified files in java that a represented as text. It is on this basis that we return a
 * UndoCodeReviewChange as this serves as a simple wrapper for files in Java.
 * 
 */
public class UndoCodeReviewChange extends UndoTextFileChange {

    /**
     * The compilation unit's resource must be an IFile; the undo edit and content stamp come from
     * the change being undone.
     */
    public UndoCodeReviewChange(String name, ICompilationUnit theCpUnit, UndoEdit undo, ContentStamp stamp, int savemode) {
    	super(name, (IFile)theCpUnit.getResource(), undo, stamp, savemode);
	}
}
