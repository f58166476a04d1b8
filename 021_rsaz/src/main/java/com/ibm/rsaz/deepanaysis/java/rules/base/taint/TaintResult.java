/*
 * Collects source-to-sink findings keyed by sink statement. Each add records one shortest SDG path
 * found by breadth-first search and notes the sink's method. Lookups are by statement. The
 * method-keyed and bug-reporting methods stop at Assertions.UNREACHABLE, and TaintAnalysis
 * overrides these in its own subclass.
 */
package com.ibm.rsaz.deepanaysis.java.rules.base.taint;

import com.ibm.rsaz.deepanalysis.java.rules.base.IBug;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.slicer.SDG;
import com.ibm.wala.ipa.slicer.Statement;
import com.ibm.wala.util.debug.Assertions;
import com.ibm.wala.util.graph.Graph;
import com.ibm.wala.util.graph.traverse.BFSPathFinder;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class TaintResult implements ITaintResult {

	private Collection<IMethod> taintedMethods;
	private Map<Statement, Collection<Collection<Statement>>> results = new HashMap<Statement, Collection<Collection<Statement>>>();	
	
	public TaintResult() {

		taintedMethods = new HashSet<IMethod>();
	}
	
	public void add(Statement sink, Statement source, SDG sdg) {

		// BFSPathFinder returns a single shortest path between source and sink, so repeated adds
		// for the same pair store only that one path.
		BFSPathFinder<Statement> finder = new BFSPathFinder<Statement>((Graph) sdg, source, sink);
		Collection<Statement> path = finder.find();
		IMethod sinkMethod = sink.getNode().getMethod();

		taintedMethods.add(sinkMethod);

		// Paths for the same sink accumulate in a set, so adding an equal path twice keeps one
		// copy.
		if (! results.containsKey(sink)) {

			results.put(sink, new HashSet<Collection<Statement>>());
		}

		results.get(sink).add(path);
	}
	
	public Collection<Statement> getSinks() {
		
		return results.keySet();
	}
	
	public Collection<IMethod> getTaintedMethods() {

		return taintedMethods;
	}

	public Collection<Collection<Statement>> getTaintedPaths(IMethod sink) {
		
		Assertions.UNREACHABLE();
		return null;
	}

	public Collection<Collection<Statement>> getTaintedPaths(Statement sink) {
		
		// Returns null for a sink that was never added.
		return results.get(sink);
	}

	public Iterator<IBug> iterateBugs() {
		
		Assertions.UNREACHABLE();
		return null;
	}

	public void update(IBug bug) {
		
		Assertions.UNREACHABLE();		
	}
}
