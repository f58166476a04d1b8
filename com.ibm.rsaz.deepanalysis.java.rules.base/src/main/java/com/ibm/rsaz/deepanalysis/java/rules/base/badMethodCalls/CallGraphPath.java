/*
 * Turns a call-graph node list into a source-to-destination sequence of methods with call-site
 * positions. The list arrives with the destination at index 0 and the starting caller last, as a
 * path search returns it. build walks it from the end and, for each caller, records the source
 * position of a call site that reaches the next node. The destination is appended last, with no
 * position.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.badMethodCalls;

import com.ibm.wala.cast.loader.AstMethod;
import com.ibm.wala.cast.tree.CAstSourcePositionMap;
import com.ibm.wala.cast.tree.impl.LineNumberPosition;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.util.debug.Assertions;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * a path in a call graph
 *
 */
public class CallGraphPath {

	/**
	 * One step of the path: a method and, for every step but the last, where in it the call to the
	 * next step is made.
	 */
	public static class Node {
		private final IMethod method;
		private final CAstSourcePositionMap.Position pos; 
		
		Node(IMethod method, CAstSourcePositionMap.Position pos) {
			this.method = method;
			this.pos = pos;
		}
		
		public String toString() {
			return method + "@" + pos;
		}
		
		public IMethod getMethod() {
			return method;
		}
		
		public CAstSourcePositionMap.Position getPosition() {
			return pos;
		}
	}

	private final LinkedList<Node> nodes = new LinkedList<Node>();

	public CallGraphPath(CallGraph callGraph, List cgNodes) {
		build(callGraph, cgNodes);
	}

	private void build(CallGraph callGraph, List cgNodes) {

		// Index i is the caller of index i-1. For a list [d, m, s], this adds s then m, and d is
		// appended after the loop.
		for (int i = cgNodes.size()-1; i >= 1; --i) {
			CGNode caller = (CGNode) cgNodes.get(i);
			CGNode callee = (CGNode) cgNodes.get(i-1);
		    Iterator it = callGraph.getPossibleSites(caller, callee);
		    if (it.hasNext()) {		    	
		    	// When the caller reaches the callee from several sites, only the first site is
		    	// recorded.
		    	CallSiteReference site = (CallSiteReference) it.next();		    	
		    	Node node = null;
		    	IMethod method = caller.getMethod();
		    	int pc = site.getProgramCounter();
				try {
					// Source-level methods give a full position for the program counter; for other
					// methods only the line number for pc is kept.
					if (method instanceof AstMethod) {
						Assertions._assert(((AstMethod)method).getSourcePosition(pc) != null, "no position for " + site + " in\n" + caller.getIR());
						node = new Node(method, ((AstMethod)method).getSourcePosition(pc));
					} else {
						node = new Node(method, new LineNumberPosition(null, null, method.getLineNumber(pc)));
					}
				} catch (InvalidClassFileException e) {
					e.printStackTrace();
					Assertions.UNREACHABLE();
				}
				nodes.add(node);
		    } else {
		    	Assertions.UNREACHABLE("Error: no callsite found from " + caller + " to " + callee);
		    }
		}
		
		// Index 0 is read unconditionally, so cgNodes must not be empty. A one-element list yields
		// a path holding only the destination.
		CGNode dest = (CGNode)cgNodes.get(0);
		Node node = new Node(dest.getMethod(), null);
		nodes.add(node);
    }
	
	public String toString() {
		StringBuffer result = new StringBuffer();
		for (Iterator<Node> it = nodes.iterator(); it.hasNext(); ) {
			result.append("  ").append(it.next().toString()).append("\n");
		}
		return result.toString();
	}
	
	public IMethod getSource() {
		Node first = (Node) nodes.get(0);
		return first.method; 
	}
	
	public IMethod getDest() {
		Node last = (Node) nodes.get(nodes.size()-1);
		return last.method; 
	}

	public int size() {
		return nodes.size();
	}
	
	public Node get(int i) {
		return (Node) nodes.get(i);
	}

	public List<Node> getNodes() {
		// A shallow copy, so callers can change the returned list without changing this path.
		return (LinkedList<Node>) nodes.clone();
	}
}
