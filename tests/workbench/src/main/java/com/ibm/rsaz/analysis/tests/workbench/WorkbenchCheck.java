/*
 * Runs as an Equinox application that hands control to the IDE workbench application. A separate
 * daemon thread waits for the first workbench window, then runs every check on the UI thread.
 * Arguments fill ruleId and pages before anything else starts, and the checks read them. Each
 * check goes through check, which prints an ok or FAIL line and sets the shared failed flag. After
 * the posted close ends the workbench, start returns 1 if that flag is set, otherwise the
 * workbench's own result.
 */
package com.ibm.rsaz.analysis.tests.workbench;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.SimpleMarkerAnnotation;

import com.ibm.rsaz.analysis.core.deepanalysis.DeepAnalysisUtil;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.ui.internal.model.DomainModel;
import com.ibm.rsaz.analysis.core.ui.internal.views.defaultview.DefaultViewResultTreeFilter;

/**
 * Test-only application: runs the IDE workbench application and, once its window is open, checks on the UI thread
 * the contributions of the analysis plug-ins, printing "check <name> ok" or "check <name> FAIL: ...", then closes
 * the workbench. Argument -rule <id>: a rule with quick fixes; -pages <id,id>: preference page ids.
 */
public class WorkbenchCheck implements IApplication {

