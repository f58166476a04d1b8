/*
 * Collects the constructor and destructor definition nodes of one class, as filled by
 * ASTHelper.getConstructorsAndDestructors. Both lists are created on the first add, and the
 * getters return an empty list until then, so callers never receive null.
 */
package com.ibm.rsaz.analysis.codereview.cpp.ast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;

public class ConstructorDestructor {
	private List<IASTNode> constructors = null;
	private List<IASTNode> destructors = null;

	public void AddConstructor(IASTNode node){
		if(constructors == null){
			constructors = new ArrayList<IASTNode>(1);
		}
		constructors.add(node);
	}

	public void AddDestructor(IASTNode node){
		if(destructors == null){
			destructors = new ArrayList<IASTNode>(1);
		}
		destructors.add(node);
	}

	/**
	 * Returns the live list once any node has been added.
	 */
	public List<IASTNode> getConstructors(){
		List<IASTNode> retVal = Collections.emptyList();
		if(constructors != null){
			retVal = constructors;
		}
		return retVal;
	}

	public List<IASTNode> getDestructors(){
		List<IASTNode> retVal = Collections.emptyList();
		if(destructors != null){
			retVal = destructors;
		}
		return retVal;
	}
}
