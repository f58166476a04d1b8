package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.text.Collator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Matches all nodes whose name equals the given method name.
 * 
 */
public class MethodNameRuleFilter extends AbstractRuleFilter {

	private static final String SATISIFIES_METHOD_NAME = "satisfiesMethodName"; //$NON-NLS-1$
	private String methodName;
	/**
	 * When methodNames is non-null it takes precedence over methodName.
	 */
	private String[] methodNames;

	/**
	 * Constructs a new {@link IRuleFilter} that will match on the given methodName.
	 * 
	 * @param methodName        the method name to match
	 * @param inclusive
	 */
	public MethodNameRuleFilter(String methodName, boolean inclusive) {
		super(inclusive);
		this.methodName = methodName;
	}
	
	/**
	 * Constructs a new {@link IRuleFilter} that will match on the given methodNames.
	 * 
	 * @param methodNames     the method names to match
	 * @param inclusive
	 */
	public MethodNameRuleFilter(String[] methodNames, boolean inclusive) {
		super(inclusive);
		this.methodNames = methodNames;
	}

	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);    // required to correctly calculate success for the entire satisfies method.
		String identifier = null;

		// Declarations of types, methods and variables are accepted too, so this filter also
		// matches type and variable names, not just method names.
		switch (node.getNodeType()) {
		case ASTNode.TYPE_DECLARATION:
			identifier = ((TypeDeclaration) node).getName().getIdentifier();
			break;
			
		case ASTNode.METHOD_DECLARATION:
			identifier = ((MethodDeclaration) node).getName().getIdentifier();
			break;
			
		case ASTNode.METHOD_INVOCATION:
			identifier = ((MethodInvocation) node).getName().getIdentifier();
			break;
			
		case ASTNode.SUPER_METHOD_INVOCATION:
			identifier = ((SuperMethodInvocation) node).getName().getIdentifier();
			break;
			
		case ASTNode.QUALIFIED_NAME:
			// A qualified name is compared in full, for example "a.b.C", not only its last
			// segment.
			identifier = ((QualifiedName) node).getFullyQualifiedName();
			break;
		
		case ASTNode.VARIABLE_DECLARATION_FRAGMENT:
			identifier = ((VariableDeclarationFragment) node).getName().getIdentifier();
			break;

		default:
			Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object [] {SATISIFIES_METHOD_NAME, node.getClass().getName()}));
			break;
		}
		
		if (identifier != null) {
			if (methodNames == null) {
					// Compares with the default-locale Collator, whose default strength may treat
					// strings differing only in case or accents as equal.
					return Collator.getInstance().equals(identifier,methodName);
			} else {
				// An empty methodNames array never matches.
				for (int iCtr = 0; iCtr < methodNames.length; iCtr++) {
					if (Collator.getInstance().equals(identifier,methodNames[iCtr])) {
						return true;
					}
				}
				
				return false;
			}
		}else{
			// no identifier could be determined for this node, so the filter is not successful
			setSuccess(false);
		}
		return false;
	}

}
