package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.ipa.callgraph.impl.SetOfClasses;
import com.ibm.wala.types.TypeReference;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SetOfClasses implementation that uses a regex to determine if a class is in
 * the set. The regex is recompiled lazily after items are added.
 * 
 */
@SuppressWarnings("restriction")
public class RSAZSetOfClasses extends SetOfClasses {
	private String regex;
	private boolean needsCompile;
	private Pattern pattern;
	
	/**
	 * Constructs a RSAZ set of class from a set of string regex.
	 * 
	 * @param domains
	 */
	public RSAZSetOfClasses(Set<String> domains) {
		regex = makeRegex(domains);
		needsCompile = true;
	}

	/**
	 * The domains are joined with '|' into one alternation. An empty set throws
	 * NoSuchElementException, and the entries are used as regex text without quoting.
	 */
	private String makeRegex(Set<String> domains) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = domains.iterator();
		sb.append(iterator.next());
		
		while (iterator.hasNext()) {
			sb.append("|"); //$NON-NLS-1$
			sb.append(iterator.next());
		}
		
		return sb.toString();
	}
	
	/**
	 * Adds an IClass to the set. Appends it to the custom regex.
	 * 
	 * @param klass
	 */
	public void add(IClass klass) {
		if (klass != null) {
			// substring(1) drops the first character of the name, so the added pattern matches the
			// same form that contains(TypeReference) tests against. Dots and '$' are not escaped.
			regex += "|" + klass.getReference().getName().toString().substring(1); //$NON-NLS-1$
			needsCompile = true;
		}
	}
	
	/**
	 * Returns whether a class is in the set of classes.
	 * 
	 * @param klassName
	 * @return true if it in the set false otherwise
	 */
	public boolean contains(String klassName) {
		// Compiles only on first use after a change, so a run of add() calls compiles once.
		if (needsCompile) {
			compile();
		}
		
		Matcher m = pattern.matcher(klassName);
		
		// matches() requires the whole name to match one alternative; a prefix is not enough.
		return m.matches();
	}
	
	private void compile() {
		pattern = Pattern.compile(regex);
		needsCompile = false;
	}

	/**
	 * Returns whether a class is in the set of classes.
	 * 
	 * @param klass
	 * @return true if it in the set false otherwise
	 */
	public boolean contains(TypeReference klass) {
		boolean retValue = false;
		
		if (klass != null) {
			retValue = contains(klass.getName().toString().substring(1));
		}
		return retValue;
	}
}
