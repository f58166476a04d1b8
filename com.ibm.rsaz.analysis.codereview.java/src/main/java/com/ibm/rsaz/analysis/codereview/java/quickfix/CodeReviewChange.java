package com.ibm.rsaz.analysis.codereview.java.quickfix;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.ContentStamp;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.UndoEdit;

/**
 * Extends the text file change class as we generic modified files in java that a represented as text. It is on this basis that we return a
 * CodeReviewChange as this serves as a simple wrapper for files in Java.
 * 
 */
public class CodeReviewChange extends TextFileChange {

	/**
	 * Text type used to pick how the change is shown in a compare preview.
	 */
	private static final String JAVA = "java"; //$NON-NLS-1$

	private final ICompilationUnit cpUnit;

	/**
	 * CodeReview for a change
	 * 
	 * @param name
	 * @param theCpUnit
	 */
	public CodeReviewChange(String name, ICompilationUnit theCpUnit) {
		// The compilation unit's resource must be an IFile or this cast fails.
		super(name, (IFile) theCpUnit.getResource());
		cpUnit = theCpUnit;
		super.setTextType(JAVA);
	}

	/**
	 * Returns the Java-specific undo change so the undo keeps the same compilation unit and save
	 * mode as the forward change.
	 */
	@Override
	protected Change createUndoChange(UndoEdit edit, ContentStamp stampToRestore) {
		return new UndoCodeReviewChange(getName(), cpUnit, edit, stampToRestore, getSaveMode());
	}

}
