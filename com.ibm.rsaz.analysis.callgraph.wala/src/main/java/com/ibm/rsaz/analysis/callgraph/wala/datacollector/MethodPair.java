package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

/**
 * Class to hold the starting method and the end method and the return type of 
 * the ending method. The condition for these methods is that starting method 
 * should reference the return value of the ending method.
 */
public class MethodPair {
	/**
	 * Fields are set only by the constructor and may be null; nothing checks them.
	 */
	private IMethod startMethod;
	private IMethod endMethod;
	private IType returnType;
	
	/**
	 * Public constructor.
	 * 
	 * @param startMethod
	 * @param returnType
	 * @param endMethod
	 */
	public MethodPair(IMethod startMethod, IType returnType, IMethod	endMethod ) {
		this.startMethod = startMethod;
		this.endMethod = endMethod;
		this.returnType = returnType;
	}

	/**
	 * @return the start method.
	 */
	public IMethod getStartMethod() {
		return startMethod;
	}

	/**
	 * @return the end method.
	 */
	public IMethod getEndMethod() {
		return endMethod;
	}

	/**
	 * @return the type.
	 */
	public IType getReturnType() {
		return returnType;
	}
}
