package com.ibm.rsaz.analysis.tests;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs ../analyze like a user, in a fresh folder under target/, and keeps its console output and exit code.
 * The workspace (-data) is shared by all runs unless given: JDT indexes the JDK once per workspace.
 */
record Analyze(Path dir, String output, int exitCode) {

	/**
	 * The analyze.script system property overrides the default, which is resolved against the
	 * working directory of the tests.
	 */
	static final Path SCRIPT = Path.of(System.getProperty("analyze.script", "../analyze")).toAbsolutePath();
	static final Path WORKSPACE = Path.of("target/workspace").toAbsolutePath();
	/** The runtime's configuration plus the test-only bundles (tests/quickfix, tests/workbench), given as -configuration */
	static final Path TEST_CONFIG = SCRIPT.resolveSibling("runtime/target/test-configuration");

	static Analyze run(String... args) throws IOException, InterruptedException {
		return runIn(newDir(), args);
	}

	static Path newDir() throws IOException {
		// A new, unique folder for each run under target/runs.
		return Files.createTempDirectory(Files.createDirectories(Path.of("target/runs")).toAbsolutePath(), "run");
	}

	/** Runs in the given folder, the user's current directory. */
	static Analyze runIn(Path dir, String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<>(List.of(SCRIPT.toString()));
		// The shared workspace is added only when the caller gives no -data, and it goes ahead of
		// the caller's arguments.
		if (!List.of(args).contains("-data")) {
			cmd.addAll(List.of("-data", WORKSPACE.toString()));
		}
		cmd.addAll(List.of(args));
		// Standard error is merged into the output, so reading one stream to its end before
		// waitFor cannot block on a full pipe.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// Closes standard input so the script never waits for input.
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Analyze(dir, out, p.waitFor());
	}
}
