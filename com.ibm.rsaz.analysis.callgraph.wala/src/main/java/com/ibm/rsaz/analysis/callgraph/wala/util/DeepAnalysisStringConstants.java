/*
 * Holds string and character constants, such as the constructor name '<init>', parentheses,
 * separators, a wildcard and an array suffix, that other analysis code can reference instead of
 * repeating literals.
 */
package com.ibm.rsaz.analysis.callgraph.wala.util;

public class DeepAnalysisStringConstants 
{
	public static final String BLANK = "";
	public static final String CONSTRUCTOR = "<init>";
	public static final char DOT = '.';
	/**
	 * Holds the forward slash '/', the separator used inside WALA type names such as Lcom/foo/Bar.
	 */
	public static final char BACK_SLASH = '/';
	public static final String METHOD_START = "(";
	public static final String METHOD_END = ")";
	public static final String STAR = "*";
	public static final String CLASS_METHOD_SEPERATOR = "#";
	public static final String ARGS_SEPERATOR = ",";
	public static final String ARRAY_SIGNATURE = "[]";
	public static final String Synthetic = "Synthetic";
	public static final String HYPHEN = "-";
	public static final String OR = "|";
}
