/*
 * Regroups the call paths found by a CallGraphPathFinder.Result under the original, unbound path
 * specifications and exposes them as bugs for an offline observer. The constructor copies each
 * path once, converting each CallGraphPath into a CallPath. After that, the map is only read by
 * the query methods, iterateBugs and toString. A specification gets an entry only if the finder
 * result held at least one path for it.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.badMethodCalls;

import com.ibm.rsaz.deepanalysis.java.rules.base.CallPath;
import com.ibm.rsaz.deepanalysis.java.rules.base.IBug;
import com.ibm.rsaz.deepanalysis.java.rules.base.IOfflineBugObserver;
import com.ibm.rsaz.deepanalysis.java.rules.base.PathSpecification;
import com.ibm.rsaz.deepanalysis.java.rules.base.impl.BoundPathSpecification;
import com.ibm.wala.util.collections.EmptyIterator;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.debug.Assertions;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Collects the bad call paths found for each path specification and reports them as bugs
 * 
 */
public class BadMethodCallsResult implements IOfflineBugObserver {

	/**
	 * Keyed by original specification. Each value set is created when the first path for that key
	 * is added, so no key maps to an empty set.
	 */
	private final Map<PathSpecification,Set<CallPath>> badPathsMap = new HashMap<PathSpecification,Set<CallPath>>(); 
	
	public BadMethodCallsResult(CallGraphPathFinder.Result pathFinderResult) {
		for (Iterator<BoundPathSpecification> it = pathFinderResult.getPathSpecifications(); it.hasNext(); ) {
			BoundPathSpecification boundSpec = it.next();
			// Result keys are bound specifications, and toOriginal maps each one back to the
			// PathSpecification it was built from. This lets callers query with the specifications
			// they supplied.
			PathSpecification spec = pathFinderResult.toOriginal(boundSpec);
			for (Iterator pathIterator = pathFinderResult.getPathsForSpec(boundSpec); pathIterator.hasNext(); ) {
				CallGraphPath graphPath = (CallGraphPath) pathIterator.next();
				CallPath callPath = new CallPath(graphPath);
				addPath(spec,callPath);
			}
		}
	}

	private void addPath(PathSpecification spec, CallPath path) {
		Set<CallPath> paths = (Set<CallPath>) badPathsMap.get(spec);
		if (paths == null) {
			badPathsMap.put(spec, paths = new HashSet<CallPath>());
		}
		paths.add(path);
	}
	
	/**
	 * Returns an empty iterator rather than null for a specification with no recorded paths.
	 */
	public Iterator getPathsForSpec(PathSpecification spec) {
		if (badPathsMap.containsKey(spec)) {
			return ((Set) badPathsMap.get(spec)).iterator();
		} else {
			return EmptyIterator.instance();
		}
	}
	
	public Collection<CallPath> getAllBadPaths() {
		// Paths from all specifications are merged into one set, so this loses which specification
		// a path belongs to; iterateBugs keeps that pairing.
		HashSet<CallPath> result = HashSetFactory.make();
		for (Iterator<Set<CallPath>> it = badPathsMap.values().iterator(); it.hasNext(); ) {
			Collection<CallPath> c = it.next();
			result.addAll(c);
		}
		return result;
	}
	
	public String toString() {
		StringBuffer result = new StringBuffer();
		for (Iterator<PathSpecification> it = badPathsMap.keySet().iterator(); it.hasNext(); ) {
			PathSpecification spec = it.next();
			Set paths = (Set) badPathsMap.get(spec);
			if (paths != null) {
				result.append("  ---\n");
				for (Iterator ii = paths.iterator(); ii.hasNext(); ) {
					result.append(ii.next().toString());
					result.append("  ---\n");
				}
			}
		}
		return result.toString();
	}

	private class BadMethodCall implements IBug {
		final CallPath path;
		final PathSpecification spec;
		BadMethodCall(CallPath path, PathSpecification spec) {
			this.path = path;
			this.spec = spec;
		}
	}
	
	public Iterator<IBug> iterateBugs() {

		// BadMethodCall does not override equals or hashCode, so the set holds one distinct bug
		// object for each specification-path pair visited.
		HashSet<IBug> result = new HashSet<IBug>();
		for (Iterator<PathSpecification> it = badPathsMap.keySet().iterator(); it.hasNext(); ) {
			PathSpecification spec = it.next();
			Set paths = (Set) badPathsMap.get(spec);
			if (paths != null) {
				for (Iterator ii = paths.iterator(); ii.hasNext(); ) {
					CallPath path = (CallPath) ii.next();
					result.add(new BadMethodCall(path,spec));
				}
			}
		}

		return result.iterator();
	}
	

	/**
	 * Fails an assertion if called; bugs come only from the paths collected at construction.
	 */
	public void update(IBug bug) {
	    Assertions.UNREACHABLE();
    }

	
}
