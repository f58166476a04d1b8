/*
 * Checks the Ant task in two stages. A direct run of the analyzer on the antsample folder first
 * creates the antsample_java project in the shared workspace. Then four analyze tasks run in one
 * build file under the Ant runner, and the console output is split at echoed "@@" markers so each
 * task's results can be checked on its own. ant() writes a build file with one target and starts
 * it through Analyze.runIn.
 */
package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The Ant task (name "analyze") under Eclipse's Ant runner, on the shared workspace. */
class AntTaskTest {

	static final String RULE = "com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.statement.RuleStatementEmptyStatement";

	static Analyze ant(Path dir, String task) throws Exception {
		// The task goes inside target "a", which is the project's default, so the runner needs no
		// target argument.
		Files.writeString(dir.resolve("b.xml"), "<project default=\"a\"><target name=\"a\">" + task + "</target></project>");
		return Analyze.runIn(dir, "-application", "org.eclipse.ant.core.antRunner", "-buildfile", "b.xml");
	}

	@Test
	void taskAnalysesWorkspaceProjects() throws Exception {
		Path dir = Analyze.newDir();
		Files.writeString(dir.resolve("r.txt"), RULE + "\n");
		Files.writeString(dir.resolve("gen.txt"), "/gen\n");
		Path sample = Path.of("src/test/resources/ant/antsample").toAbsolutePath();
		// This run must come first: the tasks below name the antsample_java project, and only this
		// run creates it in the workspace.
		Analyze made = Analyze.runIn(dir, "-rulefile", "r.txt", "-directory", sample.toString());
		assertEquals(0, made.exitCode(), made.output());
		// tasks split by "@@": the rules; no rule file (like the command, it selects nothing); excludeFile and
		// showIgnored (A.java:6 is under "// $ANALYSIS-IGNORE"); includeFile
		String task = "<analyze projects=\"antsample_java\" verbose=\"true\" ";
		// The three echoed "@@" markers cut the output into four segments, parts[0] to parts[3],
		// in task order.
		Analyze r = ant(dir, task + "ruleFile=\"r.txt\" exportDirectory=\"out\"/><echo>@@</echo>" + task + "/><echo>@@</echo>"
				+ task + "ruleFile=\"r.txt\" excludeFile=\"gen.txt\" showIgnored=\"true\"/><echo>@@</echo>"
				+ task + "ruleFile=\"r.txt\" includeFile=\"gen.txt\"/>");
		assertEquals(0, r.exitCode(), r.output());
		assertTrue(r.output().contains("BUILD SUCCESSFUL"), r.output());
		String[] parts = r.output().split("@@");
		assertTrue(parts[0].matches("(?s).*\\[analyze\\] +A\\.java:3 .*") && parts[0].contains("G.java:5") && !parts[0].contains("A.java:6"),
				r.output());
		// A task with no rule file runs no rules, so no "File.java:N" result may appear at all.
		assertFalse(parts[1].matches("(?s).*\\.java:\\d.*"), r.output());
		// gen.txt lists /gen, so excludeFile drops G.java, while showIgnored brings back the
		// ignored A.java:6.
		assertTrue(parts[2].contains("A.java:3") && parts[2].contains("A.java:6") && !parts[2].contains("G.java"), r.output());
		assertTrue(parts[3].contains("G.java:5") && !parts[3].contains("A.java"), r.output());
		// The relative exportDirectory "out" ends up in the run folder, where b.xml also lives.
		assertTrue(Files.isDirectory(dir.resolve("out")), r.output());
	}
}
