/*
 * Runs the command-line analyzer with the job folder's rules.txt and -verbose, and looks for
 * "File.java:line label" strings in the console output. review() fixes the rule file, directory
 * and -verbose, appends extra options, and requires exit code 0. Tests that need other directories
 * or a named project call Analyze.run directly. reviewsNamedProject relies on an earlier review()
 * having created job_java in the shared workspace.
 */
package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Java code review from the command line, on resources/java/job: Top.java (default package) and sub/Sub.java.
 */
class JavaCodeReviewTest {

	static final Path JOB = Path.of("src/test/resources/java/job").toAbsolutePath();
	static final String RULES = JOB.resolve("rules.txt").toString();

	static Analyze review(String... more) throws Exception {
		// The five fixed arguments take the first slots, and the caller's options follow them.
		String[] args = new String[more.length + 5];
		System.arraycopy(new String[] { "-rulefile", RULES, "-directory", JOB.toString(), "-verbose" }, 0, args, 0, 5);
		System.arraycopy(more, 0, args, 5, more.length);
		Analyze r = Analyze.run(args);
		assertEquals(0, r.exitCode(), r.output());
		return r;
	}

	@Test
	void reviewsDirectoryWithRulesOfSeveralPackages() throws Exception {
		String out = review().output();
		for (String hit : new String[] { "Top.java:6 Statement surround with braces", "Sub.java:6 Statement surround with braces",
				"Top.java:9 Exceptions catch generic", "Top.java:12 Loop no condition for loop" }) {
			assertTrue(out.contains(hit), hit + "\n" + out);
		}
	}

	@Test
	void variableLineSetsTemplateParameter() throws Exception {
		// rules.txt sets EXCEPTION of TemplateAvoidCatchingException to java.lang.Exception (default Throwable)
		assertTrue(review().output().contains("Top.java:9 Template: Avoid catching exception"));
	}

	@Test
	void includeAndExcludeFiles() throws Exception {
		// The one-line list "/sub" serves as both the include list and the exclude list, so the
		// two runs split the results between Sub.java and Top.java.
		Path list = Files.writeString(Files.createTempFile(Analyze.newDir(), "list", ".txt"), "/sub\n");
		String in = review("-includefile", list.toString()).output();
		assertTrue(in.contains("Sub.java:6") && !in.contains("Top.java"), in);
		String ex = review("-excludefile", list.toString()).output();
		assertTrue(ex.contains("Top.java:6") && !ex.contains("Sub.java"), ex);
	}

	@Test
	void noRecursionSkipsSubdirectoriesOfEachDirectory() throws Exception {
		// the second directory has gen/G.java, with a loop without braces at line 7
		Path ant = Path.of("src/test/resources/ant/antsample").toAbsolutePath();
		// Both directories go into one -directory value, joined by a comma. -norecursion must then
		// skip sub/ in the first and gen/ in the second.
		String out = Analyze.run("-rulefile", RULES, "-directory", JOB + "," + ant, "-norecursion", "-verbose").output();
		assertTrue(out.contains("Top.java:6") && !out.contains("Sub.java") && !out.contains("G.java"), out);
	}

	@Test
	void ignoreCommentHidesResult() throws Exception {
		// line 16 has a for(;;) under a "// $ANALYSIS-IGNORE" line; line 12 has one without
		String out = review().output();
		assertTrue(out.contains("Top.java:12 Loop no condition for loop"), out);
		assertFalse(out.contains("Top.java:16"), out);
	}

	@Test
	void reviewsNamedProject() throws Exception {
		// This run creates the job_java project. The next run gives no -directory, so it can only
		// review a project that already exists in the workspace.
		review();
		Analyze r = Analyze.run("-rulefile", RULES, "-projects", "job_java", "-verbose");
		assertTrue(r.output().contains("Sub.java:6 Statement surround with braces"), r.output());
	}
}
