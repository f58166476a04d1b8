package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTOperatorName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition
 */
public class OperatorFunctionDefinitionRuleFilter extends AbstractRuleFilter
{
	
	private static final String SATISIFIES_CONSTRUCTOR_FUNCTION = "satisfiesOperatorFunctionDefinition"; //$NON-NLS-1$
	private String operator = null;
	private String [] operators;
	
	/**
	 * Constructor.
	 *
	 * @param inclusive
	 */
	public OperatorFunctionDefinitionRuleFilter(boolean inclusive){	
		super(inclusive) ; 
	}

	/**
	 * Constructor
	 * 
	 * @param name of operator without "operator" keyword
	 * @param inclusive
	 */
	public OperatorFunctionDefinitionRuleFilter(String name, boolean inclusive){
		super(inclusive) ; 
		this.operator = name;
	}
	
	/**
	 * Constructor
	 * 
	 * @param names of operators without "operator" keyword
	 * @param inclusive
	 */
	public OperatorFunctionDefinitionRuleFilter(String [] names, boolean inclusive){
		super(inclusive) ; 
		this.operators = names;
	}

	/**
	 * @param node
	 */
	
	public boolean satisfies(IASTNode node) {	
		try
		{
			if (node instanceof IASTFunctionDefinition)
			{
				IASTFunctionDefinition fdef = ((IASTFunctionDefinition) node);
				IASTName functName = fdef.getDeclarator().getName();
				// For an out-of-class definition such as A::operator+, only the last name segment
				// holds the operator name.
				if (functName instanceof ICPPASTQualifiedName)
				{
					functName = ((ICPPASTQualifiedName)functName)
							.getLastName();
				}
				// With no names given, any operator definition matches.
				if (operator == null && operators == null) 
				{
					if( functName instanceof ICPPASTOperatorName){
						return true;
					}
				}
				else
				{
					if( functName instanceof ICPPASTOperatorName){
						// The single name is used only when no array was given; otherwise the
						// array takes precedence.
						if (operators == null) {
							String rawSig = ((ICPPASTOperatorName) functName).getRawSignature();
							// The stored name lacks the keyword, so "+" is compared as
							// "operator+"; a raw signature written with a space, such as "operator
							// +", would not match.
							return Collator.getInstance().equals(rawSig,
									"operator ".trim() + operator); //$NON-NLS-1$
						} 
						else {
							String rawSig = ((ICPPASTOperatorName) functName).getRawSignature();
							// Returns on the first matching name; when none match, control falls
							// through to the final false.
							for (int iCtr = 0; iCtr < operators.length; iCtr++) {
								if (Collator.getInstance().equals(rawSig,
										"operator ".trim() + operators[iCtr])) { //$NON-NLS-1$
									return true;
								}	
							}
						}
					}
				}
			}
			else
			{
				// Non-definition nodes are logged; the method then falls through to return false.
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_CONSTRUCTOR_FUNCTION, node.getClass().getName()}));
			}
		}
		catch( NullPointerException ex )
		{
			// This will do just fine in the case of a null pointer exception.
			// One could do a lot of null pointer checks such as 'node.getParent().getParent().getParent()' 
			// but why put up with all these exceptions please?
		}
		return false;
	}

}
