package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * A rule filter that checks if a declaration's fragment list size is equal to a value.
 */
public class FragmentCountRuleFilter extends AbstractRuleFilter {

	private static final String SATISIFIES_FRAGMENT_SIZE = "satisfiesFragmentSize"; //$NON-NLS-1$

	/**
	 * The count of fragments
	 */
	private int fragmentCount;
	
	/**
	 * Constructor
	 * 
	 * @param fragmentCount The number of fragments to check for
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public FragmentCountRuleFilter(int fragmentCount, boolean inclusive){
		super(inclusive);
		this.fragmentCount = fragmentCount;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);
		List<?> fragments = null;
		switch(node.getNodeType()){
			case ASTNode.FIELD_DECLARATION:
				FieldDeclaration fd = (FieldDeclaration)node;
				fragments = fd.fragments();
				
				break;
			case ASTNode.VARIABLE_DECLARATION_STATEMENT:
				VariableDeclarationStatement vds = (VariableDeclarationStatement)node;
				fragments = vds.fragments();
				break;
			default:
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_FRAGMENT_SIZE, node.getClass().getName()}));
				break;
		}
		
		// Only unsupported node types leave the list null here; they are logged above and then
		// handed to the null-binding handling.
		if(fragments == null) {
			return handleNullBinding();
		}
		// "int a, b = 2;" has two fragments.
		if(fragments.size() == fragmentCount){
			return true;
		}
		return false;
	}
	

}
