package com.ibm.rsaz.analysis.codereview.java.quickfix;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResult;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.java.JavaCodeReviewPlugin;
import com.ibm.rsaz.analysis.compatability.TextFileBufferManagerUtility;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.quickfix.AbstractAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Quick fix that is processing on the active java file/compilation unit.
 * Provides a simple template for quick fixes.
 * 
 */
public abstract class JavaCodeReviewQuickFix extends AbstractAnalysisQuickFix {
	
	private static final String TEXT_CHANGE = "TEXT_CHANGE"; //$NON-NLS-1$
	private static final String TEXT_CHANGE_UNDO = "TEXT_CHANGE_UNDO";  //$NON-NLS-1$
	
	//Instance variables for the quickfix process.
	private String sourceCode;
	/**
	 * Set during each quick fix and read by subclasses through the getters, so these fields only
	 * describe the most recent fix.
	 */
	private ICompilationUnit workingCu;
	private TextEdit textEdit;
	private  ResourceAnalysisResult fixableResult;
	
	/**
	 * Must be inplement for the quickfix to return a text edit for the active document.
	 * @param node              The Node of the compilation unit that matches the range and node type of the result.
	 * @param currentDocument   The current document in an active editor or of the workspace FileBufferManager                         
	 * @return The text edit to apply, or null to cancel the quick fix
	 */
	abstract public TextEdit fixCodeReviewResult(ASTNode node, IDocument currentDocument);
	
	/**
	 * Finds the node for the result, asks the subclass for an edit and either applies it with undo
	 * support or records a compare preview. Returns CANCEL when the subclass returns no edit and
	 * OK when no node matches.
	 */
	private IStatus doQuickfix(CodeReviewResult specResult) {
		
		fixableResult = specResult;

		IStatus status = null;

		// Get the source file.
		Path path = new Path(specResult.getResourceName());
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);

		// Validate the edit.
		status = validateEdit(file);
		// Stops before touching any buffer if the workspace refuses the edit, for example a
		// read-only file the user does not check out.
		if (!status.isOK())
			return status;

