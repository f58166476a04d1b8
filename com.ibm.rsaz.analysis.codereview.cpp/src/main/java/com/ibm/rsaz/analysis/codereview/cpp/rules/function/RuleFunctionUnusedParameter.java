/*
 * Reports parameters of function definitions that the body never refers to. analyze selects
 * definitions through the filter array, skips those that ClassMembersHelper reports as virtual,
 * and passes the rest to checkFunction. checkFunction gets from getVariablesUsedInFunction the
 * bindings of every id expression in the body. It then reports each parameter whose binding is
 * absent from that list, except a void parameter.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ConstructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTStandardFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * <p>
 * This rule flags unused function parameters.
 * </p>
 */
public class RuleFunctionUnusedParameter extends AbstractAnalysisRule
{

	/**
	 * Applied to a body's expressions, this keeps only id expressions, the name references whose
	 * bindings are compared with the parameter bindings.
	 */
	private static ASTNodeTypeRuleFilter idExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIdExpression, true);
	private static IRuleFilter[] functionDefFilter = new IRuleFilter[] {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),
																	  new ConstructorFunctionDefinitionRuleFilter(false)};
	public void analyze(AnalysisHistory history) {
		Iterator<IASTNode> iter;
		List<IASTNode> nodesToUse = null;
		IASTFunctionDefinition fDef;
		
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		nodesToUse = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(nodesToUse, functionDefFilter);
		
		iter = nodesToUse.iterator();
		while (iter.hasNext()) {
			fDef = (IASTFunctionDefinition) iter.next();
			if(ClassMembersHelper.memberIsVirtual(fDef)){
				//Don't process virtual functions
				continue;
			}else{
				checkFunction(history,codeReviewResource,fDef);
			}
		}
	}

	private void checkFunction(AnalysisHistory history, CodeReviewResource codeReviewResource, IASTFunctionDefinition def) {
		IASTFunctionDeclarator funcdec;
		IASTParameterDeclaration[] parms;
		IASTDeclSpecifier declSpecifier;
		// Body bindings are collected once per function, before any parameter is checked.
		List<IBinding> variableBindings = getVariablesUsedInFunction(codeReviewResource,def);
		funcdec = def.getDeclarator();
		// Only standard declarators expose parameters here; any other declarator kind, such as a
		// K&R-style C declarator, produces no results.
		if (funcdec instanceof IASTStandardFunctionDeclarator){
			parms = ((IASTStandardFunctionDeclarator)funcdec).getParameters();
			for(int iCtr=0;iCtr<parms.length;iCtr++){
				// Example: `int f(int a, int b) { return a; }` yields body bindings [a], so a is
				// skipped and b is reported, while `int g(void)` has a single void parameter and
				// nothing is reported.
				declSpecifier = parms[iCtr].getDeclSpecifier();
				//Don't report on void parms, don't report on parms whose binding is used in the body
				if((declSpecifier instanceof IASTSimpleDeclSpecifier && ((IASTSimpleDeclSpecifier)declSpecifier).getType() == IASTSimpleDeclSpecifier.t_void) ||
					((variableBindings.contains(parms[iCtr].getDeclarator().getName().resolveBinding()))))
				{
					continue;
				}else{
					// The result is placed on the parameter declaration, once for each unused
					// parameter.
					codeReviewResource.generateResultsForASTNode(this, history.getHistoryId(),parms[iCtr]);
				}
			}
		}
	}

	private List<IBinding> getVariablesUsedInFunction(CodeReviewResource codeReviewResource, IASTFunctionDefinition def) {
		// Duplicates are kept, one entry per reference, since checkFunction only tests membership.
		List<IBinding> variables = new ArrayList<IBinding>(10);
		//look at the code inside the function - find all the IASTIdExpressions it uses. Use the bindings to check if a parameter was used.
		List<IASTNode> list = codeReviewResource.getTypedNodeList(def.getBody(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(list, idExpFilter);
		for(Iterator<IASTNode> iter = list.iterator(); iter.hasNext();){
			IASTIdExpression idExp = (IASTIdExpression) iter.next();
			// Every id expression counts, so a parameter that is only read, only assigned or only
			// passed on to another call is treated as used.
			variables.add(idExp.getName().resolveBinding());
		}
		return variables;
	}

}
