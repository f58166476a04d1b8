package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * Quick fixes the user's way, driven by the test application of tests/quickfix: the samples made projects by
 * ../analyze -directory, then in ../workbench a build file with the analyze task run in the workbench's process (as
 * the Ant launch in the workspace's JRE), each fix applied through the resolution the workbench offers for a
 * result's marker, the file checked, the fix undone, and the build run again.
 */
class QuickFixTest {

	static final String APP = "com.ibm.rsaz.analysis.tests.quickfix.QuickFixApplication";
	static final String BASE = "com.ibm.rsaz.analysis.codereview.java.rules.base.internal.";
	static final String TEMPLATES = "com.ibm.rsaz.analysis.codereview.java.rules.templates.";
	static final String CPP_FIX = "com.ibm.rsaz.analysis.codereview.cpp.quickfix.declaration.RuleDeclarationMultipleDeclarationsQuickFix";
	/**
	 * The run is shared by every test and made once, on the first call of run().
	 */
	static Analyze run;

	/**
	 * One run over resources/quickfix/java and cpp, with every rule that has a Java quick fix and a C/C++ one; each
	 * sample is copied to a folder named after the run, so its project's name is new in the shared workspace. The
	 * copyright rule looks at package copy only (Copy.java). The Java fixes meet enums: the code they fix lies in an
	 * enum (A.java, Decl.java, Tags.java), and Copy.java declares an enum first.
	 */
	static synchronized Analyze run() throws Exception {
		// synchronized together with the null check makes sure the costly run happens only once,
		// even when tests call it concurrently.
		if (run == null) {
			Path dir = Analyze.newDir();
			// The folders are name+"java" and name+"cpp"; the project names in b.xml add "_java"
			// and "_cpp" to them.
			String name = dir.getFileName().toString();
			for (String sample : new String[] { "java", "cpp" }) {
				Path copy = Files.createDirectories(dir.resolve(name + sample));
				try (var files = Files.list(Path.of("src/test/resources/quickfix", sample))) {
					for (Path f : (Iterable<Path>) files::iterator) {
						Files.copy(f, copy.resolve(f.getFileName()));
					}
				}
			}
			Files.writeString(dir.resolve("rules.txt"), BASE + "rules.conditional.RuleConditionalNegationIfCondition\n"
					+ BASE + "rules.conditional.RuleConditionalTernary\n" + BASE + "rules.conditional.RuleConditionalTernary.variable.SEVERITY,3\n"
					+ BASE + "rules.declaration.RuleDeclarationDeclareConstants\n"
					+ BASE + "rules.declaration.RuleDeclarationMixedDeclaration\n"
					+ TEMPLATES + "TemplateCheckInvariantTag\n" + TEMPLATES + "TemplateCheckPostTag\n"
					+ TEMPLATES + "TemplateCheckPreTag\n" + TEMPLATES + "TemplateCheckPreTag.variable.SEVERITY,4\n" + TEMPLATES + "TemplateCopyright\n"
					+ TEMPLATES + "TemplateCopyright.variable.IncludePackages,copy\n"
					+ TEMPLATES + "TemplateCopyright.variable.CopyRightBlock,/*\\n * Copyright [DATE] Acme\\n */\n"
					+ "com.ibm.rsaz.analysis.codereview.cpp.rules.declaration.RuleDeclarationMutipleDeclarations\n");
			// The command-line run first makes the two projects, which the workbench build then
			// names.
			Analyze made = Analyze.runIn(dir, "-rulefile", "rules.txt", "-directory", name + "java," + name + "cpp");
			assertEquals(0, made.exitCode(), made.output());
			Files.writeString(dir.resolve("b.xml"), "<project default=\"a\"><target name=\"a\"><analyze projects=\"" + name
					+ "java_java," + name + "cpp_cpp\" ruleFile=\"rules.txt\"/></target></project>");
			Process p = new ProcessBuilder(Analyze.SCRIPT.resolveSibling("workbench").toString(), "-configuration",
					Analyze.TEST_CONFIG.toString(), "-data", Analyze.WORKSPACE.toString(), "-application", APP, "-buildfile", "b.xml")
					.directory(dir.toFile()).redirectErrorStream(true).start();
			// All output is read before waitFor, so a full pipe cannot stall the workbench.
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			run = new Analyze(dir, out, p.waitFor());
		}
		return run;
	}

	/**
	 * The fix's output: it ran, its result and marker are gone, and it was undone through the refactoring undo
	 * manager, or (inEditor) in the editor after that left the file changed.
	 */
	static String fix(String fix, boolean inEditor) throws Exception {
		String out = run().output();
		// If the fix never ran, from is -1 and startsWith at -1 is false, so the assertion fails.
		int from = out.indexOf("QUICKFIX " + fix + " ");
		assertTrue(out.startsWith("QUICKFIX " + fix + " results=1->0 marker=false\n", from), out);
		// up to the last line of its undo (UNDO, and EDITOR UNDO where the first undo left the file changed)
		String block = out.substring(from, out.indexOf("\n", out.lastIndexOf("UNDO " + fix)));
		// With inEditor, the refactoring undo must leave the file changed and the editor undo must
		// restore it.
		assertTrue(block.endsWith(inEditor ? "\nUNDO " + fix + " restored=false\nEDITOR UNDO " + fix + " restored=true"
				: "\nUNDO " + fix + " restored=true"), block);
		return block;
	}

