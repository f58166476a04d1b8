/*
 * Stand-in for WALA's ShrikeCTMethod (com.ibm.wala is not used by this project): a method read from a class file,
 * with the call sites and line numbers the stand-in class hierarchy reads.
 */
package com.ibm.wala.classLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.Selector;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.strings.Atom;

public class ShrikeCTMethod implements IMethod {
	private final IClass klass;
	private final int access;
	private final MethodReference reference;
	private final Collection<CallSiteReference> callSites = new ArrayList<CallSiteReference>();
	private final TreeMap<Integer, Integer> lines = new TreeMap<Integer, Integer>();

	public ShrikeCTMethod(IClass klass, int access, MethodReference reference) {
		this.klass = klass;
		this.access = access;
		this.reference = reference;
	}

	public void addCallSite(CallSiteReference site) {
		callSites.add(site);
	}

	public void addLine(int startPc, int line) {
		lines.put(startPc, line);
	}

	/** @return the invoke instructions of the method, in bytecode order */
	public Collection<CallSiteReference> getCallSites() {
		return callSites;
	}

	public IClass getDeclaringClass() {
		return klass;
	}

	public Atom getName() {
		return reference.getName();
	}

	public MethodReference getReference() {
		return reference;
	}

	public Selector getSelector() {
		return reference.getSelector();
	}

	public String getSignature() {
		return reference.getSignature();
	}

	public boolean isStatic() {
		return (access & 0x0008) != 0;
	}

	public boolean isAbstract() {
		return (access & 0x0400) != 0;
	}

	public boolean isClinit() {
		return "<clinit>".equals(reference.getName().toString()); //$NON-NLS-1$
	}

	public int getNumberOfParameters() {
		return reference.getNumberOfParameters() + (isStatic() ? 0 : 1);
	}

	public TypeReference getParameterType(int i) {
		if (!isStatic()) {
			if (i == 0) {
				return klass.getReference();
			}
			i--;
		}
		return reference.getParameterType(i);
	}

	/** @return the source line of the instruction, or -1 without line numbers */
	public int getLineNumber(int bytecodeIndex) {
		java.util.Map.Entry<Integer, Integer> e = lines.floorEntry(bytecodeIndex);
		return e == null ? -1 : e.getValue();
	}

	@Override
	public String toString() {
		return reference.toString();
	}
}
