package com.ibm.rsaz.analysis.tests.quickfix;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.ant.core.AntRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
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
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * Test-only application: runs a workbench and, once it is up, runs the build file (-buildfile) with the analyze task
 * in its process, as Eclipse's Ant launch does in the workspace's JRE. Then, for the first analysis marker of each
 * rule, applies each resolution that the workbench offers for it (the registered marker resolution generator) on
 * the UI thread, prints the fixed file, and undoes the fix through the refactoring undo manager (where that leaves
 * the file changed, in the editor); a dialog a fix opens is answered with OK. The build runs twice before the fixes;
 * after each run the application prints the number of analysis markers (and of severe ones), of the histories they
 * belong to and of their results.
 */
public class QuickFixApplication implements IApplication {

	/**
	 * Type of the markers counted and fixed; findMarkers below also returns its subtypes, such as
	 * the severe marker counted in build.
	 */
	private static final String MARKER = "com.ibm.rsaz.analysis.core.analysisMarker"; //$NON-NLS-1$
	private String buildFile;

	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Stops one short of the end so that args[i + 1] exists. A trailing -buildfile with no
		// value is ignored, and with several the last wins.
		for (int i = 0; i < args.length - 1; i++) {
			if ("-buildfile".equals(args[i])) { //$NON-NLS-1$
				// Made absolute against this process's working directory, so AntRunner is given a
				// full path.
				buildFile = new File(args[i + 1]).getAbsolutePath();
			}
		}
		final Display display = PlatformUI.createDisplay();
		// Returns only when the workbench closes, so the display is disposed only after run has
		// finished.
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
			}

			public void postStartup() {
				// Runs on its own thread because run waits on the UI thread with syncExec, which
				// would deadlock if called from postStartup's UI thread.
				new Thread(() -> {
					try {
						run(display);
					} catch (Exception e) {
						e.printStackTrace(System.out);
					} finally {
						// Closes the workbench even when run fails, or start would never return.
						// The close is posted to the UI thread.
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

	/** Runs the build file in this process and prints the analysis markers, their histories and results. */
	private IMarker[] build() throws Exception {
		AntRunner runner = new AntRunner();
		runner.setBuildFileLocation(buildFile);
		runner.run(new NullProgressMonitor());
		IMarker[] markers = ResourcesPlugin.getWorkspace().getRoot().findMarkers(MARKER, true, IResource.DEPTH_INFINITE);
		Set<AnalysisHistory> histories = new HashSet<AnalysisHistory>();
		int results = 0;
		int severe = 0;
		for (IMarker marker : markers) {
			severe += "com.ibm.rsaz.analysis.core.analysisSevereMarker".equals(marker.getType()) ? 1 : 0; //$NON-NLS-1$
			AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(marker.getAttribute("historyId", "")); //$NON-NLS-1$ //$NON-NLS-2$
			// A marker whose history is not found adds markers but no results.
			if (history != null && histories.add(history)) {
				results += history.getResults().size();
			}
		}
		System.out.println("BUILD markers=" + markers.length + " severe=" + severe + " histories=" + histories.size() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ " results=" + results); //$NON-NLS-1$
		return markers;
	}

	private void run(Display display) throws Exception {
		// in the order of the rules' ids: a fix takes the markers within the text it replaces with it (the editor's
		// marker updater), so the ternary's fix, which replaces the if statement, comes after the negation's
		Map<String, IMarker> firstMarkers = new TreeMap<String, IMarker>();
		build();
		// Only the markers of the second build are fixed; the first build's are not used.
		for (IMarker marker : build()) {
			firstMarkers.putIfAbsent(marker.getAttribute("analysisRule", ""), marker); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (IMarker marker : firstMarkers.values()) {
			AbstractAnalysisRule rule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance()
					.getAnalysisElement(marker.getAttribute("analysisRule", "")); //$NON-NLS-1$ //$NON-NLS-2$
			AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(marker.getAttribute("historyId", "")); //$NON-NLS-1$ //$NON-NLS-2$
			IMarkerResolution[] resolutions = IDE.getMarkerHelpRegistry().getResolutions(marker);
			// the generator makes one resolution per quick fix of the rule, in the rule's order
			Iterator<String> ids = rule.getQuickFixIterator();
			for (IMarkerResolution resolution : resolutions) {
				// Assumes the rule has at least as many quick fix ids as there are resolutions;
				// with fewer, next() throws.
				String id = ids.next();
				IFile resource = (IFile) marker.getResource();
				Path file = resource.getLocation().toFile().toPath();
				// Read from disk before the fix, to be compared after the undo.
				String before = Files.readString(file, StandardCharsets.UTF_8);
				int count = history.getResults(rule).size();
				// A one-element array so the lambda and DialogAnswer share a flag they can change.
				// It is cleared in finally so DialogAnswer stops polling.
				boolean[] fixing = { true };
				display.syncExec(() -> {
					try {
						// Posted before the fix runs, so it runs while the fix's dialog spins the
						// event loop. With no dialog it runs once afterwards and stops.
						display.asyncExec(new DialogAnswer(display, fixing));
						resolution.run(marker);
					} catch (RuntimeException | LinkageError e) {
						System.out.println("QUICKFIX " + id + " failed: " + e); //$NON-NLS-1$ //$NON-NLS-2$
					} finally {
						fixing[0] = false;
					}
				});
				System.out.println("QUICKFIX " + id + " results=" + count + "->" + history.getResults(rule).size() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ " marker=" + marker.exists()); //$NON-NLS-1$
				System.out.println("FILE " + resource.getName()); //$NON-NLS-1$
				System.out.println(Files.readString(file, StandardCharsets.UTF_8));
				System.out.println("END"); //$NON-NLS-1$
				// Always proceeds, so the undo is not stopped by a validation warning.
				IValidationCheckResultQuery proceed = new IValidationCheckResultQuery() {
					public boolean proceed(RefactoringStatus s) {
						return true;
					}

					public void stopped(RefactoringStatus s) {
						// nothing
					}
				};
				display.syncExec(() -> {
					try {
						if (RefactoringCore.getUndoManager().anythingToUndo()) {
							RefactoringCore.getUndoManager().performUndo(proceed, new NullProgressMonitor());
						}
					} catch (Exception e) {
						e.printStackTrace(System.out);
					}
				});
				// Brings the workspace in step with the file, which is read directly from disk.
				resource.refreshLocal(IResource.DEPTH_ZERO, null);
				boolean restored = before.equals(Files.readString(file, StandardCharsets.UTF_8));
				System.out.println("UNDO " + id + " restored=" + restored); //$NON-NLS-1$ //$NON-NLS-2$
				if (!restored) {
					// A fix that edits the editor's document itself is undone as the user does it, in the editor.
					display.syncExec(() -> {
						IEditorPart editor = ResourceUtil.findEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getActivePage(), resource);
						ITextOperationTarget target = editor == null ? null : editor.getAdapter(ITextOperationTarget.class);
						if (target != null && target.canDoOperation(ITextOperationTarget.UNDO)) {
							target.doOperation(ITextOperationTarget.UNDO);
							// Saves the undone document so the file on disk can be compared again.
							editor.doSave(null);
						}
					});
					resource.refreshLocal(IResource.DEPTH_ZERO, null);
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
}