		// Get the source.
		IWorkingCopyManager manager = null;
		ITextFileBufferManager bManager = null;
		ITextFileBuffer fBuffer = null;
		IDocument docToChange = null;
		IPath iPath = null;
		IEditorInput editor = null;
		IEditorPart editorPart = null;
		boolean workingCopyHeld = false;
		try {
				
			workingCu = specResult.getCompilationUnit();
			// The unit becomes a working copy before the editor and buffer are used; it is
			// discarded again before returning.
			workingCu.becomeWorkingCopy(null);
			workingCopyHeld = true;
						
			// Preview mode never opens an editor, so editorPart stays null and only the buffer is
			// connected.
			if (!isInPreviewMode()) {
				
				manager = JavaUI.getWorkingCopyManager();
				
				editorPart = JavaUI.openInEditor(workingCu);
				editor =  editorPart.getEditorInput();
				manager.connect(editor);
			}
			
			iPath = workingCu.getResource().getFullPath();
			bManager = FileBuffers.getTextFileBufferManager();

			// Connected here and disconnected after the edit; a CoreException in between skips
			// that disconnect.
			TextFileBufferManagerUtility.connect(bManager, iPath);
			fBuffer = TextFileBufferManagerUtility.getTextFileBuffer(bManager, iPath);
			docToChange = fBuffer.getDocument();
			
			ASTNode myNode = getASTNodeFromResult(workingCu, specResult);
		    
			if(myNode != null){
				
				//The cursor is placed at the start of the node after the fix
				int cursorPosition = myNode.getStartPosition();
				
				//Ask the implementation for the text edit
				textEdit = this.fixCodeReviewResult(myNode, docToChange);
				
				if (textEdit != null) {
					
					// The forward change is built against the working copy so its undo targets the
					// same compilation unit.
					TextChange tc = new CodeReviewChange(TEXT_CHANGE, workingCu);
					tc.setEdit(textEdit);
					
					if (!isInPreviewMode()) {
						
						// Performing the change yields the undo, which is registered so the fix
						// can be undone through the refactoring undo stack.
						// addUndo only records an undo announced by aboutToPerformChange/changePerformed.
						RefactoringCore.getUndoManager().aboutToPerformChange(tc);
						Change undo = tc.perform(EMPTY_MONITOR);
						RefactoringCore.getUndoManager().changePerformed(tc, true);
						undo.initializeValidationData(EMPTY_MONITOR);
						RefactoringCore.getUndoManager().addUndo(TEXT_CHANGE_UNDO,undo);
						
						// Commit, reconcile and discard run in this order so the edited text
						// reaches the file before the working copy goes away.
						fBuffer.commit(null, true);
						workingCu.reconcile(ICompilationUnit.NO_AST, true, true, null, null);
						workingCu.discardWorkingCopy();
						workingCopyHeld = false;
						
						((ITextEditor)editorPart).selectAndReveal(cursorPosition , 0);
						((ITextEditor)editorPart).doSave(null);
					} else {

						// Get the content.
						String previewContent = tc.getPreviewContent(EMPTY_MONITOR);
						// Left side of the compare is the edited text, right side the unchanged
						// stored contents; the bytes use the platform default charset.
						InputStream left = new ByteArrayInputStream(previewContent.getBytes());
						String strPath = iPath.toPortableString();
						
						IResource leftResource = getCodeReviewResult().getResource();
						
						// Get the original source and create the input stream.
						InputStream right = null;
						// The result's resource is assumed to also be an IStorage for reading its
						// original contents.
						IStorage storage = (IStorage) leftResource;
						right = storage.getContents();

						// Add the stream pair to show compare preview.
						addStreamPairForPreview(strPath, left, right, iPath.getFileExtension(), strPath, leftResource);
						
					}
				} else {
					status = Status.CANCEL_STATUS;
				}

			} else {
				status = Status.OK_STATUS;
			}
			
			//Disconnect the document
			TextFileBufferManagerUtility.disconnect(bManager, iPath) ;

		} catch (CoreException e) {

			status = new Status(IStatus.ERROR, JavaCodeReviewPlugin.getDefault().getBundle().getSymbolicName(),
					IStatus.ERROR, null, e);

		}finally{
			if (workingCopyHeld) {
				try {
					workingCu.discardWorkingCopy();
				} catch (JavaModelException e) {
					Log.severe("Unable to discard working copy for:" + workingCu.getElementName()); //$NON-NLS-1$
				}
			}
			// Releases the editor connection even on error; editor is only set outside preview
			// mode, so manager is then non-null.
			if(editor != null){
				manager.disconnect(editor);
			}
		}

