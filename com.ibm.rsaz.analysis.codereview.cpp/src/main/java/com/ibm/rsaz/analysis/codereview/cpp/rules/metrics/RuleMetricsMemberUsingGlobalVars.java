/*
 * Reports member functions that use more distinct non-const global variables than a configurable
 * maximum (maxGlobalVarsUsed, default 1). analyze collects function definitions, drops those that
 * are not members, and records each remaining definition's binding in a second list at the same
 * index. countGlobalVarsUsedInMemberFunctions then resolves every reference to each writable
 * global declarator, finds the enclosing function definition and bumps that function's counter. As
 * a result, counters, the binding list and functionDefList all share one index order. Finally,
 * each counter above the maximum produces a result on the matching declarator.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.metrics;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.GlobalVariableRuleFilter;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;

/*
 * Metrics: Member function using more than max global vars
 */

public class RuleMetricsMemberUsingGlobalVars extends AbstractAnalysisRule {

	private static final String PARAM_MAX_VARS_USED = "maxGlobalVarsUsed";
	
	private static final int DEFAULT_MAX_VARS_USED = 1;

	// filters
	private static ASTNodeTypeRuleFilter fDefFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	private static IRuleFilter[] globalVarFilter =  new IRuleFilter[]{new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true), new GlobalVariableRuleFilter(true)};

	@Override
	public void analyze(AnalysisHistory history) throws NumberFormatException {

		// get the resource
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(),"codereview.cpp.resource");
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			 
			// get the list of function definitions
			IASTTranslationUnit tUnit = resource.getResourceCompUnit();
			List<IASTNode> functionDefList = resource.getTypedNodeList(tUnit, CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(functionDefList,fDefFilter);

			// get bindings for class functions
			List<IBinding> functionBindingsList = new ArrayList<IBinding>(5);
			for (Iterator<IASTNode> it = functionDefList.iterator(); it.hasNext();) {
				IASTFunctionDefinition fDef = (IASTFunctionDefinition)it.next();
				if(functionIsAMemberFunction(fDef)){
					functionBindingsList.add(fDef.getDeclarator().getName().resolveBinding());
				}else{
					// Removing non-members from functionDefList keeps it aligned with
					// functionBindingsList. The result loop relies on this when it maps
					// counters[iCtr] back to a definition.
					it.remove();
				}
			}
			
			// get global variables declarator bindings
			List<IASTNode> globalDecList = resource.getTypedNodeList(tUnit, CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(globalDecList,globalVarFilter);			
			
			// count the global vars used within each member function
			int[] counters = countGlobalVarsUsedInMemberFunctions(tUnit, functionBindingsList, globalDecList);
		
			// generate results
			int maxGlobalVars = getMaxGlobalVarsParameter();
			for(int iCtr=0; iCtr<counters.length; iCtr++){
				if(counters[iCtr]>maxGlobalVars){
					// counters[iCtr] belongs to the iCtr-th surviving definition, because both
					// lists were filled in the same pass. For example, a member using two globals
					// against the default maximum of 1 is reported.
					resource.generateResultsForASTNode(this, history.getHistoryId(),((IASTFunctionDefinition)functionDefList.get(iCtr)).getDeclarator());
				}
			}
		}
	}

	private int getMaxGlobalVarsParameter(){
		int maxGlobalVars = DEFAULT_MAX_VARS_USED;
		AnalysisParameter paramMax = this.getParameter(PARAM_MAX_VARS_USED);
		if (paramMax != null) {
			try {
				maxGlobalVars = NumberFormat.getNumberInstance().parse(paramMax.getValue()).intValue();
			} catch (ParseException e) {
				throw new NumberFormatException(e.getMessage());
			}
		}
		return maxGlobalVars;
	}
	
	/**
	 * for each globalVarDeclarator find references from within each application member function body
	 * 
	 * @return An array holding, for each member function, the number of distinct non-const global variables it uses
	 */
	private  int[]  countGlobalVarsUsedInMemberFunctions(IASTTranslationUnit tUnit, List<IBinding> list, List<IASTNode> globalDecList){
		int[] counters = setupCounters(list.size());
		// Tracks which functions have already been credited for the current declarator, so several
		// references to one variable inside one function add only one.
		List<IBinding> functionsUsingThisVariable = new ArrayList<IBinding>(5);
		
		for (Iterator<IASTNode> it = globalDecList.iterator(); it.hasNext();) {
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it.next();
			// Const globals are excluded. In a declaration such as int a, b; each declarator is
			// checked on its own, so a and b count as two variables.
			if(!sDec.getDeclSpecifier().isConst()){// only consider variables that are writable
				IASTDeclarator[] declarators = sDec.getDeclarators();
				for(int iCtr=0; iCtr<declarators.length; iCtr++){
					IASTName[] references = tUnit.getReferences(declarators[iCtr].getName().resolveBinding());
					for(int jCtr=0; jCtr<references.length; jCtr++){
						IASTFunctionDefinition parent = RulesHelper.getParentFunctionDefinition(references[jCtr]);
						if( parent!= null){
							IBinding binding = parent.getDeclarator().getName().resolveBinding();
							// Only references inside member functions count. A reference in a free
							// function, or outside any function definition (parent null), is
							// ignored.
							int index =list.indexOf(binding);
							if(index != -1){ 	
								if(!functionsUsingThisVariable.contains(binding)){
									counters[index] =counters[index]+1;
									functionsUsingThisVariable.add(binding);
								}
							}
						}
					}
					// Cleared per declarator, so each variable can add at most one to a given
					// function. If f reads g1 twice and g2 once, f ends with 2.
					functionsUsingThisVariable.clear();
				}
				
			}
		}
		
		return counters;	
	}

	private int[] setupCounters(int size) {
		int[] counters = new int[size];
		for (int iCtr = 0; iCtr < counters.length; iCtr++) {
			counters[iCtr] = 0;
		}
		return counters;
	}

	/*
	 *check if the functions is a member function 
	 */
	private boolean functionIsAMemberFunction(IASTFunctionDefinition def) {
		// A qualified declarator name such as A::f is treated as a member definition. Otherwise
		// the definition counts only when some ancestor is a composite type, meaning it is written
		// inside a class body.
		if(def.getDeclarator().getName() instanceof ICPPASTQualifiedName)
			return true;
		else{//check whether the function is defined inside a class
			IASTNode parent = def.getParent();
			while(parent != null ){
				if(parent instanceof IASTCompositeTypeSpecifier)
					return true;
				parent= parent.getParent();
			}
		}
		return false;
	}
}
