/*
 * Parses command-line arguments into analysis options, checks the rule file, then configures and
 * runs an AnalyzeCommand and prints the report URL. Named options go into locals that are handed
 * to the command through setters. The C++ options (javacp, bindirectory, cppheaders, cppmacros, I,
 * D, U and u) go into CommandLineArgumentUtil's store instead. Before the run, loadExtraModules
 * reads Tomcat's server.xml and the local host name to fill the host and port fields that the
 * printed URL uses. All console output goes through one UTF-8 stream shared by the class.
 */
package com.ibm.rsaz.analysis.commandline.internal.applications;

import com.ibm.rsar.analysis.core.reporting.generator.AnalysisReportGenerator;
import com.ibm.rsaz.analysis.commandline.Messages;
import com.ibm.rsaz.analysis.commandline.core.util.CommandLineArgumentUtil;
import com.ibm.rsaz.analysis.commandline.internal.commands.AnalyzeCommand;
import com.ibm.rsaz.analysis.compatability.AnalyzeApplizationBase;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Command line application that parses the command line arguments and
 * starts the analysis based on them.
 */
@SuppressWarnings("restriction")
public class AnalyzeApplication extends AnalyzeApplizationBase {
    /**
     * The key is the argument with its first character removed, and named options are matched
     * without regard to case.
     */
    private static final String COMMAND_START = "-";
    /**
     * This alternative prefix is accepted only for the attached I, D and U forms and the bare u
     * flag.
     */
    private static final String VISUAL_STUDIO_COMMAND_START = "/";

    private static final String PROJECT_NAME = "projectname";
    private static final String PROJECTS_ARG = "projects";
    private static final String DIRECTORY_ARG = "directory";
    private static final String INCLUDE_FILE_ARG = "includefile";
    private static final String EXCLUDE_FILE_ARG = "excludefile";
    private static final String RULE_FILE_ARG = "rulefile";

    private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

    /**
     * The stream is static, so all instances share it. Autoflush is on, so each println reaches
     * the console at once, and verbose history output is written here too.
     */
    private static PrintStream out = null;
    static {
        try {
            out = new PrintStream(System.out, true, ENCODING);
        }
        catch (UnsupportedEncodingException e) {
            out = System.out;
        }
    }

    private static final String VERBOSE_ARG = "verbose";

