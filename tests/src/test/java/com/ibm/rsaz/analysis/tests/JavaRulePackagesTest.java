/*
 * Runs the analyzer once over resources/java/packages with packages.txt and checks each rule
 * category's results folder by folder. run() reads both plug-in manifests to map each rule label
 * to its category, then keeps every indented result line in RESULTS. check() keeps the results
 * whose file lies in the given folder and whose label maps to the given category, and compares
 * them as sets with the expected entries. Each expected entry is prefixed with that folder's Bad
 * file name. All tests read the static CATEGORY and RESULTS that @BeforeAll fills once.
 */
package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * All 22 Java rule packages (categories of the plug-ins com.ibm.rsaz.analysis.codereview.java.rules and .base) in one run over resources/java/packages:
 * per package a folder with a file breaking its rules (*Bad) and a clean one. Each test checks the results of
 * that package's rules on the folder's files, as "File.java:LINE label".
 */
class JavaRulePackagesTest {

	static final Path DIR = Path.of("src/test/resources/java/packages").toAbsolutePath();
	static final String BASE = "com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.";
	static final String MORE = "com.ibm.rsaz.analysis.codereview.java.rules.internal.";
	/**
	 * Maps a rule label to its category id. If two manifest entries share a label, put keeps the
	 * later one, which comes from the base manifest because it is read second.
	 */
	static final Map<String, String> CATEGORY = new HashMap<>();
	/**
	 * Sorted and free of duplicates, so identical result lines count once.
	 */
	static final Set<String> RESULTS = new TreeSet<>();

	@BeforeAll
	static void run() throws Exception {
		// The pattern needs id, label and category in that order, each separated by one space. An
		// entry written any other way is left out of CATEGORY. The matcher scans both manifests
		// joined into one string.
		Matcher m = Pattern.compile("<rule id=\"[^\"]*\" label=\"([^\"]*)\" category=\"([^\"]*)\"")
				.matcher(Files.readString(Path.of("../com.ibm.rsaz.analysis.codereview.java.rules/plugin.xml")) + Files.readString(Path.of("../com.ibm.rsaz.analysis.codereview.java.rules.base/plugin.xml")));
		while (m.find()) {
			CATEGORY.put(m.group(1), m.group(2));
		}
		Analyze r = Analyze.run("-rulefile", DIR.resolveSibling("packages.txt").toString(), "-directory", DIR.toString(), "-verbose");
		assertEquals(0, r.exitCode(), r.output());
		// Splitting on "\n" can leave a trailing "\r" on each line, and the trim below removes it
		// along with the leading spaces.
		for (String line : r.output().split("\n")) {
			// Only result lines begin with six spaces; headers and summary lines are skipped.
			if (line.startsWith("      ")) {
				RESULTS.add(line.trim());
			}
		}
	}

	/** Checks the results of category's rules on the files of folder; expected: "Line label" pairs of its Bad file. */
	static void check(String folder, String category, String... expected) {
		// bad ends as the last listed file whose name contains "Bad". If no file matches, it stays
		// null and the expected entries start with "null:".
		String bad = null;
		Set<String> files = new TreeSet<>();
		for (File f : DIR.resolve(folder).toFile().listFiles()) {
			files.add(f.getName());
			bad = f.getName().contains("Bad") ? f.getName() : bad;
		}
		Set<String> want = new TreeSet<>();
		for (String e : expected) {
			want.add(bad + ":" + e);
		}
		Set<String> got = new TreeSet<>();
		for (String res : RESULTS) {
			// For "XBad.java:4 Awt peer", the label is "Awt peer" (everything after the first
			// space), and below the file is "XBad.java" (everything before the first colon).
			String label = res.substring(res.indexOf(' ') + 1);
			// Results of other categories on this folder's files are ignored, and so are results
			// of this category in other folders.
			if (files.contains(res.substring(0, res.indexOf(':'))) && category.equals(CATEGORY.get(label))) {
				got.add(res);
			}
		}
		// On failure, the message lists every collected result so a wrong line or label can be
		// spotted.
		assertEquals(want, got, String.join("\n", RESULTS));
	}

	@Test
	void awt() {
		check("awt", BASE + "awt", "4 Awt peer", "5 Awt peer", "7 Awt peer");
	}

	@Test
	void casting() {
		check("casting", BASE + "casting", "3 Casting object downcast", "7 Casting primitives");
	}

	@Test
	void cloneable() {
		check("cloneable", BASE + "cloneable", "3 Cloneable implement cloneable", "6 Cloneable override clone", "9 Cloneable super clone");
	}

	@Test
	void comparison() {
		check("comparison", BASE + "comparison", "2 Comparison equals hash code", "3 Comparison instance of equals",
				"4 Comparison reference equality", "7 Comparison place constants", "8 Comparison class name comparison",
				"9 Comparison class name comparison", "9 Comparison reference equality");
	}

	@Test
	void conditional() {
		check("conditional", BASE + "conditional", "4 Conditional negation if condition", "4 Conditional ternary");
	}

