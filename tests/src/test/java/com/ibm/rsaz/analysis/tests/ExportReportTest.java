/*
 * Builds a folder holding two C files and one Java file, selects both the C/C++ and the Java code
 * review providers, and runs the analyzer with one output option pointing at "out". The tests then
 * inspect what was written. read() runs each XML file through a DOM parser before returning its
 * text, so malformed XML fails with a parse exception rather than a string mismatch. One test
 * checks the exporters' XML and the history folder; the other checks the HTML report's index, menu
 * links, resources page and C/C++ results page.
 */
package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

/** -exportdirectory (XML of the exporters and the history) and -reportdirectory (BIRT HTML), on a C and a Java file. */
class ExportReportTest {

	private static final String CPP = "com.ibm.rsaz.analysis.codereview.cpp.";

	private static Path runOn(String option) throws Exception {
		Path dir = Analyze.newDir();
		Files.createDirectories(dir.resolve("src"));
		Files.copy(Path.of("src/test/resources/export/a.c"), dir.resolve("src/a.c"));
		// a file without results whose name holds an '&'
		Files.copy(Path.of("src/test/resources/export/R&D.c"), dir.resolve("src/R&D.c"));
		Files.copy(Path.of("src/test/resources/ant/antsample/A.java"), dir.resolve("src/A.java"));
		// The rule file holds the two provider ids, one per line. The export test expects rules of
		// both languages from them: warning images from the C/C++ rules and severe images from the
		// Java rules.
		Files.writeString(dir.resolve("rules.txt"), CPP + "CodeReviewProvider\ncom.ibm.rsaz.analysis.codereview.java.CodeReviewProvider\n");
		// The option is followed by the relative value "out", which lands in the run folder and is
		// returned.
		Analyze r = Analyze.runIn(dir, "-rulefile", "rules.txt", "-directory", dir.resolve("src").toString(), option, "out");
		assertEquals(0, r.exitCode(), r.output());
		return dir.resolve("out");
	}

	private static String read(Path file) throws Exception {
		// The parsed document is thrown away; the call matters only because it throws on malformed
		// XML.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
		return Files.readString(file);
	}

	@Test
	void exportWritesRulesResultsResourcesAndHistory() throws Exception {
		Path out = runOn("-exportdirectory");
		// The shared prefix of the command line's own export file names.
		String x = "com.ibm.rsaz.analysis.commandline.internal.reporting.";
		String rules = read(out.resolve(x + "ExportRuleData.xml"));
		// each rule names the core's image for its severity: 1 (C/C++ rules) warning, 2 (Java rules) severe
		assertTrue(rules.contains("<rule name=\"Arguments: Printf argument missing\" severityImage=\"") && !rules.contains("severityImage=\"\"")
				&& rules.contains("icons/rulewarn_sm_obj.gif") && rules.contains("icons/rulesevere_sm_obj.gif"), rules);
		String scanned = read(out.resolve(x + "ExportScannedResource.xml"));
		assertTrue(scanned.contains("<RESOURCE path=\"src" + File.separator + "a.c\"/>")
				&& scanned.contains("<RESOURCE path=\"src" + File.separator + "A.java\"/>")
				&& scanned.contains("<RESOURCE path=\"src" + File.separator + "R&amp;D.c\"/>"), scanned);
		String results = read(out.resolve(CPP + "internal.export.ExportAllRuleData.xml"));
		// the project is src_cpp, or src_cppN where the test workspace holds a project of an earlier run
		assertTrue(results.contains("<result fileId=\"1\" line=\"6\" />") && results.matches("(?s).*<file id=\"1\" name=\"/src_cpp\\d*/src/a.c\"/>.*"), results);
		try (Stream<Path> s = Files.list(out)) {
			// The first subdirectory of out is taken as the history folder, whose XML file carries
			// the folder's own name.
			Path history = s.filter(Files::isDirectory).findFirst().orElseThrow();
			String h = read(history.resolve(history.getFileName() + ".xml"));
			assertTrue(h.contains("RuleArgumentPrintfArgumentMissing") && h.contains("line=\"6\""), h);
		}
		// every XML file written parses
		try (Stream<Path> s = Files.walk(out)) {
			for (Path xml : s.filter(p -> p.toString().endsWith(".xml")).toList()) {
				read(xml);
			}
		}
	}

	@Test
	void reportWritesIndexAndProviderPage() throws Exception {
		Path out = runOn("-reportdirectory");
		assertTrue(Files.exists(out.resolve("index.html")));
		try (Stream<Path> s = Files.list(out)) {
			// The report's scan folder is found by its "AnalysisCommand_" prefix; the first match
			// is used.
			Path scan = s.filter(p -> p.getFileName().toString().startsWith("AnalysisCommand_")).findFirst().orElseThrow();
			String menu = Files.readString(scan.resolve("menu.html"));
			assertTrue(menu.contains("cppResults.html"), menu);
			// each report of the menu links to a written file
			Matcher link = Pattern.compile("href=\"([^\"]+)\" target=\"report\"").matcher(menu);
			while (link.find()) {
				// Each href is resolved against the scan folder, the folder that holds menu.html.
				assertTrue(Files.exists(scan.resolve(link.group(1))), link.group(1));
			}
			String resources = Files.readString(scan.resolve("scannedResources.html"));
			// As in the XML, the '&' of R&D.c must appear escaped as "&amp;".
			assertTrue(resources.contains("R&amp;D.c"), resources);
			String page = Files.readString(scan.resolve("cppResults.html"));
			assertTrue(page.contains("Arguments: Printf argument missing") && page.contains("a.c"), page);
		}
	}
}
