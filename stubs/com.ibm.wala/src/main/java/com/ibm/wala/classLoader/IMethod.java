/*
 * Stand-in for WALA's IMethod (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.classLoader;

import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.Selector;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.strings.Atom;

public interface IMethod {
	IClass getDeclaringClass();

	Atom getName();

	MethodReference getReference();

	Selector getSelector();

	/** @return e.g. p.C.m(Ljava/lang/String;)V */
	String getSignature();

	boolean isStatic();

	boolean isAbstract();

	boolean isClinit();

	/** @return the parameter count, the receiver of an instance method included */
	int getNumberOfParameters();

	/** @param i index, 0 = receiver of an instance method */
	TypeReference getParameterType(int i);

	int getLineNumber(int bytecodeIndex) throws InvalidClassFileException;
}