	private static final String MARKER = "com.ibm.rsaz.analysis.core.analysisSevereMarker"; //$NON-NLS-1$
	/**
	 * Set from -rule and stays null when it is absent; markerResolution, resultFilter and
	 * ruleSelection all resolve it through the provider manager.
	 */
	private String ruleId;
	/**
	 * Page ids from -pages, split on commas; with none given, preferencePages only compares the
	 * stored exclusions.
	 */
	private List<String> pages = new ArrayList<String>();
	private boolean failed;

	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// Stops one short of the end so args[i + 1] exists; a trailing -rule or -pages with no
		// value is ignored. For example -rule R -pages a,b gives ruleId R and pages [a, b].
		for (int i = 0; i < args.length - 1; i++) {
			if ("-rule".equals(args[i])) //$NON-NLS-1$
				ruleId = args[i + 1];
			else if ("-pages".equals(args[i])) //$NON-NLS-1$
				pages = Arrays.asList(args[i + 1].split(",")); //$NON-NLS-1$
		}
		// Creates the class named in the run element of the standard IDE workbench application
		// extension, so the real workbench runs under this application's context.
		IApplication ide = (IApplication) Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "org.eclipse.ui.ide.workbench") //$NON-NLS-1$ //$NON-NLS-2$
				.getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class"); //$NON-NLS-1$ //$NON-NLS-2$
		// Daemon, so a checker still polling does not keep the VM alive once the workbench has
		// exited.
		Thread checker = new Thread(this::checkWhenOpen);
		checker.setDaemon(true);
		checker.start();
		Object result = ide.start(context);
		return failed ? Integer.valueOf(1) : result;
	}

	public void stop() {
	}

	private void checkWhenOpen() {
		try {
			// isWorkbenchRunning is tested first, so windowOpen, which calls getWorkbench, is
			// reached only once a workbench exists.
			while (!PlatformUI.isWorkbenchRunning() || !windowOpen())
				Thread.sleep(200);
			System.out.println("check workbench ok"); //$NON-NLS-1$
			Display display = PlatformUI.getWorkbench().getDisplay();
			// Every check runs in one syncExec because they create shells, viewers and pages; this
			// thread waits until all have printed.
			display.syncExec(() -> {
				check("preferencePages", this::preferencePages); //$NON-NLS-1$
				check("markerResolution", this::markerResolution); //$NON-NLS-1$
				check("annotationImageProvider", this::annotationImageProvider); //$NON-NLS-1$
				check("resultFilter", this::resultFilter); //$NON-NLS-1$
				check("ruleSelectionExportImport", this::ruleSelection); //$NON-NLS-1$
			});
			// Posted only after the checks return, so closing cannot cut off a check or its output
			// line.
			display.asyncExec(() -> PlatformUI.getWorkbench().close());
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	private boolean windowOpen() {
		boolean[] open = new boolean[1];
		// The one-element array carries the answer out of the lambda, whose captured locals must
		// be effectively final.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> open[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
		return open[0];
	}

	/**
	 * Like Runnable but able to throw checked exceptions, so checks can call file and workspace
	 * APIs directly.
	 */
	interface Check {
		void run() throws Exception;
	}

	/**
	 * Catches Throwable so an AssertionError from expect or any runtime error marks only this
	 * check FAIL and the next check still runs.
	 */
	private void check(String name, Check check) {
		try {
			check.run();
			System.out.println("check " + name + " ok"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Throwable e) {
			failed = true;
			System.out.println("check " + name + " FAIL: " + e); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace(System.out);
		}
	}

	private static void expect(boolean condition, String what) {
		if (!condition)
			throw new AssertionError(what);
	}

	/**
	 * Each page is found in Window > Preferences and its class loads and creates its contents; OK on a page stores
	 * its values (the deep-analysis exclusions: the defaults in a new workspace).
	 */
	private void preferencePages() throws Exception {
		for (String id : pages) {
			// Order 0 is the pre-order flattening of the whole preference tree, so nested pages
			// are found as well.
			IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager().getElements(0).stream()
					.filter(n -> n.getId().equals(id)).findFirst().orElse(null);
			expect(node != null, "no preference page " + id); //$NON-NLS-1$
			node.createPage();
			Shell shell = new Shell();
			node.getPage().createControl(shell);
			expect(node.getPage().performOk(), "OK refused on " + id); //$NON-NLS-1$
			shell.dispose();
		}
		// A relative path, resolved against the working directory the workbench was started in.
		Path excluded = Path.of(DeepAnalysisUtil.EXCLUDED_FILENAME);
		// Compared as sets, so line order and duplicate lines in the file do not matter.
		expect(new HashSet<String>(Files.readAllLines(excluded)).equals(DeepAnalysisUtil.getDefaultExcludedSet()),
				"stored " + Files.readAllLines(excluded)); //$NON-NLS-1$
	}

	/**
	 * Reuses the wbcheck project and a.txt across calls, creating them only when missing; each
	 * call adds a fresh marker carrying the rule id and the given quick-fix count.
	 */
	private IMarker marker(int quickfixes) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("wbcheck"); //$NON-NLS-1$
		if (!project.exists())
			project.create(null);
		// Opened unconditionally, since a newly created project starts closed.
		project.open(null);
		IFile file = project.getFile("a.txt"); //$NON-NLS-1$
		if (!file.exists())
			file.create(new ByteArrayInputStream("text\n".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
		IMarker marker = file.createMarker(MARKER);
		marker.setAttribute("analysisRule", ruleId); //$NON-NLS-1$
		marker.setAttribute("ruleQuickfixes", quickfixes); //$NON-NLS-1$
		return marker;
	}

	/** The marker resolution generator gives one resolution per quick fix of the marker's rule. */
	private void markerResolution() throws Exception {
		AbstractAnalysisRule rule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
		expect(rule != null && rule.hasQuickFixes(), "no rule with quick fixes " + ruleId); //$NON-NLS-1$
		IMarker marker = marker(1);
		expect(IDE.getMarkerHelpRegistry().hasResolutions(marker), "no resolutions"); //$NON-NLS-1$
		IMarkerResolution[] resolutions = IDE.getMarkerHelpRegistry().getResolutions(marker);
		// The resolution count is compared with the rule's own quick-fix count, not with the 1
		// stored on the marker.
		expect(resolutions.length == rule.getQuickFixCount(), "resolutions: " + resolutions.length); //$NON-NLS-1$
		expect(resolutions[0].getLabel() != null, "no label"); //$NON-NLS-1$
	}

	/** The marker maps to an annotation type whose image provider gives the quick-fix and plain images. */
	private void annotationImageProvider() throws Exception {
		String type = EditorsUI.getAnnotationTypeLookup().getAnnotationType(MARKER, IMarker.SEVERITY_ERROR);
		AnnotationPreference preference = null;
		// Scans every marker annotation preference; if several share the type, the last match is
		// kept.
		for (Object p : new MarkerAnnotationPreferences().getAnnotationPreferences())
			if (((AnnotationPreference) p).getAnnotationType().equals(type))
				preference = (AnnotationPreference) p;
		expect(preference != null, "no annotation preference for " + type); //$NON-NLS-1$
		IAnnotationImageProvider provider = preference.getAnnotationImageProvider();
		expect(provider != null, "no image provider for " + type); //$NON-NLS-1$
		// Two markers differing only in ruleQuickfixes must give non-null images that are
		// different objects.
		Image quickfix = provider.getManagedImage(new SimpleMarkerAnnotation(marker(1)));
		Image plain = provider.getManagedImage(new SimpleMarkerAnnotation(marker(0)));
		expect(quickfix != null && plain != null && quickfix != plain, "images " + quickfix + ", " + plain); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The results filter keeps a rule with results and its category, drops a rule without, keeps results. */
	private void resultFilter() {
		// The rule's owner is used as the category.
		AbstractAnalysisRule rule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
		AbstractAnalysisElement category = rule.getOwner();
		// The sibling is the first other owned element; if the category holds only this rule, get
		// throws and check reports FAIL.
		AbstractAnalysisElement other = category.getOwnedElements().stream().filter(e -> e != rule).findFirst().get();
		AnalysisHistory history = AnalysisHistoryFactory.instance().createAnalysisHistory("wbcheck"); //$NON-NLS-1$
		AnalysisHistoryElement categoryElement = new AnalysisHistoryElement(history, null, category);
		AnalysisHistoryElement ruleElement = new AnalysisHistoryElement(history, categoryElement, rule);
		AnalysisHistoryElement otherElement = new AnalysisHistoryElement(history, categoryElement, other);
		AbstractAnalysisResult result = new AbstractAnalysisResult(rule, history.getHistoryId(), false) {
		};
		// Only the rule gets a result, so the sibling element stays without any.
		history.addResult(rule, result);
		DefaultViewResultTreeFilter filter = new DefaultViewResultTreeFilter();
		// Viewer and parent are passed as null; only the element changes between the calls.
		expect(filter.select(null, null, ruleElement), "rule with an invisible result hidden"); //$NON-NLS-1$
		expect(filter.select(null, null, categoryElement), "category hidden"); //$NON-NLS-1$
		expect(!filter.select(null, null, otherElement), "rule without results shown"); //$NON-NLS-1$
		expect(filter.select(null, null, result), "result hidden"); //$NON-NLS-1$
		expect(!filter.select(null, null, history), "other element shown"); //$NON-NLS-1$
	}

	/** The rule selection is exported as a rule file and imported back; unknown ids are skipped. */
	private void ruleSelection() throws Exception {
		AnalysisProviderManager manager = AnalysisProviderManager.getInstance();
		AbstractAnalysisRule rule = (AbstractAnalysisRule) manager.getAnalysisElement(ruleId);
		Shell shell = new Shell();
		TreeViewer viewer = new TreeViewer(shell);
		// The manager input is cast like any element, so it must itself be an
		// AbstractAnalysisElement; a null owned list is treated as a leaf.
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			public Object[] getChildren(Object parent) {
				List<AbstractAnalysisElement> owned = ((AbstractAnalysisElement) parent).getOwnedElements();
				return owned == null ? new Object[0] : owned.toArray();
			}

			public Object getParent(Object element) {
				return ((AbstractAnalysisElement) element).getOwner();
			}

			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		});
		viewer.setInput(manager);
		DomainModel model = new DomainModel(viewer);
		model.initialize();
		model.selectTreeItem(rule, true);
		// The expected count of 1 holds only if initialize left every other rule disabled.
		expect(model.getEnabledRuleCount(manager) == 1, "selected " + model.getEnabledRuleCount(manager)); //$NON-NLS-1$
		// Set before export so the file carries a parameter line, for example R followed by
		// R.variable.SEVERITY,1.
		rule.getParameter("SEVERITY").setValue("1"); //$NON-NLS-1$ //$NON-NLS-2$
		Path file = Files.createTempFile("rules", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		model.exportToFile(file.toString());
		List<String> lines = Files.readAllLines(file);
		expect(lines.equals(List.of(ruleId, ruleId + ".variable.SEVERITY,1")), "exported " + lines); //$NON-NLS-1$ //$NON-NLS-2$
		// Changing the value and resetting the selection means the import must restore both the
		// selection and SEVERITY 3.
		rule.getParameter("SEVERITY").setValue("2"); //$NON-NLS-1$ //$NON-NLS-2$
		model.reset();
		// The unknown id comes first, so the import must skip it and still read the rule and its
		// parameter line.
		Files.write(file, List.of("no.such.Rule", ruleId, ruleId + ".variable.SEVERITY,3")); //$NON-NLS-1$ //$NON-NLS-2$
		model.importFromFile(file.toString());
		expect(model.getEnabledRuleCount(manager) == 1, "imported " + model.getEnabledRuleCount(manager)); //$NON-NLS-1$
		expect("3".equals(rule.getParameter("SEVERITY").getValue()), "parameter not imported"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		shell.dispose();
		Files.delete(file);
	}
}
