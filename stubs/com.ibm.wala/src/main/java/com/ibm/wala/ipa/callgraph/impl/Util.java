/*
 * Stand-in for WALA's Util (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph.impl;

import com.ibm.wala.ipa.callgraph.AnalysisOptions;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.ipa.cha.IClassHierarchy;

public class Util {
	public static void addDefaultSelectors(AnalysisOptions options, IClassHierarchy cha) {
		// no default selectors in this stand-in
	}

	public static void addDefaultBypassLogic(AnalysisOptions options, AnalysisScope scope, ClassLoader loader, IClassHierarchy cha) {
		// no bypass summaries in this stand-in
	}
}
