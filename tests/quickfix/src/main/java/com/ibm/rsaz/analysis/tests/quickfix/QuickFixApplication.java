package com.ibm.rsaz.analysis.tests.quickfix;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ltk.core.refactoring.IValidationCheckResultQuery;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.ResourceUtil;

import com.ibm.rsaz.analysis.commandline.internal.commands.AnalyzeCommand;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * Test-only application: reviews a directory like the command line (-rulefile, -directory), then for each
 * quick fix of each rule with results applies the fix to the rule's first result, found through its marker as a
 * marker resolution does, prints the fixed file, and undoes the fix through the refactoring undo manager (where
 * that leaves the file changed, also in the editor). With -workbench the fixes run on the UI thread of a
 * workbench (the Java fixes open the Java editor; a dialog a fix opens is answered with OK).
 */
public class QuickFixApplication implements IApplication {

	private String ruleFile;
	private String directory;

	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		boolean workbench = false;
		for (int i = 0; i < args.length; i++) {
			if ("-rulefile".equals(args[i])) { //$NON-NLS-1$
				ruleFile = args[++i];
			} else if ("-directory".equals(args[i])) { //$NON-NLS-1$
				directory = args[++i];
			} else if ("-workbench".equals(args[i])) { //$NON-NLS-1$
				workbench = true;
			}
		}
		if (!workbench) {
			run(null);
			return EXIT_OK;
		}
		final Display display = PlatformUI.createDisplay();
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return "com.ibm.rsaz.analysis.tests.quickfix.perspective"; //$NON-NLS-1$
			}

			public void postStartup() {
				new Thread(() -> {
					try {
						run(display);
					} catch (Exception e) {
						e.printStackTrace(System.out);
					} finally {
						display.asyncExec(() -> PlatformUI.getWorkbench().close());
					}
				}).start();
			}
		});
		display.dispose();
		return EXIT_OK;
	}

	public void stop() {
		// nothing to stop
	}

	private void run(Display display) throws Exception {
		AnalyzeCommand command = new AnalyzeCommand();
		command.setRuleFile(ruleFile);
		command.setDirectory(directory);
		command.run(new NullProgressMonitor());
		AnalysisHistory history = command.getHistory();
		List<AbstractAnalysisRule> rules = new ArrayList<AbstractAnalysisRule>();
		for (AbstractAnalysisResult result : history.getResults()) {
			if (!rules.contains(result.getOwner())) {
				rules.add((AbstractAnalysisRule) result.getOwner());
			}
		}
		for (AbstractAnalysisRule rule : rules) {
			for (Iterator<String> it = rule.getQuickFixIterator(); it.hasNext();) {
				String id = it.next();
				ResourceAnalysisResult first = (ResourceAnalysisResult) history.getResults(rule).iterator().next();
				IMarker marker = first.getMarker();
				if (marker == null) {
					System.out.println("QUICKFIX " + id + " no marker"); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				// As a marker resolution: the history from the marker, the result whose marker it is.
				AnalysisHistory markerHistory = AnalysisHistoryFactory.instance().getHistory(
						marker.getAttribute("historyId", "")); //$NON-NLS-1$ //$NON-NLS-2$
				ResourceAnalysisResult result = null;
				for (AbstractAnalysisResult candidate : markerHistory.getResults(rule)) {
					if (marker.equals(((ResourceAnalysisResult) candidate).getMarker())) {
						result = (ResourceAnalysisResult) candidate;
					}
				}
				Path file = result.getResource().getLocation().toFile().toPath();
				String before = Files.readString(file, StandardCharsets.UTF_8);
				int count = history.getResults(rule).size();
				IAnalysisQuickFix quickfix = rule.getQuickFix(id);
				IStatus[] status = new IStatus[1];
				final ResourceAnalysisResult fixed = result;
				boolean[] fixing = { true };
				Runnable fix = () -> {
					try {
						if (display != null) {
							display.asyncExec(new DialogAnswer(display, fixing));
						}
						status[0] = quickfix.quickfix(fixed);
					} catch (RuntimeException | LinkageError e) {
						System.out.println("QUICKFIX " + id + " failed: " + e); //$NON-NLS-1$ //$NON-NLS-2$
					} finally {
						fixing[0] = false;
					}
				};
				if (display == null) {
					fix.run();
				} else {
					display.syncExec(fix);
				}
				if (status[0] == null) {
					continue;
				}
				System.out.println("QUICKFIX " + id + " status=" + status[0].getSeverity() + " results=" + count //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ "->" + history.getResults(rule).size() + " marker=" + marker.exists()); //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println("FILE " + result.getResource().getName()); //$NON-NLS-1$
				System.out.println(Files.readString(file, StandardCharsets.UTF_8));
				System.out.println("END"); //$NON-NLS-1$
				IValidationCheckResultQuery proceed = new IValidationCheckResultQuery() {
					public boolean proceed(RefactoringStatus s) {
						return true;
					}

					public void stopped(RefactoringStatus s) {
						// nothing
					}
				};
				Runnable undo = () -> {
					try {
						if (RefactoringCore.getUndoManager().anythingToUndo()) {
							RefactoringCore.getUndoManager().performUndo(proceed, new NullProgressMonitor());
						}
					} catch (Exception e) {
						e.printStackTrace(System.out);
					}
				};
				if (display == null) {
					undo.run();
				} else {
					display.syncExec(undo);
				}
				result.getResource().refreshLocal(IResource.DEPTH_ZERO, null);
				boolean restored = before.equals(Files.readString(file, StandardCharsets.UTF_8));
				System.out.println("UNDO " + id + " restored=" + restored); //$NON-NLS-1$ //$NON-NLS-2$
				if (!restored && display != null) {
					// A fix that edits the editor's document itself is undone as the user does it, in the editor.
					display.syncExec(() -> {
						IEditorPart editor = ResourceUtil.findEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getActivePage(), (IFile) fixed.getResource());
						ITextOperationTarget target = editor == null ? null : editor.getAdapter(ITextOperationTarget.class);
						if (target != null && target.canDoOperation(ITextOperationTarget.UNDO)) {
							target.doOperation(ITextOperationTarget.UNDO);
							editor.doSave(null);
						}
					});
					result.getResource().refreshLocal(IResource.DEPTH_ZERO, null);
					System.out.println("EDITOR UNDO " + id + " restored=" //$NON-NLS-1$ //$NON-NLS-2$
							+ before.equals(Files.readString(file, StandardCharsets.UTF_8)));
				}
			}
		}
		ResourcesPlugin.getWorkspace().save(true, null);
	}

	/**
	 * Answers a dialog that a fix opens (an input dialog) with its default button, OK, as a user accepting the
	 * proposed value; looks again every 100 ms while the fix runs.
	 */
	static class DialogAnswer implements Runnable {
		private final Display display;
		private final boolean[] fixing;

		DialogAnswer(Display display, boolean[] fixing) {
			this.display = display;
			this.fixing = fixing;
		}

		public void run() {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof Dialog && shell.getDefaultButton() != null) {
					shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			if (fixing[0]) {
				display.timerExec(100, this);
			}
		}
	}

	/**
	 * Perspective of the test workbench: the editor area only.
	 */
	public static class Perspective implements IPerspectiveFactory {
		public void createInitialLayout(IPageLayout layout) {
			layout.setEditorAreaVisible(true);
		}
	}
}
