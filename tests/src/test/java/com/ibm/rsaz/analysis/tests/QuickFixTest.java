package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Quick fixes as the workbench applies them, driven by the test application of tests/quickfix: a review run,
 * then each quick fix applied to a result found through its marker, the file checked, and the fix undone.
 */
class QuickFixTest {

	static final String APP = "com.ibm.rsaz.analysis.tests.quickfix.QuickFixApplication";

	/** Copies resources/quickfix/<sample> into a run folder and runs the application on it. */
	static Analyze fix(String sample, String rules, String... more) throws Exception {
		Path dir = Analyze.newDir();
		Path src = Path.of("src/test/resources/quickfix", sample);
		Path copy = Files.createDirectories(dir.resolve(sample));
		try (var files = Files.list(src)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, copy.resolve(f.getFileName()));
			}
		}
		Files.writeString(dir.resolve("rules.txt"), rules);
		String[] args = { "-application", APP, "-rulefile", "rules.txt", "-directory", copy.toString() };
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		// -workbench needs a display: the script runs under xvfb-run
		return more.length > 0 ? xvfb(dir, all) : Analyze.runIn(dir, all);
	}

	static Analyze xvfb(Path dir, String... args) throws Exception {
		String[] cmd = new String[args.length + 5];
		System.arraycopy(new String[] { "xvfb-run", "-a", Analyze.SCRIPT.toString(), "-data",
				Analyze.WORKSPACE.toString() }, 0, cmd, 0, 5);
		System.arraycopy(args, 0, cmd, 5, args.length);
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		return new Analyze(dir, out, p.waitFor());
	}

	@Test
	void cppMultipleDeclarationsFixRemovesTheResultAndIsUndone() throws Exception {
		String fix = "com.ibm.rsaz.analysis.codereview.cpp.quickfix.declaration.RuleDeclarationMultipleDeclarationsQuickFix";
		Analyze r = fix("cpp", "com.ibm.rsaz.analysis.codereview.cpp.rules.declaration.RuleDeclarationMutipleDeclarations\n");
		assertEquals(0, r.exitCode(), r.output());
		// the fix's edit is empty: the file stays as it was; the result and its marker are gone
		assertTrue(r.output().contains("QUICKFIX " + fix + " status=0 results=1->0 marker=false\nFILE decl.cpp\n"
				+ Files.readString(Path.of("src/test/resources/quickfix/cpp/decl.cpp")) + "\nEND"), r.output());
		assertTrue(r.output().contains("UNDO " + fix + " restored=true"), r.output());
	}

	/** Java fixes open the Java editor: they run in a workbench (-workbench), on a virtual display. */
	@Test
	void javaNegationIfConditionFixChangesTheSourceAndIsUndone() throws Exception {
		String fix = "com.ibm.rsaz.analysis.codereview.java.rules.base.internal.quickfix.conditional."
				+ "RuleConditionalNegationIfConditionQuickFix";
		Analyze r = fix("java", "com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.conditional."
				+ "RuleConditionalNegationIfCondition\n", "-workbench");
		assertTrue(r.output().contains("QUICKFIX " + fix + " status=0 results=1->0 marker=false"), r.output());
		String changed = r.output().substring(r.output().indexOf("FILE A.java"));
		assertTrue(changed.contains("if (c)") && !changed.substring(0, changed.indexOf("END")).contains("!c"), r.output());
		assertTrue(r.output().contains("UNDO " + fix + " restored=true"), r.output());
	}
}
