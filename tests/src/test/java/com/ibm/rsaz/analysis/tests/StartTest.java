/*
 * Starts the analyze launcher through Analyze with various arguments and checks its printed output
 * and exit code. A missing or absent rule file stops the run before any report URL is printed. An
 * unknown option is reported, but the run still finishes. The report URL's port follows a tomcat
 * server.xml in the working directory. The Ant runner application starts, and the test-only
 * applications cannot be found in the runtime.
 */
package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void noRuleFileIsReported() throws Exception {
		Analyze r = Analyze.run("-verbose");
		assertTrue(r.output().contains("No rule file was specified."), r.output());
		assertFalse(r.output().contains("Report URL"), r.output());
	}

	@Test
	void missingRuleFileIsReported() throws Exception {
		Analyze r = Analyze.run("-rulefile", "missing.rules");
		assertTrue(r.output().contains("The rule file missing.rules does not exist."), r.output());
		assertFalse(r.output().contains("Report URL"), r.output());
	}

	@Test
	void invalidOptionIsReportedAndTheRunCompletes() throws Exception {
		Path dir = Analyze.newDir();
		// An empty rule file is enough for the run to reach the report step and print its URL.
		Files.writeString(dir.resolve("rules.txt"), "");
		Analyze r = Analyze.runIn(dir, "-bogus", "-rulefile", "rules.txt");
		assertEquals(0, r.exitCode(), r.output());
		assertTrue(r.output().contains("Invalid option: bogus"), r.output());
		// Without a tomcat/conf/server.xml in the run's directory, the URL carries port 9090; the
		// two numbers after AnalysisCommand_ are matched only as digits.
		assertTrue(r.output().matches("(?s).*Report URL: http://[^:]+:9090/rsar/reports/AnalysisCommand_\\d+_\\d+/index.html.*"),
				r.output());
	}

	@Test
	void reportUrlTakesTheTomcatPort() throws Exception {
		Path dir = Analyze.newDir();
		Files.writeString(dir.resolve("rules.txt"), "");
		Files.createDirectories(dir.resolve("tomcat/conf"));
		// The connector's port 8181 replaces 9090, and -projectname puts demo as a path segment
		// before the AnalysisCommand_ folder.
		Files.writeString(dir.resolve("tomcat/conf/server.xml"), "<Server><Service name=\"Catalina\">"
				+ "<Connector protocol=\"HTTP/1.1\" port=\"8181\"/></Service></Server>");
		Analyze r = Analyze.runIn(dir, "-rulefile", "rules.txt", "-projectname", "demo");
		assertTrue(r.output().contains(":8181/rsar/reports/demo/AnalysisCommand_"), r.output());
	}

	@Test
	void antRunnerStarts() throws Exception {
		Analyze r = Analyze.run("-application", "org.eclipse.ant.core.antRunner", "-version");
		assertEquals(0, r.exitCode(), r.output());
		assertTrue(r.output().contains("Apache Ant(TM) version 1.10.15"), r.output());
	}

	/** The runtime of ./analyze and ./workbench holds no test-only bundle (tests/quickfix, tests/workbench). */
	@Test
	void testApplicationsAreNotInTheRuntime() throws Exception {
		for (String app : new String[] { QuickFixTest.APP, "com.ibm.rsaz.analysis.tests.workbench.WorkbenchCheck" }) {
			Analyze r = Analyze.run("-application", app);
			assertTrue(r.output().contains("Application \"" + app + "\" could not be found"), r.output());
		}
	}
}
