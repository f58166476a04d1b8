/*
 * Reports static free functions of the compilation unit that no call in the same unit names.
 * Selected definitions, minus those with qualified names or lying inside a class body, go into a
 * map from binding to declarator. Each call through a plain name then removes its callee's
 * binding, and whatever remains at the end is reported at its declarator. The map is the only
 * state shared by the gathering, removal and reporting steps, so these must run in this order.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.OperatorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.StaticFunctionRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;

/**
 * <p>
 * This rule flags static functions that are never called.
 * </p>
 */
public class RuleFunctionStaticNeverCalled extends AbstractAnalysisRule
{
	/** Filters to apply to nodes returned by the default filter */
	private static ASTNodeTypeRuleFilter fncCallFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true);
	/**
	 * Narrows declarations to function definitions, combined with the operator and static filters;
	 * the cast in the gathering loop relies on the type filter.
	 */
	private static IRuleFilter[] defaultNodeFilters = new IRuleFilter[] {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),
																	  new OperatorFunctionDefinitionRuleFilter(false),
																	  new StaticFunctionRuleFilter(true)
																   	 };
	
	public void analyze(AnalysisHistory history) {
		IASTFunctionDefinition currentfunc = null;
		List<IASTNode> nodesToUse = null;
		IASTFunctionCallExpression fcall = null;
		IASTName name = null;
		// Keyed by binding so that a call's resolved name hits the same key as the definition; if
		// a binding is put twice, the later declarator replaces the earlier one.
		Map<IBinding,IASTFunctionDeclarator> staticfuncs = new HashMap<IBinding,IASTFunctionDeclarator>();
		
		Iterator<IASTNode> iter;
		
		CodeReviewResource codeReviewResource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		nodesToUse = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(nodesToUse, defaultNodeFilters);
		
		//gather up all static functions
		iter = nodesToUse.iterator();

		while (iter.hasNext()) {
			currentfunc = (IASTFunctionDefinition) iter.next();
			IASTFunctionDeclarator dec = currentfunc.getDeclarator();
			name = dec.getName();
			// A qualified name such as `A::f` marks a member defined outside its class body, and
			// such definitions are left out.
			if(!(name instanceof ICPPASTQualifiedName)){
                // In case the function is defined to be part of a class, ignore it
				if(!funcBelongsToClass(currentfunc)){
                    staticfuncs.put(name.resolveBinding(),dec);
				}
			}
		}
		//gather up all function calls
		nodesToUse = codeReviewResource.getTypedNodeList(codeReviewResource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(nodesToUse,fncCallFilter);
		iter = nodesToUse.iterator();
		while (iter.hasNext()) {
			IBinding b = null;
			fcall = (IASTFunctionCallExpression) iter.next();
			IASTExpression funcNameExp = fcall.getFunctionNameExpression();
			if (funcNameExp instanceof IASTIdExpression) {
				name = ((IASTIdExpression) funcNameExp).getName();
				b = name.resolveBinding();
			}
			//remove called funcs from staticfuncs list
			if (b != null) {
				staticfuncs.remove(b);
			}
			// Once every candidate has been matched, no later call can change the outcome, so the
			// scan stops early.
			if (staticfuncs.size() == 0) {
				break;
			}
		}
		// HashMap iteration order is unspecified, so the results are not emitted in source order.
		Set<IBinding> keys = staticfuncs.keySet();
		Iterator<IBinding> keyIter = keys.iterator();
		while (keyIter.hasNext()) {
			codeReviewResource.generateResultsForASTNode(this,history.getHistoryId(),staticfuncs.get(keyIter.next()));
		}
	}
	
	
	/**
	 * checks if the given function is defined to belong to a class
	 * @param funcDef
	 * @return true if the function definition belongs to a class definition else false
	 */
	private boolean funcBelongsToClass(IASTFunctionDefinition funcDef){
		// A null definition gives false.
		boolean retVal = false;
		if(funcDef != null){
			IASTNode parentNode = funcDef.getParent();
			// For a definition inside `struct S { static int f() {} };` the walk meets the
			// struct's composite type specifier and returns true.
			retVal = parentNode instanceof IASTCompositeTypeSpecifier;  
			// Climbs the parents until a composite type specifier is found or the root is passed;
			// above the top node parentNode becomes null, instanceof null is false, and the null
			// check ends the loop.
			while(parentNode != null && !retVal){
				parentNode = parentNode.getParent();
				retVal = parentNode instanceof IASTCompositeTypeSpecifier; 
			}
		}
		return retVal;
	}
}
