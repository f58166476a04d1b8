/*
 * Stand-in for WALA's AstMethod (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.cast.loader;

import com.ibm.wala.cast.tree.CAstSourcePositionMap.Position;
import com.ibm.wala.classLoader.IMethod;

/** A method read from source, with source positions. */
public interface AstMethod extends IMethod {
	Position getSourcePosition(int instructionIndex);

	Position getSourcePosition();
}
