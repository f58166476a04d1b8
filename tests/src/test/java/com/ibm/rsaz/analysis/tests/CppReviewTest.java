package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * C/C++ code review from the command line, on the samples of resources/cpp/<sample>: the directory becomes a
 * C/C++ project and the selected rules report "file:line label" lines on the console (-verbose).
 */
class CppReviewTest {

	static final Path SAMPLES = Path.of("src/test/resources/cpp").toAbsolutePath();
	static final String RULES = "com.ibm.rsaz.analysis.codereview.cpp.rules.";
	/** Own workspace: Eclipse does not lock it, and runs of other test classes at the same time must not share it */
	static final Path WORKSPACE = Path.of("target/workspace-cpp").toAbsolutePath();

	static Analyze review(String sample, String rules, String... options) throws Exception {
		Path dir = Analyze.newDir();
		Files.writeString(dir.resolve("rules.txt"), rules);
		// -data is given here, so Analyze does not add the shared workspace.
		List<String> args = new ArrayList<>(List.of("-data", WORKSPACE.toString(), "-rulefile", "rules.txt",
				"-directory", SAMPLES.resolve(sample).toString(), "-verbose"));
		args.addAll(List.of(options));
		return Analyze.runIn(dir, args.toArray(new String[0]));
	}

	/** The result lines of a run, sorted. */
	static List<String> results(Analyze r) {
		assertEquals(0, r.exitCode(), r.output());
		// Result lines are the ones indented six spaces. They are trimmed and sorted so that the
		// order of the output does not matter.
		return r.output().lines().filter(l -> l.startsWith("      ")).map(String::trim).sorted().toList();
	}

	@Test
	void reviewOfCAndCppFilesReportsFileAndLine() throws Exception {
		String rules = Files.readString(SAMPLES.resolve("job/rules.txt"));
		long start = System.nanoTime();
		Analyze r = review("job", rules);
		// job/empty.c gives the indexer nothing to do: the run does not wait for it (limit 120 s)
		assertTrue(System.nanoTime() - start < 60_000_000_000L, "run took too long");
		assertEquals(List.of("main.c:4 Conditionals: Assignment in condition", "main.c:5 Statements: Avoid goto",
				"shape.cpp:3 Declarations: Mutiple declarations"), results(r));
		assertTrue(r.output().contains("Number of results: 3"), r.output());
		// the project's files stay in the workspace, and a second run reuses the project
		assertFalse(Files.exists(SAMPLES.resolve("job/.project")));
		assertEquals(results(r), results(review("job", rules)));
		assertFalse(Files.exists(WORKSPACE.resolve("job_cpp2")));
	}

	/**
	 * -I, -D, -U and the -cppheaders/-cppmacros files reach the project's settings, and so the AST: macros/src has
	 * a goto under #ifdef FOO and one under a macro of macros/inc/config.h. Each run applies its own options.
	 */
	@Test
	void includePathsAndMacrosFromTheCommandLine() throws Exception {
		String rules = RULES + "statement.RuleStatementAvoidGoto\n";
		List<String> both = List.of("cond.c:5 Statements: Avoid goto", "cond.c:9 Statements: Avoid goto");
		assertEquals(both, results(review("macros/src", rules, "-I" + SAMPLES.resolve("macros/inc"), "-DFOO")));
		// Without -I and -DFOO neither goto is seen.
		assertEquals(List.of(), results(review("macros/src", rules)));
		assertEquals(both.subList(1, 2),
				results(review("macros/src", rules, "-DFOO", "-I" + SAMPLES.resolve("macros/inc"), "-UFOO")));
		Path files = Analyze.newDir();
		Files.writeString(files.resolve("headers.txt"), SAMPLES.resolve("macros/inc") + "\n");
		// One macro per line, NAME or NAME=value. The files must give the same results as -I and
		// -DFOO.
		Files.writeString(files.resolve("macros.txt"), "FOO\nBAR=2\n");
		assertEquals(both, results(review("macros/src", rules, "-cppheaders", files.resolve("headers.txt").toString(),
				"-cppmacros", files.resolve("macros.txt").toString())));
	}

	/** Per rule package (initializer: the rules that read a "T x = init;" initializer): bad.* has the results of
	 * expected.txt, ok.* has none. */
	@ParameterizedTest
	@ValueSource(strings = { "argument", "casting", "classes", "comparison", "conditional", "declaration", "exceptions",
			"function", "headers", "inheritance", "loop", "memory", "metrics", "naming", "pointers", "portability",
			"preprocessor", "readability", "statement", "switches", "templates", "initializer" })
	void rulePackage(String pkg) throws Exception {
		Path sample = SAMPLES.resolve(pkg);
		Path own = sample.resolve("rules.txt");
		// A package's own rules.txt replaces the default, which selects the whole package by its
		// prefix.
		String rules = Files.exists(own) ? Files.readString(own) : RULES + pkg + "\n";
		// Sorted, because results() sorts the output lines.
		List<String> expected = Files.readAllLines(sample.resolve("expected.txt")).stream().sorted().toList();
		Analyze r = review(pkg, rules);
		assertEquals(expected, results(r), r.output());
	}
}
