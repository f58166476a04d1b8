/*
 * Stand-in for WALA's CallGraph (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.util.graph.Graph;

public interface CallGraph extends Graph<CGNode> {
	Collection<CGNode> getEntrypointNodes();

	Set<CGNode> getNodes(MethodReference method);

	Set<CGNode> getPossibleTargets(CGNode node, CallSiteReference site);

	Iterator<CallSiteReference> getPossibleSites(CGNode src, CGNode target);

	IClassHierarchy getClassHierarchy();
}
