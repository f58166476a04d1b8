package com.ibm.rsaz.analysis.codereview.cpp;

import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.viewer.IAnalysisViewer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This is a class that implements the IAnalysisViewer interface and its showView method.
 * This method is used to open up the result that is listed in the Analysis
 * Result viewer.
 * 
 */
public class CodeReviewViewer implements IAnalysisViewer 
{

	/**
	 * Default Constructor.
	 */
	public CodeReviewViewer() {
		super();
	}

	
	/**
	 * This method is required by the interface. It implements the necessary components to open up the
	 * selected result in an editor.
	 */
	public void showView(AbstractAnalysisResult result) {
		CodeReviewResult codeResult = (CodeReviewResult) result;
		
		//asyncExec is needed for opening the result (i.e., the editor) from within the Analysis Result view
				final CodeReviewResult specificResult = codeResult;
				// The job only posts the editor work to the UI thread with asyncExec, because
				// widget and workbench access must run on the display thread.
				Job job = new Job(Messages.VIEWER_OPEN)
				{
					protected IStatus run(IProgressMonitor monitor)
					{
					Display.getDefault().asyncExec(new Runnable() {
						public void run()  {
							// The stored name was built from getFullPath, so it resolves as a
							// workspace path rather than a file-system path.
							Path path = new Path(specificResult.getResourceName());
							IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
							if ((file != null) && (file.exists()))
							{
								try {
									// The cast assumes the opened editor is a text editor.
									ITextEditor editor = (ITextEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
									//Make sure the file is saved
									if (editor.isDirty()) {
										// The file is saved before selecting, so that the offsets
										// are applied to the content that is on disk.
										editor.doSave(null);
									}
									editor.selectAndReveal(specificResult.getStartPositionSelection(),
											specificResult.getLengthSelection());
								} catch (PartInitException e) {
									// Log this exception
									Log.severe("", e); //$NON-NLS-1$
								}
							}
						}
					});
					return Status.OK_STATUS;
					}
				}; //end - Job job = new Job(Messages.VIEWER_OPEN)
				job.schedule();
		
	} //end - public void showView(AbstractAnalysisResult result)

}
