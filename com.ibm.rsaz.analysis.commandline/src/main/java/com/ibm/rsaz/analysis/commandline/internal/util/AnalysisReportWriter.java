package com.ibm.rsaz.analysis.commandline.internal.util;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.birt.compatibility.ImageHandler;
import com.ibm.rsaz.analysis.birt.compatibility.ReportEditorCompatibility;
import com.ibm.rsaz.analysis.commandline.Activator;
import com.ibm.rsaz.analysis.commandline.Messages;
import com.ibm.rsaz.analysis.commandline.internal.commands.AnalyzeCommand;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.reporting.tabulatedmodel.TabulatedAnalysisProvider;
import com.ibm.xtools.analysis.reporting.AnalysisReport;
import com.ibm.xtools.analysis.reporting.ReportRegistry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.engine.api.impl.ReportEngineFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This class writes reports from an Analysis history.
 * 
 */
public class AnalysisReportWriter {

	private static final String TEMP_REPORT = ".tempReport"; //$NON-NLS-1$
	private static final String PLUGIN_PROP_CLASS = "class"; //$NON-NLS-1$
	private static final String PLUGIN_PROP_ID = "id"; //$NON-NLS-1$
	private static final String PLUGIN_PROP_LABEL = "label"; //$NON-NLS-1$
	private static final String PLUGIN_PROP_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String PLUGIN_PROP_PROVIDER = "provider"; //$NON-NLS-1$
	
	// Images
	private static final String IMAGE_OPEN = "images/open.gif"; //$NON-NLS-1$
	private static final String IMAGE_CLOSE = "images/close.gif"; //$NON-NLS-1$
	private static final String IMAGE_DOC = "images/doc.gif"; //$NON-NLS-1$
	private static final String IMAGE_LOGO = "images/rational_sa_logo.png"; //$NON-NLS-1$
	private static final String IMAGE_BG = "images/rational_bg.png"; //$NON-NLS-1$

	// HTML files
	private static final String HTML_TOP_FOLDER = "toplevel_html/"; //$NON-NLS-1$
	private static final String HTML_RPT_FOLDER = "report_html/"; //$NON-NLS-1$
	private static final String HTML_INDEX = "index.html"; //$NON-NLS-1$
	private static final String HTML_INDEX_TOP = "indexTop.html"; //$NON-NLS-1$
	private static final String HTML_TITLE = "title.html"; //$NON-NLS-1$
	private static final String HTML_MENU = "menu.html"; //$NON-NLS-1$
	private static final String HTML_STYLE = "rsaz_styles.css"; //$NON-NLS-1$

	// HTML TAGS
	private static final String HTML_REPORT_TAG = "<tr><td><img border=\"0\" src=\"../../images/doc.gif\"><a href=\"%reportFile%.html\" target=\"report\">%reportTitle%</a></td></tr>"; //$NON-NLS-1$
	private static final String HTML_REPORT_FILE_TAG = "%reportFile%"; //$NON-NLS-1$
	private static final String HTML_REPORT_HISTORY_ID = "%historyId%"; //$NON-NLS-1$
	private static final String HTML_REPORT_TITLE_TAG = "%reportTitle%"; //$NON-NLS-1$
	private static final String HTML_INSERT_REPORTS_TAG = "%insertReports%"; //$NON-NLS-1$
	private static final String HTML_TOP_MENU_PID = "%pid%"; //$NON-NLS-1$
	private static final String HTML_TOP_MENU_PROJECT_NAME = "%projectName%"; //$NON-NLS-1$
	private static final String HTML_TOP_MENU_SCAN_NAME = "%scanName%"; //$NON-NLS-1$
	private static final String HTML_TOP_MENU_INSERT_SCANS = "%insertScans%"; //$NON-NLS-1$
	
	private static final String HTML_SEPARATOR = "<tr><td><hr></td></tr>"; //$NON-NLS-1$
	
	private static final String ERROR1 = "Invalid analysis exporter:"; //$NON-NLS-1$
	
