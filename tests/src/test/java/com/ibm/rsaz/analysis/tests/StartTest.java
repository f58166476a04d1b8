package com.ibm.rsaz.analysis.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void missingRuleFileIsReported() throws Exception {
		Analyze r = Analyze.run("-rulefile", "missing.rules");
		assertTrue(r.output().contains("The rule file missing.rules does not exist."), r.output());
	}

	@Test
	void antRunnerStarts() throws Exception {
		Analyze r = Analyze.run("-application", "org.eclipse.ant.core.antRunner", "-version");
		assertEquals(0, r.exitCode(), r.output());
		assertTrue(r.output().contains("Apache Ant(TM) version 1.10.15"), r.output());
	}
}
