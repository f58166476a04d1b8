package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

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

	static final String BASE = "com.ibm.rsaz.analysis.codereview.java.rules.base.internal.";
	static final String TEMPLATES = "com.ibm.rsaz.analysis.codereview.java.rules.templates.";
	static Analyze javaRun;

	/**
	 * One review of resources/quickfix/java with every rule that has a Java quick fix, each fix applied to the
	 * rule's only result and undone: through the refactoring undo manager, or (inEditor) in the editor after that
	 * left the file changed. Java fixes open the Java editor: they run in a workbench (-workbench), on a
	 * virtual display. The copyright rule looks at package copy only (Copy.java).
	 */
	static synchronized String javaFix(String fix, boolean inEditor) throws Exception {
		if (javaRun == null) {
			javaRun = fix("java", BASE + "rules.conditional.RuleConditionalNegationIfCondition\n"
					+ BASE + "rules.conditional.RuleConditionalTernary\n"
					+ BASE + "rules.declaration.RuleDeclarationDeclareConstants\n"
					+ BASE + "rules.declaration.RuleDeclarationMixedDeclaration\n"
					+ TEMPLATES + "TemplateCheckInvariantTag\n" + TEMPLATES + "TemplateCheckPostTag\n"
					+ TEMPLATES + "TemplateCheckPreTag\n" + TEMPLATES + "TemplateCopyright\n"
					+ TEMPLATES + "TemplateCopyright.variable.IncludePackages,copy\n"
					+ TEMPLATES + "TemplateCopyright.variable.CopyRightBlock,/*\\n * Copyright [DATE] Acme\\n */\n", "-workbench");
		}
		String out = javaRun.output();
		int from = out.indexOf("QUICKFIX " + fix + " ");
		// the fix ran, and its result and marker are gone
		assertTrue(out.startsWith("QUICKFIX " + fix + " status=0 results=1->0 marker=false\n", from), out);
		// up to the last line of its undo (UNDO, and EDITOR UNDO where the first undo left the file changed)
		String block = out.substring(from, out.indexOf("\n", out.lastIndexOf("UNDO " + fix)));
		assertTrue(block.endsWith(inEditor ? "\nUNDO " + fix + " restored=false\nEDITOR UNDO " + fix + " restored=true"
				: "\nUNDO " + fix + " restored=true"), block);
		return block;
	}

	/** The fixed file's text, as the application printed it. */
	static String changed(String block) {
		return block.substring(block.indexOf('\n', block.indexOf("\nFILE ") + 1) + 1, block.indexOf("\nEND"));
	}

	static String sample(String name) throws Exception {
		return Files.readString(Path.of("src/test/resources/quickfix/java", name));
	}

	@Test
	void javaNegationIfConditionFixChangesTheSourceAndIsUndone() throws Exception {
		String block = javaFix(BASE + "quickfix.conditional.RuleConditionalNegationIfConditionQuickFix", false);
		assertTrue(changed(block).contains("if (c)") && !changed(block).contains("!c"), block);
	}

	@Test
	void javaTernaryFixReturnsAConditionalExpression() throws Exception {
		String block = javaFix(BASE + "quickfix.conditional.RuleConditionalTernaryQuickFix", false);
		assertTrue(changed(block).contains("\t\treturn ( !c ) ? 1 : 2;\n\t}") && !changed(block).contains("else"), block);
	}

	/** The fix asks for the constant's name; the application accepts the proposed CONSTANT. */
	@Test
	void javaDeclareConstantsFixMovesTheLiteralIntoAConstant() throws Exception {
		String block = javaFix(BASE + "quickfix.declaration.RuleDeclarationDeclareConstantsQuickfix", false);
		assertTrue(changed(block).contains("private static final String CONSTANT = \"abc\"; //$NON-NLS-1$"), block);
		assertTrue(changed(block).contains("return CONSTANT;"), block);
	}

	@Test
	void javaMixedDeclarationFixSplitsTheDeclaration() throws Exception {
		String block = javaFix(BASE + "quickfix.declaration.RuleDeclarationMixedDeclarationQuicfix", false);
		assertEquals(sample("Decl.java").replace("int p, q[];", "int p;\n\t\tint[] q;"), changed(block), block);
	}

	@Test
	void javaTagFixesAddTheTagToTheJavadoc() throws Exception {
		for (String tag : new String[] { "Invariant", "Pre", "Post" }) {
			String block = javaFix(TEMPLATES + "quickfix.RuleAlwaysUse" + tag + "TagsQuickFix", false);
			assertTrue(changed(block).contains(" * @" + tag.toLowerCase() + " Enter " + tag + " Condition here\n"), block);
		}
	}

	/** The copyright fix rewrites the editor's document itself and returns an empty edit: undone in the editor. */
	@Test
	void javaCopyrightFixAddsTheBlockWithTheYear() throws Exception {
		String block = javaFix(TEMPLATES + "quickfix.CopyrightQuickFix", true);
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals("/*\n * Copyright " + year + " Acme\n */\n" + sample("Copy.java"), changed(block), block);
	}
}