	/**
	 * Each build leaves one marker per result of its run (the second one's replace the first one's); SEVERITY 1 gives
	 * a warning (the C/C++ rule), 2 to 4 a severe marker.
	 */
	@Test
	void buildInTheWorkbenchLeavesOneMarkerPerResult() throws Exception {
		assertEquals(0, run().exitCode(), run().output());
		// 9 results and 9 markers, 8 of them severe; the ninth is the C/C++ warning.
		String build = "BUILD markers=9 severe=8 histories=1 results=9\n";
		int first = run().output().indexOf(build);
		// The line must appear twice, so the second build did not add to the first build's
		// markers.
		assertTrue(first >= 0 && run().output().indexOf(build, first + 1) > 0, run().output());
	}

	@Test
	void cppMultipleDeclarationsFixRemovesTheResultAndIsUndone() throws Exception {
		// the fix's edit is empty: the file stays as it was; the result and its marker are gone
		assertEquals("QUICKFIX " + CPP_FIX + " results=1->0 marker=false\nFILE decl.cpp\n"
				+ Files.readString(Path.of("src/test/resources/quickfix/cpp/decl.cpp")) + "\nEND\nUNDO " + CPP_FIX + " restored=true",
				fix(CPP_FIX, false));
	}

	/** The fixed file's text, as the application printed it. */
	static String changed(String block) {
		// Skips the "FILE name" line itself and keeps everything up to "\nEND".
		return block.substring(block.indexOf('\n', block.indexOf("\nFILE ") + 1) + 1, block.indexOf("\nEND"));
	}

	static String sample(String name) throws Exception {
		return Files.readString(Path.of("src/test/resources/quickfix/java", name));
	}

	@Test
	void javaNegationIfConditionFixChangesTheSourceAndIsUndone() throws Exception {
		String block = fix(BASE + "quickfix.conditional.RuleConditionalNegationIfConditionQuickFix", false);
		assertTrue(changed(block).contains("if (c)") && !changed(block).contains("!c"), block);
	}

	@Test
	void javaTernaryFixReturnsAConditionalExpression() throws Exception {
		String block = fix(BASE + "quickfix.conditional.RuleConditionalTernaryQuickFix", false);
		// The exact spacing and tabs of the generated return are part of the check.
		assertTrue(changed(block).contains("\t\treturn ( !c ) ? 1 : 2;\n\t}") && !changed(block).contains("else"), block);
	}

	/** The fix asks for the constant's name; the application accepts the proposed CONSTANT. */
	@Test
	void javaDeclareConstantsFixMovesTheLiteralIntoAConstant() throws Exception {
		String block = fix(BASE + "quickfix.declaration.RuleDeclarationDeclareConstantsQuickfix", false);
		assertTrue(changed(block).contains("private static final String CONSTANT = \"abc\"; //$NON-NLS-1$"), block);
		assertTrue(changed(block).contains("return CONSTANT;"), block);
	}

	@Test
	void javaMixedDeclarationFixSplitsTheDeclaration() throws Exception {
		String block = fix(BASE + "quickfix.declaration.RuleDeclarationMixedDeclarationQuicfix", false);
		// The whole file is compared, so every line except the mixed declaration must stay as in
		// the sample.
		assertEquals(sample("Decl.java").replace("int p, q[];", "int p;\n\t\tint[] q;"), changed(block), block);
	}

	@Test
	void javaTagFixesAddTheTagToTheJavadoc() throws Exception {
		for (String tag : new String[] { "Invariant", "Pre", "Post" }) {
			String block = fix(TEMPLATES + "quickfix.RuleAlwaysUse" + tag + "TagsQuickFix", false);
			// The tag name is lowercased, but the placeholder keeps it capitalised: "@pre Enter
			// Pre Condition here".
			assertTrue(changed(block).contains(" * @" + tag.toLowerCase() + " Enter " + tag + " Condition here\n"), block);
		}
	}

	/** The copyright fix rewrites the editor's document itself and returns an empty edit: undone in the editor. */
	@Test
	void javaCopyrightFixAddsTheBlockWithTheYear() throws Exception {
		String block = fix(TEMPLATES + "quickfix.CopyrightQuickFix", true);
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// The block is prepended to the unchanged sample, with [DATE] replaced by the current
		// year.
		assertEquals("/*\n * Copyright " + year + " Acme\n */\n" + sample("Copy.java"), changed(block), block);
	}
}
