package com.ibm.xtools.analysis.commandline.ant;

import java.util.Hashtable;

import com.ibm.rsaz.analysis.commandline.internal.commands.AnalyzeCommand;
import com.ibm.rsaz.analysis.commandline.internal.util.AnalysisHistoryWriter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Ant task that copies its attributes onto an AnalyzeCommand and runs it.
 */
public class AnalyzeTask extends Task {
	private static final String ERROR =
			"Project is null because this ANT task class was not loaded by the AntClassLoader"; //$NON-NLS-1$ 

	private String projects; // The project scope
	private String ruleFile; // The rule file
	private String exportDirectory; // The directory where the exported files are created
	private String includeFile; // The include file name
	private String excludeFile; // The exclude file name
	private boolean showIgnored = false; // Show ignored results
	private boolean verbose = false; // Write the Analysis History to the console

	/**
	 * Set verbose option (true: write the Analysis History to the console)
	 * 
	 * @param verbose
	 */
	public void setVerbose(String verbose) {
		// Matching is exact and case-sensitive: only "true" turns verbose on, while "TRUE", "yes"
		// or "on" leave it off. A null value throws NullPointerException.
		if (verbose.equals("true")) //$NON-NLS-1$
			this.verbose = true;
		else
			this.verbose = false;
	}

	/**
	 * Set the projects
	 * 
	 * @param projects
	 */
	public void setProjects(String projects) {
		this.projects = projects;
	}

	/**
	 * Set rule file name
	 * 
	 * @param ruleFile
	 */
	public void setRuleFile(String ruleFile) {
		this.ruleFile = ruleFile;
	}

	/**
	 * Set the export directory.
	 * 
	 * @param exportDirectory
	 */
	public void setExportDirectory(String exportDirectory) {
		this.exportDirectory = exportDirectory;
	}

	/**
	 * Set include file name
	 * 
	 * @param includeFile
	 */
	public void setIncludeFile(String includeFile) {
		this.includeFile = includeFile;
	}

	/**
	 * Set exclude file name
	 * 
	 * @param excludeFile
	 */
	public void setExcludeFile(String excludeFile) {
		this.excludeFile = excludeFile;
	}
	
	/**
	 * Whether ignored results are shown
	 * 
	 * @return boolean
	 */
	public boolean isShowIgnored() {
		return showIgnored;
	}

	/**
	 * Set whether ignored results are shown
	 * 
	 * @param showIgnored
	 */
	public void setShowIgnored(boolean showIgnored) {
		this.showIgnored = showIgnored;
	}

	/**
	 * Execute the ANT task
	 */
	public void execute() {
		IProgressMonitor progressMonitor = null;
		Project antProject = getProject();
		// getProject() returns null when the task was not set up by Ant's own loading, and
		// execute() cannot read project references without it, so it fails early.
		if (antProject == null) {
			throw new IllegalStateException(ERROR);
		}
		Hashtable<String, Object> references = antProject.getReferences();
		// Eclipse's Ant runner may register its progress monitor under this key; outside Eclipse
		// the key is absent, so the lookup yields null and a no-op monitor is used instead.
		progressMonitor = (IProgressMonitor) references.get("eclipse.progress.monitor"); //$NON-NLS-1$
		if (progressMonitor == null) {
			progressMonitor = new NullProgressMonitor();
		}

		// Run the AnalyzeCommand
		AnalyzeCommand ac = new AnalyzeCommand();
		// Unset attributes are passed through as null; the task itself checks none of them.
		ac.setProjectScope(projects);
		ac.setRuleFile(ruleFile);
		ac.setExportDirectory(exportDirectory);
		ac.setIncludeFile(includeFile);
		ac.setExcludeFile(excludeFile);
		ac.setShowIgnored(showIgnored);
		ac.run(progressMonitor);

		// Write the Analysis History to console (if verbose)
		AnalysisHistory history = ac.getHistory();
		// The command may yield no history, so writing is skipped on null even when verbose is
		// set.
		if (history != null && verbose) {
			AnalysisHistoryWriter ahw = new AnalysisHistoryWriter();
			ahw.writeHistory(System.out, history);
		}
	}

}
