/*
 * Stand-in for WALA's MethodReference (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.types;

import java.util.ArrayList;
import java.util.List;

import com.ibm.wala.util.strings.Atom;

public final class MethodReference extends MemberReference {
	private final Selector selector;
	private final List<String> parameters = new ArrayList<String>();
	private final String returnType;

	private MethodReference(TypeReference klass, Selector selector) {
		super(klass, Atom.findOrCreateUnicodeAtom(selector.getName()));
		this.selector = selector;
		String d = selector.getDescriptor();
		int i = 1;
		while (d.charAt(i) != ')') {
			int start = i;
			while (d.charAt(i) == '[') {
				i++;
			}
			i = d.charAt(i) == 'L' ? d.indexOf(';', i) + 1 : i + 1;
			parameters.add(d.substring(start, i));
		}
		returnType = d.substring(i + 1);
	}

	/**
	 * Each call builds a new instance in this stub, unlike WALA, which interns method references
	 * so that equal ones are the same object; compare them with equals here, not ==.
	 */
	public static MethodReference findOrCreate(TypeReference klass, String name, String descriptor) {
		return new MethodReference(klass, new Selector(name, descriptor));
	}

	public Selector getSelector() {
		return selector;
	}

	/** @return the number of declared parameters (no receiver) */
	public int getNumberOfParameters() {
		return parameters.size();
	}

	public TypeReference getParameterType(int i) {
		return TypeReference.findOrCreate(getDeclaringClass().getClassLoader(), dropSemicolon(parameters.get(i)));
	}

	public TypeReference getReturnType() {
		return TypeReference.findOrCreate(getDeclaringClass().getClassLoader(), dropSemicolon(returnType));
	}

	private static String dropSemicolon(String s) {
		return s.endsWith(";") ? s.substring(0, s.length() - 1) : s; //$NON-NLS-1$
	}

	@Override
	public String getSignature() {
		String type = getDeclaringClass().getName().toString();
		return type.substring(1).replace('/', '.') + '.' + selector;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MethodReference && ((MethodReference) o).getDeclaringClass().equals(getDeclaringClass())
				&& ((MethodReference) o).selector.equals(selector);
	}

	@Override
	public int hashCode() {
		return getDeclaringClass().hashCode() * 31 + selector.hashCode();
	}

	@Override
	public String toString() {
		return "< " + getDeclaringClass() + ", " + selector + " >"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