    /**
     * Parses all arguments in one pass, then runs the analysis only if a rule file was named and
     * exists. Otherwise it prints and logs an error and returns normally without running anything.
     */
    public void startImpl(String[] stringArgs) throws Exception {
        boolean verbose = false;
        boolean showIgnored = false;
        String projects = null;
        String directory = null;
        String includeFile = null;
        String excludeFile = null;
        String ruleFile = null;
        String exportDirectory = null;
        String reportDirectory = null;
        String projectName = null;
        boolean noRecursion = false;


        for (int i = 0; i < stringArgs.length; ++i) {
            boolean consumedNext = false;
            // For "-rulefile" the key is "rulefile", while a one-character argument such as "-" or
            // "/" gives an empty key that matches no option.
            String key = stringArgs[i].length() > 1 ? stringArgs[i].substring(1) : "";

            if (stringArgs[i].startsWith(COMMAND_START)) {
                // The value is the next argument, or null when the option comes last. Options that
                // take a value set consumedNext so that value is skipped: "-projects p1 -verbose"
                // stores "p1" and resumes at "-verbose".
                String value = i + 1 < stringArgs.length ? stringArgs[i + 1] : null;

                if (VERBOSE_ARG.equalsIgnoreCase(key)) {
                    verbose = true;
                }
                else if (PROJECTS_ARG.equalsIgnoreCase(key)) {
                    projects = value;
                    consumedNext = true;
                }  else if (INCLUDE_FILE_ARG.equalsIgnoreCase(key)) {
                    includeFile = value;
                    consumedNext = true;
                }  else if (EXCLUDE_FILE_ARG.equalsIgnoreCase(key)) {
                    excludeFile = value;
                    consumedNext = true;
                } else if (DIRECTORY_ARG.equalsIgnoreCase(key)) {
                    directory = value;
                    consumedNext = true;
                }
                else if (RULE_FILE_ARG.equalsIgnoreCase(key)) {
                    ruleFile = value;
                    consumedNext = true;
                }
                else if ("exportdirectory".equalsIgnoreCase(key)) {
                    exportDirectory = value;
                    consumedNext = true;
                }
                else if ("reportdirectory".equalsIgnoreCase(key)) {
                    reportDirectory = value;
                    consumedNext = true;
                }
                else if (PROJECT_NAME.equalsIgnoreCase(key)) {
                    projectName = value;
                    consumedNext = true;
                } //C++ related options
                else if ("javacp".equalsIgnoreCase(key)) {
                    CommandLineArgumentUtil.setArgument("javacp", value);
                    consumedNext = true;
                }
                else if ("bindirectory".equalsIgnoreCase(key)) {
                    CommandLineArgumentUtil.setArgument("bindirectory", value);
                    consumedNext = true;
                }
                else if ("cppheaders".equalsIgnoreCase(key)) {
                    CommandLineArgumentUtil.setArgument("cppheaders", value);
                    consumedNext = true;
                }
                else if ("cppmacros".equalsIgnoreCase(key)) {
                    CommandLineArgumentUtil.setArgument("cppmacros", value);
                    consumedNext = true;
                }
                else if(key.startsWith("I") && key.length() > 1) {
                    value = key.substring(1);
                    CommandLineArgumentUtil.setArgumentWithMultipleValues("I", value);
                }
                else if(key.startsWith("D") && key.length() > 1) {
                    value = key.substring(1);
                    CommandLineArgumentUtil.setArgumentWithMultipleValues("D", value);
                }
                else if(key.startsWith("U") && key.length() > 1) {
                    value = key.substring(1);
                    CommandLineArgumentUtil.setArgumentWithMultipleValues("U", value);
                }
                else if ("norecursion".equalsIgnoreCase(key)) {
                    noRecursion = true;
                }
                else {
                    UTF8EncodedSysOut(NLS.bind(Messages.invalid_option, key));
                }
            }
            else if(stringArgs[i].startsWith(VISUAL_STUDIO_COMMAND_START)) {
                // For "/Ifoo" the key is "Ifoo" and the value is "foo". A one-character key
                // carries no value, so "u" is the only short key accepted, and "/I" alone is
                // reported as invalid.
                if(key.length() > 1) {
                    String value = key.substring(1);
                    if(key.startsWith("I")) {
                        CommandLineArgumentUtil.setArgumentWithMultipleValues("I", value);
                    }
                    else if(key.startsWith("D")) {
                        CommandLineArgumentUtil.setArgumentWithMultipleValues("D", value);
                    }
                    else if(key.startsWith("U")) {
                        CommandLineArgumentUtil.setArgumentWithMultipleValues("U", value);
                    }
                    else {
                        UTF8EncodedSysOut(NLS.bind(Messages.invalid_option, key));
                    }
                }
                else if("u".equals(key)) {
                    CommandLineArgumentUtil.setArgument("u", "true"); //$NON-NLS-1$
                }
                else {
                    UTF8EncodedSysOut(NLS.bind(Messages.invalid_option, key));
                }
            }
            else {
                // Arguments with neither prefix are reported and skipped, since no positional
                // arguments are accepted.
                UTF8EncodedSysOut(NLS.bind(Messages.invalid_option, key));
            }

            // Skipping here after the value was read keeps the value from being parsed as an
            // option of its own.
            if (consumedNext) {
                ++i;
            }
        }

        // With no rule file or a missing one, nothing is analysed and no URL is printed.
        if(ruleFile == null) {
            UTF8EncodedSysOut(Messages.rule_file_not_specified_error);
            Log.severe(Messages.rule_file_not_specified_error);
        }
        else
        if(! new File(ruleFile).exists()) {
            @SuppressWarnings("nls")
            String errorMsg = NLS.bind(Messages.rule_file_missing_error, ruleFile);
            UTF8EncodedSysOut(errorMsg);
            Log.severe(errorMsg);
        }
        else {
            // This runs before the command so that host and port are set by the time the report
            // URL is printed below.
            loadExtraModules();

            AnalyzeCommand command = new AnalyzeCommand();
            command.setProjectScope(projects);
            command.setDirectory(directory);
            command.setIncludeFile(includeFile);
            command.setExcludeFile(excludeFile);
            command.setRuleFile(ruleFile);
            command.setExportDirectory(exportDirectory);
            command.setReportDirectory(reportDirectory);
            command.setShowIgnored(showIgnored);
            command.setProjectName(projectName);
            // The norecursion flag is what selects top-level-only analysis.
            command.setTopLevelAnalysis(noRecursion);
            // NullProgressMonitor means no progress is reported during the run.
            command.run(new NullProgressMonitor());
            AnalysisHistory history = command.getHistory();
            // If the command produced no history, neither the URL nor the verbose report is
            // printed.
            if (history != null) {
                // With a non-empty project name, the project message gets host, port, name and
                // history id in that order. Otherwise it gets only host, port and id.
                if (command.getProjectName().length() > 0) {
                    UTF8EncodedSysOut(NLS.bind(Messages.report_url_project, new Object[] { host, port, command.getProjectName(), history.getHistoryId() }));
                }
                else {
                    UTF8EncodedSysOut(NLS.bind(Messages.report_url, new Object[] { host, port, history.getHistoryId() }));
                }

                if (verbose) {
                    AnalysisReportGenerator generator = new AnalysisReportGenerator(history);
                    // The history is written to the same UTF-8 stream, and the returned count is
                    // appended directly to the message text.
                    int count = generator.writeHistory(out);
                    UTF8EncodedSysOut(Messages.result_count_assignment + count);
                }
            }
        }
    }

