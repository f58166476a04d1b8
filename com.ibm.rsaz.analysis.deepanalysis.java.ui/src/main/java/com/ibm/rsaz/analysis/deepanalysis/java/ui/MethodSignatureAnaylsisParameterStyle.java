/*
 * Defines the method text stored in the parameter as the signature from
 * EntryPointsUtility.getWalaMethodSignature, and returns an empty string when that call throws
 * JavaModelException.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.ui;

import com.ibm.rsaz.analysis.callgraph.wala.util.EntryPointsUtility;
import com.ibm.rsaz.analysis.core.ui.styleparameter.MethodAnaylsisParameterStyle;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

/**
 * @description Returns the format which will get passed to the parameter string
 * 
 */

public class MethodSignatureAnaylsisParameterStyle extends MethodAnaylsisParameterStyle {

	@Override
	public String getFormattedMethodString(IMethod method) {
		try {
			return EntryPointsUtility.getWalaMethodSignature(method);
		} catch (JavaModelException e) {
			return "";
		}
	}

}
