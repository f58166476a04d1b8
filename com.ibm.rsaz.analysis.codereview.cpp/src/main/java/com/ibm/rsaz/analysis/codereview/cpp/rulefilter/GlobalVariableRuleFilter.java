/*
 * Decides whether an AST node is a variable declaration at global scope. Only a simple declaration
 * can pass: composite type definitions and lone function prototypes are rejected, and then the
 * parent must be the translation unit or a namespace definition. Other node kinds are logged as
 * severe and rejected, and a caught NullPointerException also yields false.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rulefilter;

import com.ibm.rsaz.analysis.codereview.cpp.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.Messages;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamespaceDefinition;

/**
 * @see org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration
 */
public class GlobalVariableRuleFilter extends AbstractRuleFilter
{
	private static final String SATISIFIES_GLOBAL_VARIABLE = "satisfiesGlobalVariableRuleFilter"; //$NON-NLS-1$
	
	/**
	 * Constructor.
	 *
	 * @param inclusive
	 */
	public GlobalVariableRuleFilter(boolean inclusive){
         super(inclusive);
	}

	/**
	 * @param node
	 */
	
	public boolean satisfies(IASTNode node)
	{
		try
		{
			if (node instanceof IASTSimpleDeclaration) {
				IASTSimpleDeclaration sd = (IASTSimpleDeclaration) node;
				IASTDeclSpecifier type = sd.getDeclSpecifier();
				
				// We will not consider struct definitions to be variable declarations
				if (type instanceof IASTCompositeTypeSpecifier) {
					return false;
				}
				IASTDeclarator[] decls = sd.getDeclarators();
				// Only a lone function declarator is excluded: `int f(), x;` has two declarators
				// and goes on to the scope check, and a declaration with zero declarators is
				// decided by scope alone.
				if ((1 == decls.length) && (decls[0] instanceof IASTFunctionDeclarator)) {
					return false;
				}
				IASTNode parent = node.getParent();
				
				// Global means declared at file scope or directly inside a namespace
				if( parent instanceof IASTTranslationUnit || parent instanceof ICPPASTNamespaceDefinition ){
					return true;
				}
				else {
					return false;
				}
			}else{
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISIFIES_GLOBAL_VARIABLE, node.getClass().getName()}));
				return false;
			}
		}
		catch(NullPointerException ex)
		{
			//Do nothing, go to the end and return false
		}
		// Reached after a caught NullPointerException; for a null node, the getClass call in the
		// logging branch throws and ends here.
		return false;
	}
}
