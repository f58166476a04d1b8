/*
 * Stand-in for the typestate engine's DriverForRSAR (com.ibm.resmgmt.storeless is not available): only the members
 * this project calls, written from its callers.
 */
package com.ibm.resmgmt.storeless.driver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.resmgmt.storeless.result.IResults;
import com.ibm.resmgmt.storeless.result.SpecificationViolation;
import com.ibm.resmgmt.storeless.spec.ITemporalSpecification;
import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.eclipse.util.CancelException;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.Selector;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.strings.Atom;

/**
 * Checks the specifications from the given entry nodes. The engine is not available: this stand-in
 * only looks inside each entry method, in bytecode order, without tracking objects. For
 * MUST_ALWAYS_FOLLOW a call accepted by the source filter with no later call accepted by the sink
 * filter is a violation; for MUST_NEVER_FOLLOW a source call with a later sink call is.
 */
public class DriverForRSAR {
	private final Set<ITemporalSpecification> specs;
	private final CallGraph cg;

	public DriverForRSAR(Set<ITemporalSpecification> specs, CallGraph cg) {
		this.specs = specs;
		this.cg = cg;
	}

	public IResults perform(Collection<CGNode> entries) throws CancelException {
		final Map<ITemporalSpecification, Set<SpecificationViolation>> violations = new LinkedHashMap<ITemporalSpecification, Set<SpecificationViolation>>();
		for (ITemporalSpecification spec : specs) {
			Set<SpecificationViolation> found = new LinkedHashSet<SpecificationViolation>();
			for (CGNode node : entries) {
				check(spec, node, found);
			}
			if (!found.isEmpty()) {
				violations.put(spec, found);
			}
		}
		return new IResults() {
			public IResults condense() {
				return this;
			}

			public Iterable<ITemporalSpecification> violated() {
				return violations.keySet();
			}

			public Set<SpecificationViolation> violations(ITemporalSpecification spec) {
				return violations.get(spec);
			}
		};
	}

	private void check(ITemporalSpecification spec, final CGNode node, Set<SpecificationViolation> found) {
		List<CallSiteReference> sites = new ArrayList<CallSiteReference>();
		for (Iterator<CallSiteReference> it = node.iterateCallSites(); it.hasNext();) {
			sites.add(it.next());
		}
		for (int i = 0; i < sites.size(); i++) {
			if (!spec.source().accepts(resolve(sites.get(i).getDeclaredTarget()))) {
				continue;
			}
			boolean followed = false;
			for (int j = i + 1; j < sites.size() && !followed; j++) {
				followed = spec.sink().accepts(resolve(sites.get(j).getDeclaredTarget()));
			}
			if (followed == (spec.kind() == ITemporalSpecification.Kind.MUST_NEVER_FOLLOW)) {
				final int line = lineOf(node.getMethod(), sites.get(i).getProgramCounter());
				found.add(new SpecificationViolation(new SpecificationViolation.Origin() {
					public int lineNumber() {
						return line;
					}

					public MethodReference context() {
						return node.getMethod().getReference();
					}
				}));
			}
		}
	}

	private static int lineOf(IMethod method, int pc) {
		try {
			return method.getLineNumber(pc);
		} catch (InvalidClassFileException e) {
			return -1;
		}
	}

	/** @return the method of the class hierarchy, or one standing for a method out of scope */
	private IMethod resolve(final MethodReference target) {
		IMethod m = cg.getClassHierarchy().resolveMethod(target);
		if (m != null) {
			return m;
		}
		return new IMethod() {
			public IClass getDeclaringClass() {
				return null;
			}

			public Atom getName() {
				return target.getName();
			}

			public MethodReference getReference() {
				return target;
			}

			public Selector getSelector() {
				return target.getSelector();
			}

			public String getSignature() {
				return target.getSignature();
			}

			public boolean isStatic() {
				return false;
			}

			public boolean isAbstract() {
				return false;
			}

			public boolean isClinit() {
				return false;
			}

			public int getNumberOfParameters() {
				return target.getNumberOfParameters();
			}

			public TypeReference getParameterType(int i) {
				return target.getParameterType(i);
			}

			public int getLineNumber(int bytecodeIndex) {
				return -1;
			}
		};
	}
}
