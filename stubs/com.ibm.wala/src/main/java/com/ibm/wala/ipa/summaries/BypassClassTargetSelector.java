/*
 * Stand-in for WALA's BypassClassTargetSelector (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.summaries;

import java.util.Set;

import com.ibm.wala.classLoader.IClassLoader;
import com.ibm.wala.ipa.callgraph.ClassTargetSelector;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.TypeReference;

/** A class selector that models allocations of the given types as synthetic classes. */
public class BypassClassTargetSelector implements ClassTargetSelector {
	private final ClassTargetSelector parent;
	private final Set<TypeReference> bypassed;

	/**
	 * The hierarchy and synthetic loader are dropped in this stub; WALA uses them to build
	 * synthetic classes.
	 */
	public BypassClassTargetSelector(ClassTargetSelector parent, Set<TypeReference> bypassed, IClassHierarchy cha,
			IClassLoader syntheticLoader) {
		this.parent = parent;
		this.bypassed = bypassed;
	}

	public ClassTargetSelector getParent() {
		return parent;
	}

	public boolean isBypassed(TypeReference type) {
		return bypassed.contains(type);
	}
}
