/*
 * Launches the workbench script with the test-only WorkbenchCheck application in a fresh directory
 * and waits up to four minutes. It then reads the captured output file and checks that every named
 * check printed ok, that no logged !MESSAGE line names com.ibm.rsaz, and that the process ended by
 * itself with exit code 0.
 */
package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The workbench (../workbench, under Xvfb) starts with the plug-ins; the test-only application WorkbenchCheck
 * (tests/workbench) runs it and checks the contributions and the rules of the workbench classes.
 */
class WorkbenchTest {

	static final String RULE = "com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.conditional.RuleConditionalTernary";
	static final String PAGES = "com.ibm.rsaz.analysis.deepanalysis.java.ui.preferences.DeepAnalysisPreferencePage,"
			+ "com.ibm.rsaz.analysis.deepanalysis.java.ui.preferences.DeepAnalysisJavaPreferencePage";

	@Test
	void workbenchStartsWithTheContributions() throws Exception {
		Path dir = Analyze.newDir();
		// own configuration area: a fresh framework state, not shared with other runs
		Path config = Files.createDirectories(dir.resolve("configuration"));
		Files.copy(Analyze.TEST_CONFIG.resolve("config.ini"), config.resolve("config.ini"));
		Path log = dir.resolve("out.txt");
		Process p = new ProcessBuilder(Analyze.SCRIPT.resolveSibling("workbench").toString(), "-configuration", config.toString(),
				"-data", dir.resolve("ws").toString(), "-application", "com.ibm.rsaz.analysis.tests.workbench.WorkbenchCheck",
				"-rule", RULE, "-pages", PAGES).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		// On timeout the process is killed, but the checks below still read whatever it wrote, so
		// a hang reports the log instead of only a timeout.
		boolean ended = p.waitFor(4, TimeUnit.MINUTES);
		if (!ended)
			p.destroyForcibly();
		String out = Files.readString(log);
		for (String check : List.of("workbench", "preferencePages", "markerResolution", "annotationImageProvider", "resultFilter",
				"ruleSelectionExportImport"))
			assertTrue(out.contains("check " + check + " ok"), out);
		assertFalse(out.matches("(?s).*!MESSAGE[^\n]*com\\.ibm\\.rsaz.*"), out);
		// Checked after the content asserts so a timed-out run shows which checks were missing;
		// exitValue is reached only once the process is known to have ended.
		assertTrue(ended, out);
		assertEquals(0, p.exitValue(), out);
	}
}
