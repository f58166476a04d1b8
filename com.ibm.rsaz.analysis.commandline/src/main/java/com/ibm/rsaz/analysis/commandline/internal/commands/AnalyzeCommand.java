package com.ibm.rsaz.analysis.commandline.internal.commands;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RuleBasedCollator;
import com.ibm.icu.text.StringSearch;
import com.ibm.icu.util.StringTokenizer;
import com.ibm.rsar.analysis.core.reporting.generator.AnalysisReportGenerator;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.factory.AbstractProjectFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.history.exporter.SAAnalysisHistoryExporter;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Command to invoke analysis.
 *
 */
public class AnalyzeCommand {
	private static final String ANALYSIS_COMMAND = "AnalysisCommand"; //$NON-NLS-1$
	private static final String PROJECT_SEPARATOR = ","; //$NON-NLS-1$
	private static final String CHARSET_NAME = "UTF-8"; //$NON-NLS-1$
	private static final String LOCAL_REPORT_FLAG = "rsar"; //$NON-NLS-1$
	private static final String REPORT_FOLDER = "./tomcat/webapps/ROOT/rsar/reports/"; //$NON-NLS-1$

	private boolean showIgnored;
	private String[] projectScope;
	private String directory;
	private String ruleFile;
	private String exportDirectory;
	private String reportDirectory;
	private String includeFile;
	private String excludeFile;
	private String projectName;
	private List<String> includedResources;
	private List<String> excludedResources;
	private AnalysisHistory history;
	private boolean isTopLevelAnalysis;

	/**
	 * Do we need to see violations that have been marked as false positive?
	 *
	 * @return true if we show the false positive; otherwise false
	 */
	public boolean isShowIgnored() {
		return this.showIgnored;
	}

	/**
	 * Specifies how to handle false positive violations Use this to set whether
	 * to display violations that have been marked false positive or not
	 *
	 * @param showIgnored  true to show false positive violations
	 */
	public void setShowIgnored(boolean showIgnored) {
		this.showIgnored = showIgnored;
	}

	/**
	 * Gets the ordered list of project names that are in scope of this analysis
	 *
	 * @return names of the projects belonging to this scope
	 */
	public String[] getProjectScope() {
		return projectScope;
	}

	/**
	 * Sets the ordered list of project names that are in scope of this analysis
	 *
	 * @param projectScope
	 *            value of project names that make up this scope
	 */
	public void setProjectScope(String[] projectScope) {
		this.projectScope = projectScope;
	}

	/**
	 * Returns the project name
	 *
	 * @return the project name
	 */
	public String getProjectName() {
		// This lazily replaces null with an empty string, so callers such as the report generators
		// never receive null.
		if (projectName == null) {
			projectName = ""; //$NON-NLS-1$
		}
		return projectName;
	}

	/**
	 * Sets the project name
	 *
	 * @param projectName
	 *            name value of project
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Returns the directory
	 *
	 * @return name value of the directory
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * Sets the directory
	 *
	 * @param directory
	 *            comma separated names of the directories to analyze
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Returns the include file
	 *
	 * @return name of the include file
	 */
	public String getIncludeFile() {
		return includeFile;
	}

	/**
	 * Sets the include file
	 *
	 * @param includeFile
	 *            value of the name of the include file
	 */
	public void setIncludeFile(String includeFile) {
		this.includeFile = includeFile;
	}

	/**
	 * Returns the name of the exclude file
	 *
	 * @return the name of the exclude file
	 */
	public String getExcludeFile() {
		return excludeFile;
	}

	/**
	 * Sets the exclude file
	 *
	 * @param excludeFile
	 *            value of the exclude file name
	 */
	public void setExcludeFile(String excludeFile) {
		this.excludeFile = excludeFile;
	}

