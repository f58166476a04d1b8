package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;

/**
 * A rule filter which checks for a null expression.  Typically this is used
 * to determine if a {@link ForStatement} or {@link EnhancedForStatement} has an expression
 * or not.
 */
public class ExpressionRuleFilter extends AbstractRuleFilter {

	private static final String SATISIFIES_EXPRESSION = "satisfiesExpression"; //$NON-NLS-1$
	private ASTNode expressionNode;
	
	/**
	 * Constructor
	 * 
	 * @param expressionNode The expression node to check for equality, or null to check that no expression exists
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public ExpressionRuleFilter(ASTNode expressionNode, boolean inclusive){
		super(inclusive);
		this.expressionNode = expressionNode;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node) {
		if(node.getNodeType() == ASTNode.FOR_STATEMENT){
			ForStatement fs = (ForStatement)node;
			Expression expression = fs.getExpression();
			// A for loop with no condition, such as "for(;;)", matches only when the filter was
			// built with a null expression.
			if(expression == null){
				if(expressionNode == null){
					return true;
				}
				return false;
			}
			// ASTNode.equals is identity, so only the very same node instance matches, not a
			// structurally equal expression.
			return expression.equals(expressionNode);
		} else if(node.getNodeType() == ASTNode.ENHANCED_FOR_STATEMENT){
			EnhancedForStatement efs = (EnhancedForStatement)node;
			Expression expression = efs.getExpression();
			if(expression == null){
				if(expressionNode == null){
					return true;
				}
				return false;
			}
			return expression.equals(expressionNode);
		} else {
			// Nodes other than for and enhanced-for statements are logged and never match.
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_EXPRESSION, node.getClass().getName()}));
		}
		
		return false;
	}

}