	private static final String RTF = ".rtf"; //$NON-NLS-1$
	private static final String PDF = ".pdf"; //$NON-NLS-1$
	private static final String HTML = ".html"; //$NON-NLS-1$
	private static final String IMAGES = "images"; //$NON-NLS-1$
	
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$
	
	private AnalysisHistory history;
	private AnalyzeCommand command;
	private StringBuffer reportTags;
	
	/**
	 * Initializes this object with the given values.
	 *  
	 * @param command the command in which this was called
	 * @param currentHistory the current analysis history
	 */
	public AnalysisReportWriter(AnalyzeCommand command, AnalysisHistory currentHistory) {
		// Both values are read on every report write: command gives the directories and project
		// name, history gives the id and the selected elements.
		this.command = command;
		this.history = currentHistory;
	}
	
	/**
	 * Invokes the report writing.
	 * Writes the top-level reports first, then the reports of each selected provider.
	 */
	public void writeReports() {

		// first write the top-level provider
		this.reportTags = new StringBuffer();
		// A null provider asks for the top-level reports only. They are written first so that
		// their menu tags come before the separator in reportTags.
		writeReport(null /* null=writeTopLevelOnly*/);
		
		// Separates the top-level entries from the provider entries in the report menu.
		reportTags.append(HTML_SEPARATOR);			
        
        // Copied into a HashSet, which drops duplicate elements but gives no defined order, so the
        // order of provider reports in the menu is unspecified.
        Set<AbstractAnalysisElement> selectedAnalysisElements = new HashSet<AbstractAnalysisElement>(history.getSelectAnalysisElements());
		for (AbstractAnalysisElement element : selectedAnalysisElements) {
			// element type 1 is an analysis provider
			if (element.getElementType() == 1) {
				AbstractAnalysisProvider provider = (AbstractAnalysisProvider)element;
				writeReport(provider);
			}
		}
	}
	
	/**
	 * Writes a report to file.
	 * @param provider the analysis provider
	 */
	private void writeReport(AbstractAnalysisProvider provider) {
		
		// With a null provider the registry is asked for the top-level reports.
		List<AnalysisReport> reporters = ReportRegistry.getDefault().getReports(provider);
		
		// first, create path
		StringBuffer sbPath = new StringBuffer(command.getReportDirectory()).append('/');
		// An empty project name leaves the project folder out, giving reportDir/historyId/ instead
		// of reportDir/project/historyId/.
		if(command.getProjectName().length() > 0) {
			sbPath.append(command.getProjectName()).append('/');
		}
		
		sbPath.append(history.getHistoryId()).append('/');
		String path = sbPath.toString();
		
		// This is the same root used as the first part of path.
		File f = new File(command.getReportDirectory());
		// Only the root report directory is created here; deeper folders are created by copyFile
		// before each write.
		f.mkdirs();
		
		for (AnalysisReport report : reporters) {
			if(report.getExportId() == null || report.getExportId().equals("")) { //$NON-NLS-1$
				// get report template
				generateReport(path, provider, report, null /*no export*/);
			}
			else {
				// get report export
				IAnalysisWriter export = getExport(provider, report.getExportId());
				if(export != null) {
					// get report template
					generateReport(path, provider, report, export);
				}
			}
		}
		
		// Runs once per writeReport call, so menu.html is rewritten each time from the tags
		// gathered so far. After the last provider it lists every report that was generated.
		copyReportIndexAndImages(path);
		sbPath = new StringBuffer(command.getReportDirectory()).append('/');
		// The top-level index is rebuilt on every call by scanning the report directory, so it
		// also lists scans from earlier runs.
		copyTopLevelIndexAndImages(sbPath.toString());
	}
	