	@Test
	void constructors() {
		check("constructors", BASE + "constructors", "4 Constructors abstract methods", "4 Constructors overridable methods",
				"5 Constructors overridable methods");
	}

	@Test
	void declaration() {
		check("declaration", BASE + "declaration", "3 Declaration interface constants", "7 Declaration c array style",
				"8 Declaration multiple declaration", "9 Declaration c array style", "9 Declaration mixed declaration",
				"9 Declaration multiple declaration", "10 Declaration declare constants");
	}

	@Test
	void exceptions() {
		check("exceptions", BASE + "exceptions", "10 Exceptions instanceof catch", "17 Exceptions catch generic",
				"20 Exceptions specific exceptions");
	}

	@Test
	void initialization() {
		// Two label prefixes times three rules make six entries. The "Init" pass gives "3 Init
		// initialize static fields", "6 Init assigning method param" and "7 Init chaining
		// assignments"; the "Initialization" pass gives the same lines with "Initialization" and
		// "parameter".
		String[] e = new String[6];
		int i = 0;
		for (String p : new String[] { "Init", "Initialization" }) {
			e[i++] = "3 " + p + " initialize static fields";
			e[i++] = "6 " + p + (p.equals("Init") ? " assigning method param" : " assigning method parameter");
			e[i++] = "7 " + p + " chaining assignments";
		}
		check("initialization", BASE + "initialization", e);
	}

	@Test
	void loop() {
		check("loop", BASE + "loop", "5 Loop assign loop variable", "6 Loop continue statement", "8 Loop no condition for loop",
				"8 Loop no init incr for loop");
	}

	@Test
	void nulls() {
		check("nulls", BASE + "nulls", "6 Null empty array", "9 Null enumeration", "12 Null iterator");
	}

	@Test
	void portability() {
		check("portability", BASE + "portability", "5 Portability file separator", "6 Portability line separators",
				"7 Portability system getenv");
	}

	@Test
	void serialization() {
		check("serialization", BASE + "serialization", "5 Serialization serial version uid", "6 Serialization serializable field",
				"7 Serialization resolve object", "10 Serialization read write object", "13 Serialization transient field",
				"17 Serialization serial version uid");
	}

	@Test
	void statement() {
		check("statement", BASE + "statement", "5 Statement surround with braces", "6 Statement surround with braces",
				"6 Statement empty statement");
	}

	@Test
	void switches() {
		check("switches", BASE + "switches", "5 Switch branch", "5 Switch default label", "6 Switch break");
	}

	@Test
	void threads() {
		check("threads", BASE + "threads", "3 Thread synchronized method", "4 Thread notify all", "5 Thread wait outside loop",
				"8 Thread synchronized this", "10 Thread while sleep", "15 Thread overrive synchronizable");
	}

	@Test
	void templates() {
		// replaceFirst puts the shared words in at the first space, so "3 extending class" becomes
		// "3 Template: Avoid extending class".
		String[] e = Arrays.stream(new String[] { "3 extending class", "3 implementing interface", "6 non synchronized class method",
				"7 catching exception", "9 class", "10 class instance creation", "11 new class", "12 class method",
				"13 class method arguments", "14 method invocation", "15 package", "16 throwing exception" }).map(s -> s.replaceFirst(" ", " Template: Avoid ")).toArray(String[]::new);
		// The category is given in full because these templates are not under BASE.
		check("templates", "com.ibm.rsaz.analysis.codereview.java.rules.base.templates", e);
	}

	@Test
	void conventions() {
		// Folders with an "x" prefix hold the rules whose categories sit under MORE.
		check("xconventions", MORE + "conventions", "3 Avoid importing same class",
				"4 Avoid importing classes from the package of current class",
				"5 Avoid importing classes from the package of current class", "8 Always declare fileds of interface in upper case",
				"11 Avoid field names differ by character cases", "12 Avoid parameter differ by charecter cases",
				"13 Avoid variable names differ by character cases", "14 Avoid variable names differ by character cases");
	}

	@Test
	void security() {
		check("xsecurity", MORE + "security", "3 Clone method final");
	}

	@Test
	void moreSerialization() {
		check("xserialization", MORE + "serialization", "3 Implementing externalizable", "10 Declaring read object method");
	}

	@Test
	void moreThreads() {
		check("xthreads", MORE + "threads", "4 Always use synchronize for run implementing methods",
				"8 Avoid calling one synchronized method from another", "13 Avoid calling start inside thread sub class constructor",
				"17 Avoid implementing runnable with out run method");
	}

	@Test
	void moreTemplates() {
		// The entries are compared as a sorted set, so their order here, "2" after "3", does not
		// matter.
		check("xtemplates", "com.ibm.rsaz.analysis.codereview.java.rules.templates", "3 Template: Check invariant tag",
				"2 Template: Copyright", "7 Template: Check post tag", "7 Template: Check pre tag");
	}
}