		// Status stays null on the successful apply and preview paths and is turned into OK here.
		if (status == null)
			status = Status.OK_STATUS;
		return status;
	}
	
	/**
	 * Asks the workspace to validate the edit of the file, running on the UI thread.
	 * @param file The file that is to be modified by the quickfix
	 * @return IStatus that will either be EROR,INFO or OK
	 */
	private IStatus validateEdit(IFile file) {

		// A list is used because the Runnable cannot assign a local variable; syncExec blocks
		// until it runs, so index 0 is filled.
		final List<IStatus> validateEditResults = new ArrayList<IStatus>(1);
		final IFile[] files = new IFile[] { file };
        
		//Must be on the UI thread for this to work
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			
			public void run() {
				validateEditResults.add(ResourcesPlugin.getWorkspace().validateEdit(files,
						PlatformUI.getWorkbench().getDisplay().getActiveShell()));
			}
		});
		return validateEditResults.get(0);
	}
	
	private ASTNode getASTNodeFromResult(ICompilationUnit cu,	CodeReviewResult codeReviewResult) {
		
		int nodeType  = codeReviewResult.getNodeType();
		int startPos  = codeReviewResult.getStart();
		// Length is derived from the result's range, for example start 120 and end 135 give 15.
		int length    = codeReviewResult.getEnd() - startPos;

		final ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setSource(cu);
		parser.setResolveBindings(true);
		try {
			// The source is kept for getASTNodeAsString; if loading fails it stays at its previous
			// value.
			sourceCode = cu.getSource();
		} catch (JavaModelException e) {
			Log.severe("Unable to load source for:" + cu.getElementName()); //$NON-NLS-1$
		}
		CompilationUnit rcu = (CompilationUnit) parser.createAST(null);
		
		// Javadoc is searched too: a result may lie on a Javadoc comment (the tag rules).
		CodeReviewVisitor visitor = new CodeReviewVisitor(nodeType, true, true);
		rcu.getRoot().accept(visitor);
		List<ASTNode> result = visitor.getAstNodeList();
		ASTNode enclosingNode = null;
		
		for (ASTNode node : result) {
			// An exact range match wins; otherwise, when enabled, the first enclosing node in
			// visitor order is taken.
			if (node.getStartPosition() == startPos && node.getLength() == length) {
				return node;
			}
			
			//Look to see if the defect lives in the encapsulating Node.
			if (enclosingNode == null && findEncapsulatingNode()){
				// Enclosing means the node covers the whole range, for example node 100 to 200
				// encloses 120 to 135.
				if ( node.getStartPosition() <= startPos && (node.getStartPosition() + node.getLength()) >= (startPos + length)){
					enclosingNode = node;
				}
			}
		}
		return enclosingNode;
	}

	/**
	 * Code review quick fix entry point in to the process.
	 * @param result   The result passed as a anaysis result.
     * @return IStatus that will either be EROR,INFO or OK
	 */
	public IStatus quickfix(AbstractAnalysisResult result) {

		final CodeReviewResult specResult = (CodeReviewResult) result;
		IStatus status = doQuickfix(specResult);
		
		// Remove the marker.
		if (status.isOK() && isInPreviewMode() == false) {			
			
			AbstractAnalysisRule rule = (AbstractAnalysisRule)result.getOwner();
			specResult.removeMarker();
			AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(result.getHistoryId());
			
			// By default the result is removed and disposed; subclasses may only hide it, which
			// also excludes it from severity counts.
			if (!hideResultOnly()){
				history.removeResult(rule, result);
				result.dispose();	
			}else{
				result.setVisible(false);
			}
				
			AnalysisHistoryFactory.instance().updateHistory(history);
		}

		return status;
	}
	
	/**
	 * Allows for a quickfix implimentation only to hide a result and to leave it, effectivly suppressing it.
	 * @return
	 */
	protected boolean hideResultOnly(){
		return false;
	}
	
	/**
	 * @return The ICompilationUnit
	 */
	final public ICompilationUnit getWorkingCompilationUnit(){
		return workingCu;
	}
	
	/**
	 * @return The text edit in progress or finshed
	 */
	final public TextEdit getTextEdit(){
		return textEdit;
	}
	
	/**
	 * @param The AST Node
	 * @return The String repsentation of the AST node
	 */
	final public String getASTNodeAsString(ASTNode node){
		
		// A null node returns the whole source of the unit; offsets come from the last parsed
		// unit.
		if (node == null){
			return sourceCode;
		}
		
		int start = node.getStartPosition();
		int end   = start + node.getLength();
		
		return sourceCode.substring(start, end);
	}
	
	/**
	 * @return The Analysis Result
	 */
	public ResourceAnalysisResult getCodeReviewResult(){
		return fixableResult;
	}
	
	/**
	 * Whether a node enclosing the range of the result may be used when no node matches the range exactly.
	 * @return
	 */
	protected boolean findEncapsulatingNode(){
		return false;
	}
	 
	/**
	 * Shared monitor for performing and previewing changes where no progress or cancellation is
	 * reported.
	 */
	public static final IProgressMonitor EMPTY_MONITOR= new IProgressMonitor() {
		public void beginTask(String name, int totalWork) {
			// do nothing
		}
		public void done() {
			// do nothing
		}
		public void internalWorked(double work) {
			// do nothing
		}
		public boolean isCanceled() {
			return false;
		}
		public void setCanceled(boolean value) {
			// do nothing
		}
		public void setTaskName(String name) {
			// do nothing
		}
		public void subTask(String name) {
			// do nothing
		}
		public void worked(int work) {
			// do nothing
		}
	};
}