	/**
	 * Copies the top-level index and images.
	 * 
	 * @param path the path
	 */
	private void copyTopLevelIndexAndImages(String path) {
		StringBuffer dstPath = new StringBuffer(path).append(IMAGE_LOGO);
		copyFile(IMAGE_LOGO, dstPath.toString());
		
		dstPath = new StringBuffer(path).append(IMAGE_BG);
		copyFile(IMAGE_BG, dstPath.toString());
		
		dstPath = new StringBuffer(path).append(IMAGE_OPEN);
		copyFile(IMAGE_OPEN, dstPath.toString());
		
		dstPath = new StringBuffer(path).append(IMAGE_CLOSE);
		copyFile(IMAGE_CLOSE, dstPath.toString());
		
		dstPath = new StringBuffer(path).append(IMAGE_DOC);
		copyFile(IMAGE_DOC, dstPath.toString());
		
		dstPath = new StringBuffer(path).append(HTML_INDEX);
		copyFile(HTML_TOP_FOLDER + HTML_INDEX, dstPath.toString());

		dstPath = new StringBuffer(path).append(HTML_TITLE);
		copyFile(HTML_TOP_FOLDER + HTML_TITLE, dstPath.toString());
		
		dstPath = new StringBuffer(path).append(HTML_STYLE);
		copyFile(HTML_TOP_FOLDER + HTML_STYLE, dstPath.toString());
		
		dstPath = new StringBuffer(path).append(HTML_MENU);
		this.copyTopMenuTemplate(path, dstPath.toString());
	}
	