	/**
	 * Sets the project scope from a comma separated list of project names
	 *
	 * @param projectsToAnalyze
	 *            comma separated project names
	 */
	public void setProjectScope(String projectsToAnalyze) {
		// A null argument leaves the current scope unchanged.
		if (projectsToAnalyze == null) {
			return;
		}

		List<String> projectNames = new ArrayList<String>(10);
		// StringTokenizer drops empty tokens, so "a,,b" gives two projects. Names are not trimmed,
		// so "a, b" gives "a" and " b".
		StringTokenizer st = new StringTokenizer(projectsToAnalyze, PROJECT_SEPARATOR);
		while (st.hasMoreTokens()) {
			String projectName = st.nextToken();
			projectNames.add(projectName);
		}
		String[] projectNameArray = new String[projectNames.size()];
		projectNames.toArray(projectNameArray);
		this.projectScope = projectNameArray;
	}

	/**
	 * Returns the rule file
	 *
	 * @return name value of the rule file
	 */
	public String getRuleFile() {
		return ruleFile;
	}

	/**
	 * Sets the rule file
	 *
	 * @param ruleFile
	 *            name value of the rule file
	 */
	public void setRuleFile(String ruleFile) {
		this.ruleFile = ruleFile;
	}

	/**
	 * Returns the directory to which the export files will be written
	 *
	 * @return name value of the directory for exporting
	 */
	public String getExportDirectory() {
		return exportDirectory;
	}

	/**
	 * Sets the directory to which the export files will be written
	 *
	 * @param exportDirectory
	 *            name of the directory destination for the export
	 */
	public void setExportDirectory(String exportDirectory) {
		this.exportDirectory = exportDirectory;
	}

	/**
	 * Returns the directory to which reports will be written
	 *
	 * @return "./tomcat/webapps/ROOT/rsar/reports/" if it was set to "rsar";
	 *         otherwise the value that was set
	 */
	public String getReportDirectory() {
		return reportDirectory;
	}

	/**
	 * Sets the directory to which reports will be written
	 *
	 * @param reportDirectory
	 *            name of the directory for reporting
	 */
	public void setReportDirectory(String reportDirectory) {
		// The exact string "rsar" is replaced by REPORT_FOLDER; any other value, including null,
		// is stored as given.
		if (reportDirectory != null && reportDirectory.equals(LOCAL_REPORT_FLAG)) {
			this.reportDirectory = REPORT_FOLDER;
		} else {
			this.reportDirectory = reportDirectory;
		}
	}

	/**
	 * Returns whether the analysis is top level or not
	 *
	 * @return toplevel the result of top level analysis
	 */
	public boolean isTopLevelAnalysis() {
		return isTopLevelAnalysis;
	}

	/**
	 * sets the top level analysis flag
	 *
	 * @param isTopLevelAnalysis
	 *            the value of the for top level analysis.
	 */
	public void setTopLevelAnalysis(boolean isTopLevelAnalysis) {
		this.isTopLevelAnalysis = isTopLevelAnalysis;
	}

	/**
	 * Returns the analysis history
	 *
	 * @return the history of analysis
	 */
	public AnalysisHistory getHistory() {
		return history;
	}

	/**
	 * Collects resources and creates Analysis History before passing this to
	 * Analysis Provider Manager for synchronous analysis. After analysis
	 * completion, starts exporting and reporting
	 *
	 * @param monitor
	 *            of type IProgresMonitor which provides progress feedback
	 */
	public void run(IProgressMonitor monitor) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot workspaceRoot = workspace.getRoot();

		Set<AbstractAnalysisElement> selectedElements = importElements(); // Collects
																			// analysis
																			// elements
																			// including
																			// hierarchy

		try {
			// If reading either file fails, the matching list is left unchanged and analysis
			// still runs. On a first run that list is null, and
			// addSubDirectoriesToExcludedResources would then fail when adding to it.
			includedResources = readResources(includeFile);
		} catch (IOException ioe) {
			System.out.println(MessageFormat.format("Error reading {0}", includeFile)); //$NON-NLS-1$
			Log.severe(MessageFormat.format("Error reading {0}", includeFile), ioe); //$NON-NLS-1$
		}

