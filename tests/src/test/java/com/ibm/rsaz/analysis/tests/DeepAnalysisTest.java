/*
 * Runs the deep-analysis rule AlwaysInvokeAfterReceiver on resources/deep and checks that exactly
 * one result is reported, at the expected file and line. The rule's METHODS variable can be set to
 * a "call-call" pair. analyze() writes a rule file into a fresh folder, puts the fixed options
 * before any extra ones, and fails unless the exit code is 0.
 */
package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/**
 * Java deep analysis on resources/deep: p.User.leak() makes a p.Res without closing it (line 5), ok() closes it;
 * p.Locks.leak() takes a FileChannel's lock without releasing it (line 8), ok() releases it.
 */
class DeepAnalysisTest {

	static final Path SRC = Path.of("src/test/resources/deep").toAbsolutePath();
	static final String RULE = "com.ibm.rsaz.analysis.deepanalysis.java.rules.templates.AlwaysInvokeAfterReceiver";

	static String analyze(String pair, String... more) throws Exception {
		// With a null pair only the rule line is written, so the rule keeps its default METHODS.
		// Otherwise a second line of the form RULE.variable.METHODS,pair sets the variable.
		Path rules = Files.writeString(Files.createTempFile(Analyze.newDir(), "rules", ".txt"),
				RULE + "\n" + (pair == null ? "" : RULE + ".variable.METHODS," + pair + "\n"));
		// The five fixed options fill slots 0 to 4, and the caller's extra options follow.
		String[] args = new String[more.length + 5];
		System.arraycopy(new String[] { "-rulefile", rules.toString(), "-directory", SRC.toString(), "-verbose" }, 0, args, 0, 5);
		System.arraycopy(more, 0, args, 5, more.length);
		Analyze r = Analyze.run(args);
		assertEquals(0, r.exitCode(), r.output());
		return r.output();
	}

	@Test
	void reportsMissingCallAfter() throws Exception {
		String out = analyze("p.Res.<init>()V-p.Res.close()V");
		assertTrue(out.contains("User.java:5 Always call a method") && out.contains("Number of results: 1"), out);
	}

	@Test
	void readsClassesFromBinDirectory() throws Exception {
		Path bin = Analyze.newDir();
		// The compiler writes class files for Res and User into the temp folder, which
		// -bindirectory then supplies. The three null arguments mean the standard in, out and err
		// streams.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", bin.toString(),
				SRC.resolve("p/Res.java").toString(), SRC.resolve("p/User.java").toString());
		String out = analyze("p.Res.<init>()V-p.Res.close()V", "-bindirectory", bin.toString());
		assertTrue(out.contains("User.java:5 Always call a method") && out.contains("Number of results: 1"), out);
	}

	@Test
	void methodsParameterChangesResults() throws Exception {
		// the default pair: FileChannel.lock() and then release() of the FileLock it returns
		String out = analyze(null);
		assertTrue(out.contains("Locks.java:8 Always call a method") && out.contains("Number of results: 1"), out);
	}
}
