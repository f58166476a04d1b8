package com.ibm.rsaz.analysis.codereview.cpp.quickfix;

import com.ibm.rsaz.analysis.cdt.compatability.TranslationUnit;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResult;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.ByteArrayInputStream;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.TextEdit;

/**
 * Quick fix of a C/C++ code review result: finds the AST node of the result in its file and applies
 * the edit the subclass returns for it to the file.
 */
public abstract class CppCodeReviewQuickFix extends AbstractAnalysisQuickFix {

	private static final String TEXT_CHANGE = "TEXT_CHANGE"; //$NON-NLS-1$
	private static final String TEXT_CHANGE_UNDO = "TEXT_CHANGE_UNDO"; //$NON-NLS-1$

	/**
	 * Must be implemented to return the edit for the result's node.
	 * @param node              The node of the translation unit at the result's range.
	 * @param currentDocument   The document of the file
	 * @return The text edit to apply, or null to cancel the quick fix
	 */
	abstract public TextEdit fixCodeReviewResult(IASTNode node, IDocument currentDocument);

	/**
	 * Returns CANCEL for a result of another kind, a file that is not a translation unit, a null
	 * edit or any exception. It returns OK when no node is found, after applying the edit, or
	 * after building a preview.
	 */
	public IStatus quickfix(AbstractAnalysisResult result) {
		if (!(result instanceof CodeReviewResult)) {
			return Status.CANCEL_STATUS;
		}
		CodeReviewResult crResult = (CodeReviewResult) result;
		// The resource name is used as a workspace-relative path, and getFile returns a handle
		// even when no file exists there.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(crResult.getResourceName()));
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		IPath path = file.getFullPath();
		try {
			ICElement element = CoreModel.getDefault().create(file);
			if (!(element instanceof ITranslationUnit)) {
				return Status.CANCEL_STATUS;
			}
			IASTTranslationUnit ast = TranslationUnit.getASTTranslationUnit((ITranslationUnit) element, false, element);
			// The node must cover exactly the result's offset and length. If no node does, the
			// quick fix ends with OK and changes nothing.
			IASTNode node = ast.getNodeSelector(null).findNode(crResult.getStartPositionSelection(), crResult.getLengthSelection());
			if (node == null) {
				return Status.OK_STATUS;
			}
			// Every connect must be matched by the disconnect in the finally block, and the early
			// return for a null edit passes through it too.
			manager.connect(path, LocationKind.IFILE, null);
			try {
				ITextFileBuffer buffer = manager.getTextFileBuffer(path, LocationKind.IFILE);
				IDocument document = buffer.getDocument();
				TextEdit edit = fixCodeReviewResult(node, document);
				if (edit == null) {
					return Status.CANCEL_STATUS;
				}
				// Applied as a change so that its undo goes on the refactoring undo stack, like the Java fixes.
				TextFileChange change = new TextFileChange(TEXT_CHANGE, file);
				// The edited file is saved even when an editor has it open.
				change.setSaveMode(TextFileChange.FORCE_SAVE);
				change.setEdit(edit);
				if (!isInPreviewMode()) {
					// perform returns the undo change that is registered here. The result is
					// removed only after perform returns, so an exception leaves the result and
					// its marker in place.
					RefactoringCore.getUndoManager().addUndo(TEXT_CHANGE_UNDO, change.perform(new NullProgressMonitor()));
					removeResult(crResult);
				} else {
					// Preview mode leaves the file untouched and pairs the new content with the
					// current file contents.
					String preview = change.getPreviewContent(new NullProgressMonitor());
					addStreamPairForPreview(path.toPortableString(), new ByteArrayInputStream(preview.getBytes()),
							file.getContents(), path.getFileExtension(), path.toPortableString(), file);
				}
			} finally {
				manager.disconnect(path, LocationKind.IFILE, null);
			}
		} catch (Exception e) {
			// A failure in disconnect also ends up here and turns into CANCEL.
			Log.severe(e.getMessage(), e);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Removes the fixed result, and its marker, from its history.
	 */
	private void removeResult(CodeReviewResult result) {
		// The marker is removed even when no history is found for the result.
		result.removeMarker();
		AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(result.getHistoryId());
		if (history != null) {
			// The result is removed from the history before it is disposed, and the history update
			// comes last.
			history.removeResult((AbstractAnalysisRule) result.getOwner(), result);
			result.dispose();
			AnalysisHistoryFactory.instance().updateHistory(history);
		}
	}
}