		try {
			excludedResources = readResources(excludeFile);
		} catch (IOException ioe) {
			System.out.println(MessageFormat.format("Error reading {0}", excludeFile)); //$NON-NLS-1$
			Log.severe(MessageFormat.format("Error reading {0}", excludeFile), ioe); //$NON-NLS-1$
		}

		List<IResource> resources;
		// Resources come from the first source that is set: explicit projectScope, then directory,
		// then every project in the workspace. The include and exclude files apply to each of them.
		if (projectScope != null) {
			resources = new ArrayList<IResource>(projectScope.length);
			for (int i = 0; i < projectScope.length; i++) {
				resources.add(workspaceRoot.getProject(projectScope[i]));
			}

		} else if (directory != null) {
			/* Create temporary projects for given directories */

			// get set of project factories of the selected providers.
			Set<AbstractProjectFactory> projectFactories = new HashSet<AbstractProjectFactory>(2);
			for (AbstractAnalysisElement selectedElement : selectedElements) {
				if (selectedElement instanceof AbstractAnalysisProvider) {
					projectFactories.add(((AbstractAnalysisProvider) selectedElement).getProjectFactory());
				}
			}

			// create project for each folder
			StringTokenizer tokens = new StringTokenizer(directory, ","); //$NON-NLS-1$
			// Each directory token gets one project from each distinct factory of the selected
			// providers. For example, 2 directories and 3 factories give up to 6 resources. With
			// no provider selected, no project is created.
			resources = new ArrayList<IResource>(tokens.countTokens() * projectFactories.size());
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				// For a top-level analysis, each immediate subdirectory of each directory is excluded.
				if (isTopLevelAnalysis) {
					addSubDirectoriesToExcludedResources(token, excludedResources);
				}
				for (AbstractProjectFactory factory : projectFactories) {
					try {
						// If creating a project fails, the failure is logged and that project is
						// skipped, and the analysis goes on without it.
						resources.add(factory.createProject(token, new NullProgressMonitor()));
					} catch (CoreException e) {
						Log.severe("", e); //$NON-NLS-1$
					}
				}
			}

		} else {
			/* Use existing projects */
			IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
			resources = new ArrayList<IResource>(projects.length);
			for (int i = 0; i < projects.length; i++) {
				resources.add(projects[i]);
			}
		}

		// create history
		history = AnalysisHistoryFactory.instance().createAnalysisHistory(ANALYSIS_COMMAND);

		// set properties for history to store additional information
		Map<String, Object> propertyBag = history.getProviderPropertyHash();
		// These settings are stored in the history's provider property bag so they are available
		// to whatever reads the history.
		propertyBag.put("exportdirectory", getExportDirectory()); //$NON-NLS-1$
		propertyBag.put("reportdirectory", getReportDirectory()); //$NON-NLS-1$
		propertyBag.put("showIgnored", Boolean.valueOf(isShowIgnored())); //$NON-NLS-1$

		// recursively create history elements for all the selected rules.
		createHistoryElements(selectedElements);

		// Pass it all to the AnalysisProviderManager
		AnalysisProviderManager.getInstance().setIncludedResources(includedResources);
		AnalysisProviderManager.getInstance().setExcludedResources(excludedResources);
		AnalysisProviderManager.getInstance().synchronousAnalyze(history, resources, monitor);

		// export and report on all histories
		exportAll(monitor);
		reportAll(monitor);
	}

	/**
	 * Adds every direct subdirectory of the given directory, prefixed with the
	 * file separator, to the excluded resources
	 *
	 * @param directory
	 *            the directory whose subdirectories are excluded
	 * @param excludedResources
	 *            the collection receiving the excluded names
	 */
	private void addSubDirectoriesToExcludedResources(String directory, Collection<String> excludedResources) {
		File dir = new File(directory);
		if (dir.exists() && dir.isDirectory()) {
			// listFiles can return null on an I/O error even after the exists and isDirectory
			// checks pass.
			File[] members = dir.listFiles();
			for (File file : members) {
				if (file.isDirectory()) {
					StringBuilder excludedName = new StringBuilder();
					// Names are stored as File.separator followed by the folder name, for example
					// "/build" on Unix, and are not full paths.
					excludedName.append(File.separator);
					excludedName.append(file.getName());
					excludedResources.add(excludedName.toString());
				}
			}

		}
	}

	/**
	 * This returns one entry per line of the file, kept verbatim including blank lines. A null
	 * file name gives an empty list, not an error.
	 */
	private List<String> readResources(String fileName) throws IOException {

		List<String> resources = new ArrayList<String>(10);

		if (fileName != null) {
			BufferedReader inputStream = null;
			try {
				inputStream = new BufferedReader(new FileReader(fileName));

				String line;
				while ((line = inputStream.readLine()) != null) {
					resources.add(line);
				}
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		}

		return resources;

	}

	/**
	 * This builds the set of elements named in the rule file, decoded as UTF-8, plus their owner
	 * chains. It returns an empty set when no rule file is set. A read failure is logged, and
	 * whatever was collected before the failure is returned.
	 */
	private Set<AbstractAnalysisElement> importElements() {
		Set<AbstractAnalysisElement> selectedElements = new HashSet<AbstractAnalysisElement>(10);

		if (ruleFile == null) {
			return selectedElements;
		}

		BufferedReader br = null;
		InputStreamReader inputStreamReader = null;
		FileInputStream fileInputStream = null;

		try {
			// read contents of the rule file
			fileInputStream = new FileInputStream(ruleFile);
			inputStreamReader = new InputStreamReader(fileInputStream, CHARSET_NAME);
			br = new BufferedReader(inputStreamReader);

			// break into lines
			String id = br.readLine();
			while (id != null) {
				// Blank lines are skipped. Lines are taken exactly as read, with no trimming, so
				// surrounding whitespace becomes part of the id.
				if (id.length() > 0) {
					// locate variable marker in element id
					RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance();
					collator.setStrength(Collator.PRIMARY);
					// The marker is matched with a PRIMARY strength collator, so case and accent
					// differences in ".variable." still count as a match. The index returned is
					// used directly as a substring bound into the original id.
					StringSearch search = new StringSearch(".variable.", new StringCharacterIterator(id), collator); //$NON-NLS-1$
					int index = search.first();
					if (index != StringSearch.DONE) {
						// locate the variable value separator in element id
						RuleBasedCollator collator2 = (RuleBasedCollator) Collator.getInstance();
						collator2.setStrength(Collator.PRIMARY);
						// This takes the first comma in the whole id, not the first one after the
						// marker. A comma inside the rule id would therefore cut the variable name
						// at the wrong place.
						StringSearch search2 = new StringSearch(",", new StringCharacterIterator(id), collator2); //$NON-NLS-1$
						int commaIndex = search2.first();

						// extract individual parts of element id
						String ruleId = id.substring(0, index);
						// Rule file lines of the form "<ruleId>.variable.<name>,<value>" set a
						// parameter on an existing rule. For example, "r1.variable.max,10" gives
						// ruleId "r1", variable "max" and value "10". The line must contain a
						// comma after the marker, or the substring bounds are invalid.
						String variable = id.substring(index + ".variable.".length(), commaIndex); //$NON-NLS-1$
						String value = id.substring(commaIndex + 1);

						AbstractAnalysisRule rule = (AbstractAnalysisRule) AnalysisProviderManager.getInstance()
								.getAnalysisElement(ruleId);
						// A parameter line never adds anything to selectedElements; it only
						// changes the value on a rule found by id. Unknown rule ids or unknown
						// variable names are skipped silently.
						if (rule != null) {
							AnalysisParameter param = rule.getParameter(variable);
							if (param != null) {
								param.setValue(value);
							}
						}
					} else {
						// Every other non-empty line is treated as an element id and selected
						// along with all its owners. The lookup can return null, and null is then
						// added to the set, while selectParents ignores it.
						AbstractAnalysisElement element = AnalysisProviderManager.getInstance().getAnalysisElement(id);
						selectedElements.add(element);
						selectParents(element, selectedElements);
					}
				}

				id = br.readLine();
			}

		} catch (IOException e) {
			Log.severe("", e); //$NON-NLS-1$
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Log.severe("", e); //$NON-NLS-1$
				}
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					Log.severe("", e); //$NON-NLS-1$
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.severe("", e); //$NON-NLS-1$
				}
			}
		}

		return selectedElements;
	}

	/**
	 * This adds each ancestor up to the root, where getOwner returns null. Without these
	 * ancestors, createHistoryElements would never reach the selected leaf.
	 */
	private void selectParents(AbstractAnalysisElement element, Set<AbstractAnalysisElement> selectedElements) {
		if (element == null || selectedElements == null) {
			return;
		}

		// add all parents of element into selectedElements.
		AbstractAnalysisElement parent = element.getOwner();
		while (parent != null) {
			selectedElements.add(parent);
			parent = parent.getOwner();
		}
	}

	private void createHistoryElements(Set<AbstractAnalysisElement> selectedElements) {
		// top level just need to traverse the children of the provider manager
		createHistoryElements(selectedElements, null, AnalysisProviderManager.getInstance());
	}

	/**
	 * This walks the provider tree from the manager downward and only creates history elements for
	 * owned elements that are in the selected set. Because the walk only descends into selected
	 * nodes, a child is reached only if all of its owners were selected, which is why
	 * selectParents adds every ancestor.
	 */
	private void createHistoryElements(Set<AbstractAnalysisElement> selectedElements,
			AnalysisHistoryElement historyElement, AbstractAnalysisElement analysisElement) {
		// walk the owned elements of the analysis element
		Collection<AbstractAnalysisElement> ownedElements = analysisElement.getOwnedElements();
		for (AbstractAnalysisElement ownedElement : ownedElements) {
			// if this owned analysis element exists in the list of selected
			// elements, then create the history for it.
			if (selectedElements.contains(ownedElement)) {
				AnalysisHistoryElement ownedHistoryElement = new AnalysisHistoryElement(history, historyElement,
						ownedElement);

				// recurse down if we have children.
				if (ownedElement.getOwnedElements() != null) {
					createHistoryElements(selectedElements, ownedHistoryElement, ownedElement);
				}
			}
		}
	}

	/**
	 * Cooperates with exporter to export every history
	 *
	 * @param monitor
	 *            progress monitor for report generation
	 */
	private void exportAll(IProgressMonitor monitor) {
		// Export runs only when an export directory was given.
		if (exportDirectory != null) {
			AnalysisReportGenerator generator = new AnalysisReportGenerator(history);
			generator.generateReports(getProjectName(), exportDirectory, AnalysisReportGenerator.ReportType.XML,
					monitor);

			// History files go to a subfolder of exportDirectory named after the history id, next
			// to the XML report.
			String path = new StringBuilder(exportDirectory).append(File.separatorChar).append(history.getHistoryId())
					.toString();
			SAAnalysisHistoryExporter.getInstance().exportAllHistories(path);
		}
	}

	/**
	 * Cooperates with the analysis report (rsar) to report for every history
	 * created
	 *
	 * @param monitor
	 *            progress monitor for report generation
	 */
	private void reportAll(IProgressMonitor monitor) {
		// HTML reports are generated only when a report directory was given.
		if (reportDirectory != null) {
			AnalysisReportGenerator generator = new AnalysisReportGenerator(history);
			generator.generateReports(getProjectName(), reportDirectory, AnalysisReportGenerator.ReportType.HTML,
					monitor);

		}
	}

}
