package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.internal.ASTHelperUtils;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * A rule filter that filters ASTNodes based on parent nodes which enclose the provided node.
 * For example, provided a MethodDeclaration ASTNode, this filter will determine if it is 
 * contained within a TypeDeclaration ASTNode or an AnonymousClassDeclaration ASTNode.
 */
public class EnclosingNodeRuleFilter extends AbstractRuleFilter {

	private ASTNode enclosingNode;

	/**
	 * Constructor
	 * 
	 * @param enclosingNode The node expected to enclose matching nodes
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public EnclosingNodeRuleFilter(ASTNode enclosingNode, boolean inclusive){
		super(inclusive);
		this.enclosingNode = enclosingNode;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node){
		// The nearest enclosing type-like node of the given node is compared with the configured
		// one; a null configured node throws NullPointerException here.
		ASTNode enclosingNode = ASTHelperUtils.getEnclosingASTNodeType(node);
		return this.enclosingNode.equals(enclosingNode);
	}

	/**
	 * Lets one filter instance be reused against a different enclosing node without being rebuilt.
	 */
	public void setEnclosingNode(ASTNode enclosingNode) {
		this.enclosingNode = enclosingNode;
	}
	
	
}