	/**
	 * Copy project menu and all of the report indexes to the file specified.
	 *
	 * @param path the path to look at to get project names and report indexes
	 * @param dest path to destination of top menu file
	 */
	private void copyTopMenuTemplate(String path, String dest) {
		StringBuffer sb = new StringBuffer();		
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		try {
			// The template is resolved from the plugin bundle, not from the report directory.
			URL url = FileLocator.resolve(Activator.getImageUrl(HTML_TOP_FOLDER + HTML_MENU));
			inputStreamReader = new InputStreamReader(url.openStream());
			reader = new BufferedReader(inputStreamReader);
			
			String line = reader.readLine();
			while (line != null) {
				sb.append(line).append(AnalysisConstants.LINE_SEPARATOR);
				line = reader.readLine();
			}
			
			StringBuilder menuSB = new StringBuilder();
			File f = new File(path);
			File[] projectList = f.listFiles();
			// The loop index becomes the pid of a project. The project item and its scan items
			// must use the same value so that they stay paired in the menu.
			for( int iCtr=0; iCtr < projectList.length; ++iCtr ){
				if(projectList[iCtr].isDirectory()){
					File[] scanList = projectList[iCtr].listFiles();
					if(scanList.length > 0) {
						String projectItem = AnalysisCorePlugin.replace(Messages.top_menu_root, HTML_TOP_MENU_PROJECT_NAME, projectList[iCtr].getName());
						projectItem = AnalysisCorePlugin.replace(projectItem, HTML_TOP_MENU_PID, new StringBuilder().append(iCtr).toString());
						StringBuilder scanItems = new StringBuilder();
						// only scan directories whose name contains an underscore are listed
						for( int jCtr=scanList.length - 1; jCtr >= 0; --jCtr ) {
							if(scanList[jCtr].isDirectory() && scanList[jCtr].getName().indexOf('_') != -1) {
								String scanItem = AnalysisCorePlugin.replace(Messages.top_menu_scan, HTML_TOP_MENU_PROJECT_NAME, projectList[iCtr].getName());
								scanItem = AnalysisCorePlugin.replace(scanItem, HTML_TOP_MENU_PID, new StringBuilder().append(iCtr).toString());
								scanItem = AnalysisCorePlugin.replace(scanItem, HTML_TOP_MENU_SCAN_NAME, scanList[jCtr].getName());
								scanItems.append(scanItem);
							}
						}
						// A project with no matching scan directory is left out of the menu.
						if(scanItems.length() > 0) {
							projectItem = AnalysisCorePlugin.replace(projectItem, HTML_TOP_MENU_INSERT_SCANS, scanItems.toString());
							menuSB.append(projectItem);
						}
					}
				}
			}
			
			// replace tag in menu template
			String menu = AnalysisCorePlugin.replace(sb.toString(), HTML_INSERT_REPORTS_TAG, menuSB.toString());
			
			FileWriter fw = new FileWriter(dest);
			fw.write(menu);
			fw.close();
		} catch (IOException e) {
			// ignore
		}
		finally {
			if(inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} 
				catch (IOException ioe) {
					Log.severe("", ioe); //$NON-NLS-1$
				}
			}
			if(reader != null) {
				try {
					reader.close();
				} 
				catch (IOException ioe) {
					Log.severe("", ioe); //$NON-NLS-1$
				}
			}
		}
	}
	
	

	/**
	 * Copies the report index and images.
	 * 
	 * @param path the path
	 */
	private void copyReportIndexAndImages(String path) {
		StringBuffer dstPath = new StringBuffer(path).append(IMAGE_LOGO);
		copyFile(IMAGE_LOGO, dstPath.toString());

		dstPath = new StringBuffer(path).append(IMAGE_BG);
		copyFile(IMAGE_BG, dstPath.toString());

		dstPath = new StringBuffer(path).append(HTML_INDEX);
		copyFile(HTML_RPT_FOLDER + HTML_INDEX, dstPath.toString());

		dstPath = new StringBuffer(path).append(HTML_INDEX_TOP);
		copyFile(HTML_RPT_FOLDER + HTML_INDEX_TOP, dstPath.toString());

		dstPath = new StringBuffer(path).append(HTML_TITLE);
		copyFile(HTML_RPT_FOLDER + HTML_TITLE, dstPath.toString());

		dstPath = new StringBuffer(path).append(HTML_STYLE);
		copyFile(HTML_RPT_FOLDER + HTML_STYLE, dstPath.toString());

		dstPath = new StringBuffer(path).append(HTML_MENU);
		copyMenuTemplate(dstPath.toString());
	}
	
	/**
	 * Copy project and jump menu to the file specified.
	 *
	 * @param dest path to destination of menu file
	 */
	private void copyMenuTemplate(String dest) {
		StringBuffer sb = new StringBuffer();		
		BufferedReader reader = null;
		InputStreamReader inputStreamReader = null;
		FileWriter fw = null;
		try {
			URL url = FileLocator.resolve(Activator.getImageUrl(HTML_RPT_FOLDER + HTML_MENU));
			inputStreamReader = new InputStreamReader(url.openStream());
			reader = new BufferedReader(inputStreamReader);
			
			String line = reader.readLine();
			while (line != null) {
				sb.append(line).append(AnalysisConstants.LINE_SEPARATOR);
				line = reader.readLine();
			}
			
			// replace tag in menu template
			String menu = AnalysisCorePlugin.replace(sb.toString(), HTML_INSERT_REPORTS_TAG, reportTags.toString());
			menu = AnalysisCorePlugin.replace(menu, HTML_REPORT_HISTORY_ID, history.getHistoryId());
			
			fw = new FileWriter(dest);
			fw.write(menu);
		} catch (IOException e) {
			Log.severe("", e); //$NON-NLS-1$
		}
		finally {
			if(inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} 
				catch (IOException ioe) {
					Log.severe("", ioe); //$NON-NLS-1$
				}
			}
			if(reader != null) {
				try {
					reader.close();
				} 
				catch (IOException ioe) {
					Log.severe("", ioe); //$NON-NLS-1$
				}
			}
			if(fw != null) {
				try {
					fw.close();
				} 
				catch (IOException ioe) {
					Log.severe("", ioe); //$NON-NLS-1$
				}
			}
		}	
	}
	
	/**
	 * Copies a file from one location to another
	 * 
	 * @param src the source file
	 * @param dest the destination
	 */
	private void copyFile(String src, String dest) {
		File f = new File(dest);
		// Creates parent folders such as images/ so that the output stream can be opened.
		f.getParentFile().mkdirs();
		
		InputStream is = null;
		FileOutputStream os = null;
		try {
			URL url = FileLocator.resolve(Activator.getImageUrl(src));
			is = url.openStream();
			os = new FileOutputStream(dest);
			
			// Copies in 32 KiB chunks. read returns -1 at end of stream, which ends the loop; a
			// read of 0 bytes writes nothing.
			byte[] b = new byte[32*1024];
			int count = is.read(b);
			while(count >= 0){
				os.write(b, 0, count);
				count = is.read(b);				
			}
		
		} catch(IOException e){
			Log.severe("", e); //$NON-NLS-1$
		}
		finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.severe("", e); //$NON-NLS-1$
				}
			}
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Log.severe("", e); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Generates a report.
	 * 
	 * @param path The destination path.
	 * @param export The export to use if applicable
	 */
	private void generateReport(String path, AbstractAnalysisProvider provider, AnalysisReport report, IAnalysisWriter export) {
		
		BufferedWriter bWriter = null;
		Map<Object,Object> contextMap = new HashMap<Object,Object>(2);
		FileInputStream fis = null;
		// An exported report is written by the exporter to a temporary file in the plugin state
		// location. That file is then handed to BIRT as a stream through the context map.
		if(report.getExportId() != null && !report.getExportId().equals("")) { //$NON-NLS-1$
			StringBuilder location = new StringBuilder(AnalysisCorePlugin.getDefault().getStateLocation().toOSString());
			location.append(File.separator).append(TEMP_REPORT);
			File theFile = new File(location.toString());
			try {
				// Removes the output of any earlier report so that the file holds only this
				// export.
				if(theFile.exists()) {
					theFile.delete();
				}
				bWriter = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(theFile), ENCODING));
				export.export(new NullProgressMonitor(), bWriter, this.history, provider, report.getLabel());
				fis = new FileInputStream(theFile);
				ReportEditorCompatibility.addStreamToContextMap(contextMap, fis);
				ReportEditorCompatibility.setEncodingOnContextMap(contextMap, ENCODING);
			} catch (IOException e) {
				Log.severe("", e); //$NON-NLS-1$
			}
			finally {
				// The writer is closed here, before the engine runs, so all exported data is
				// flushed to the file that fis reads.
				if(bWriter != null) {
					try {
						bWriter.close();
					} catch (IOException e) {
						Log.severe("", e); //$NON-NLS-1$
					}
				}
			}
		} else {
			// Need to pass in any critical data on to the report
			TabulatedAnalysisProvider tabProvider = new TabulatedAnalysisProvider(history, provider);
			contextMap.put("tabProvider", tabProvider); //$NON-NLS-1$
			
			// Pass the title of the report
			contextMap.put("title", report.getLabel()); //$NON-NLS-1$
			
			Map<String,String> stringMap = new HashMap<String,String>(2);
			stringMap.put("noResults", com.ibm.xtools.analysis.reporting.Messages.no_results); //$NON-NLS-1$
			contextMap.put("stringMap", stringMap); //$NON-NLS-1$
		}
		IReportEngine engine = null;
		try {
			// Start the BIRT platform
			Platform.startup(new PlatformConfig());

			// Create the report engine and open the design
			IReportEngineFactory factory = (ReportEngineFactory) Platform
					.createFactoryObject("org.eclipse.birt.report.engine.ReportEngineFactory"); //$NON-NLS-1$

			EngineConfig config = new EngineConfig();
			StringBuilder sb = new StringBuilder(path).append('/').append(report.getBaseReportFile());
			
			String imageDirectory = null;
			if(provider != null){
				// Provider reports get an image folder prefixed with the current time, for example
				// 1700000000000images. This keeps each provider's images apart; top-level reports
				// use plain images.
				imageDirectory = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(IMAGES).toString();
			}
			else {
				imageDirectory = IMAGES;
			}
			// report type 0 = HTML, 1 = PDF, 2 = RTF
			if (report.getReportType() == 0) {
				sb.append(HTML);
				ReportEditorCompatibility
						.prepareEmitter(config,
								new ImageHandler(sb.toString(), imageDirectory));
				
			}
			
			// The engine is created per report and destroyed after the run.
			engine = factory.createReportEngine(config);
			// Open a report design
			engine.changeLogLevel(Level.OFF);
			IReportRunnable reportRunnable = engine.openReportDesign(report.getReportTemplateStream());

			IRunAndRenderTask task = engine.createRunAndRenderTask(reportRunnable);
			
			ReportEditorCompatibility.populateContext(contextMap, IMAGES);
			
			task.setAppContext(contextMap);
			if (report.getReportType() == 0) {
				task.setRenderOption(ReportEditorCompatibility
						.createRenderOptionsForCommandLine(sb, imageDirectory));
			} else if (report.getReportType() == 1) {
				sb.append(PDF);
				task.setRenderOption(ReportEditorCompatibility.createRenderOptions(sb));
			} else if (report.getReportType() == 2) {
				sb.append(RTF);
				HTMLRenderOption options = new HTMLRenderOption();
			
				// RTF output is rendered through the fo output format into a file named with the
				// .rtf extension.
				options.setOutputFormat("fo"); //$NON-NLS-1$
		        options.setOutputFileName(sb.toString());
		
				task.setRenderOption(options);
			}
			// Run the report and dispose the engine.
			task.run();
			engine.destroy();
			// Reached only when the run succeeds, so a report that throws an engine exception gets
			// no menu entry. The tag links to the generated file with its report type extension.
			String tag = AnalysisCorePlugin.replace(HTML_REPORT_TAG, HTML_REPORT_FILE_TAG + HTML, sb.substring(path.length() + 1));
			tag = AnalysisCorePlugin.replace(tag, HTML_REPORT_TITLE_TAG, report.getLabel());
			reportTags.append(tag).append(AnalysisConstants.LINE_SEPARATOR);
		} catch (EngineException e) {
			Log.severe("", e); //$NON-NLS-1$
			// The engine must be destroyed on failure too, because the normal destroy call is
			// skipped.
			if (engine != null) {
				engine.destroy();
			}
		} catch (BirtException birt) {
			Log.severe("", birt); //$NON-NLS-1$
			if (engine != null) {
				engine.destroy();
			}
		}
		finally {
			// Closes the exported stream whether or not the run succeeded.
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.severe("", e); //$NON-NLS-1$
				}
			}
		}		
	}
	
	/**
	 * Gets an export that matches the specified export Id.
	 *
	 * @param provider the provider or null if top-level provider
	 * @param exportId the export ID
	 * @return export writer that matches the ID, null if no such writer exists
	 */
	private IAnalysisWriter getExport(AbstractAnalysisProvider provider, String exportId)
	{
		IAnalysisWriter writer = null;

		// get the exporters for the plugin
		IExtensionRegistry registry = org.eclipse.core.runtime.Platform.getExtensionRegistry();
		IExtensionPoint ep = registry
				.getExtensionPoint("com.ibm.rsaz.analysis.core.analysisExport"); //$NON-NLS-1$
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elements = extensions[i]
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				String providerId = elements[j].getAttribute(PLUGIN_PROP_PROVIDER);
				String id = elements[j].getAttribute(PLUGIN_PROP_ID);
				// A top-level match needs the exact id and an empty or missing provider attribute.
				// A provider match compares both the export id and the provider id with Collator
				// equality.
				if ((id.equals(exportId) && provider == null && (providerId == null || providerId.length()==0))
						|| (provider != null &&
							(Collator.getInstance().equals(id, exportId)
							&& Collator.getInstance().equals(provider.getId(), providerId)))) {
					String label = elements[j].getAttribute(PLUGIN_PROP_LABEL);
					try {
						// The first matching extension that loads is returned. If creating it
						// throws, the error is logged and the search goes on to the next elements.
						writer = (IAnalysisWriter) elements[j]
								.createExecutableExtension(PLUGIN_PROP_CLASS);
						writer.setId(id);
						writer.setDescription(elements[j]
								.getAttribute(PLUGIN_PROP_DESCRIPTION));
						writer.setLabel(label);
						return writer;
					} catch (CoreException e) {
						e.printStackTrace();
						StringBuffer sb = new StringBuffer(ERROR1).append(label);
						Log.severe(sb.toString(), e);
					}
				}
			}
		}

		// Null when no extension matches or none could be created; writeReport then skips that
		// report.
		return writer;
	}
}