    /**
     * This method searches for the server.xml file for Tomcat and determines what
     * port the server is running on. It's used when echoing the URL for the report.
     */
    @SuppressWarnings("nls")
    public void loadTomcatSettings() {
        // The relative path is resolved against the working directory. Only if that file is absent
        // is CATALINA_HOME tried.
        FileReader fr = null;
        try {
            //Attempt to read from the relative path.
            fr = new FileReader(RELATIVE_SERVER_CFG);
        }
        catch (FileNotFoundException e) {
            //We'll now attempt to read from the path found in the CATALINA_HOME environment variable
            StringBuffer sb = null;
            try {
                // If CATALINA_HOME is "/opt/tomcat", the path read is
                // "/opt/tomcat/conf/server.xml". If the variable is unset or the file is missing,
                // the error is logged, fr stays null and port keeps its default.
                String temp = System.getenv(CATALINA_HOME);
                if (temp != null) {
                    sb = new StringBuffer(temp);
                    sb.append(CATALINA_SERVER_CFG);
                    fr = new FileReader(sb.toString());
                }
                else {
                    Log.severe(Messages.catalina_configuration_error2);
                }
            }
            catch (FileNotFoundException e1) {
                Log.severe(Messages.catalina_configuration_error2, e1);
            }
        }

        if (fr != null) {
            try {
                InputSource inSource = new InputSource(fr);

                DocumentBuilderFactory docBuilder = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities from the configuration file
                docBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // XInclude processing is also turned off, so include directives in the file are
                // not followed.
                docBuilder.setXIncludeAware(false);
                DocumentBuilder parser = docBuilder.newDocumentBuilder();
                Document doc = parser.parse(inSource);

                // Only direct children of the root named Service, and their direct Connector
                // children, are inspected. Nested or differently named elements are ignored.
                Element element = doc.getDocumentElement();
                NodeList entryList = element.getChildNodes();

                for (int iCtr = 0; iCtr < entryList.getLength(); iCtr++) {
                    Node entry = entryList.item(iCtr);
                    if ("Service".equals(entry.getNodeName())) {
                        NodeList childNodes = entry.getChildNodes();
                        for (int jCtr = 0; jCtr < childNodes.getLength(); jCtr++) {
                            Node child = childNodes.item(jCtr);
                            if ("Connector".equals(child.getNodeName())) {
                                NamedNodeMap map = child.getAttributes();
                                Node protocolNode = map.getNamedItem("protocol");
                                if (protocolNode != null) {
                                    String protocol = protocolNode.getNodeValue();
                                    // The protocol must equal "HTTP/1.1" exactly, and connectors
                                    // without a protocol attribute are skipped. If several
                                    // connectors match, the last one in document order sets port.
                                    if ("HTTP/1.1".equals(protocol)) {
                                        Node portNode = map.getNamedItem("port");
                                        if (portNode != null) {
                                            port = portNode.getNodeValue();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (SAXException e) {
                // Read and parse errors are logged and not rethrown, so startImpl continues with
                // port left at its default.
                Log.severe(Messages.catalina_configuration_error2, e);
            }
            catch (IOException e) {
                Log.severe(Messages.catalina_configuration_error2, e);
            }
            catch (ParserConfigurationException e) {
                Log.severe(Messages.catalina_configuration_error2, e);
            }
            finally {
                // The reader is closed whether parsing succeeded or not. It is non-null here
                // because of the enclosing check.
                try {
                    fr.close();
                }
                catch (IOException e) {
                    Log.severe(Messages.catalina_configuration_error2, e);
                }
            }
        }

        // The host lookup runs even when no configuration file was read. If the lookup fails, host
        // stays "localhost".
        try {
            InetAddress netAddr = InetAddress.getLocalHost();
            host = netAddr.getHostName();
        }
        catch (UnknownHostException e1) {
            Log.severe(Messages.catalina_configuration_error1, e1);
        }
    }

    /**
     * Called when Eclipse shuts down.
     */
    public void stop() {
    }

    /**
     * Prints the given string to stdout using the UTF-8 encoded stream.
     *
     * @param str the text to print
     */
    @SuppressWarnings("nls")
    private void UTF8EncodedSysOut(String str) {
        out.println(str);
    }

    /**
     * Called once per startImpl, just before the command is built. An override that does not call
     * loadTomcatSettings leaves host and port at their defaults.
     */
    protected void loadExtraModules() {
        loadTomcatSettings();
    }

    private static final String CATALINA_HOME = "CATALINA_HOME";
    /**
     * This is appended directly to CATALINA_HOME, so the variable should not end with a separator.
     */
    private static final String CATALINA_SERVER_CFG = "/conf/server.xml";
    private static final String RELATIVE_SERVER_CFG = "./tomcat/conf/server.xml";

    /**
     * These defaults appear in the report URL when server.xml cannot be read or has no matching
     * HTTP/1.1 connector. They are kept as strings because they are only bound into message text.
     */
    private String port = "9090"; //$NON-NLS-1$
    private String host = "localhost"; //$NON-NLS-1$
}
