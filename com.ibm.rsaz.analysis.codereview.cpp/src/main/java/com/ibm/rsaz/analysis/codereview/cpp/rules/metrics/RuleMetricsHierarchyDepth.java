package com.ibm.rsaz.analysis.codereview.cpp.rules.metrics;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier;

/**
 * Metrics: Computes the inheritance hierarchy depth of each class declared in a C++ file.
 * Reports if the depth is greater than max allowed.
 *
 */
public class RuleMetricsHierarchyDepth extends AbstractAnalysisRule {

	private static final String PARAM_MAX_DEPTH = "maxHierarchyDepth";

	private static final int DEFAULT_MAX_DEPTH = 5;

	// filters
	private static IRuleFilter[]  classFilter = new IRuleFilter[]{new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true), new ClassRuleFilter(true)};
	
	@Override
	public void analyze(AnalysisHistory history) throws NumberFormatException {
		
		// get the threshold value
		int maxDepth = DEFAULT_MAX_DEPTH;
		AnalysisParameter paramMax = this.getParameter(PARAM_MAX_DEPTH);
		if (paramMax != null) {
			try {
				// The parsed number is truncated by intValue; unparsable text surfaces as a
				// NumberFormatException.
				maxDepth = NumberFormat.getNumberInstance().parse(paramMax.getValue()).intValue();
			} catch (ParseException e) {
				throw new NumberFormatException(e.getMessage());
			}
		}

		// get the resource
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(),"codereview.cpp.resource");
		// Only resources of type 0 are analysed; for other types nothing is reported.
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) { 

			// get the list of class declarations
			List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList,classFilter);
			
			// create a map from each class to its base classes
			Map<IBinding,ICPPASTBaseSpecifier[]> classStructureMap = getClassStructureMap(resource);
			
			// count classes inheritance depth
			for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) {
				IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it.next();
				ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier) sDec.getDeclSpecifier();
				// Depth starts at 0, so a class with no base classes has depth 0 and a single base
				// gives 1.
				int hierarchyDepth = classInheritanceHierarchyContainsClass(classStructureMap, classSpec, 0);
				if(hierarchyDepth > maxDepth){
					resource.generateResultsForASTNode(this, history.getHistoryId(),classSpec.getName());					
				}
			}
		}
	}

	/*
	 * compute the inheritance depth of the given class by following its base classes
	 */
	private int classInheritanceHierarchyContainsClass(
					Map<IBinding,ICPPASTBaseSpecifier[]> classStructure, 
					IASTNode derived,int count) {
			
		// Other node kinds contribute nothing and end the recursion.
		if(!(derived instanceof IASTCompositeTypeSpecifier) && !(derived instanceof ICPPASTBaseSpecifier))
			return count;
		
		// get binding
		IBinding derivedClassBinding = null;
		if( derived instanceof ICPPASTBaseSpecifier)
			derivedClassBinding = ((ICPPASTBaseSpecifier)derived).getName().resolveBinding();
		else if(derived instanceof IASTCompositeTypeSpecifier)
			derivedClassBinding = ((IASTCompositeTypeSpecifier)derived).getName().resolveBinding();
		
		// class is known in this file
		if(derivedClassBinding != null && classStructure.containsKey(derivedClassBinding)){
			ICPPASTBaseSpecifier[] baseSpecifiers = classStructure.get(derivedClassBinding);
			if (baseSpecifiers.length > 0) {// this is part of an inheritance hierarchy
				count++;
			}
			// check all the base classes
			int max = 0;
			for (int iCtr = 0; iCtr < baseSpecifiers.length; iCtr++) {
				// Each base starts from 0 and only the deepest branch is kept, so multiple
				// inheritance widens but does not deepen the count.
				int next = classInheritanceHierarchyContainsClass(classStructure,baseSpecifiers[iCtr], 0);
				if(next>max){
					max = next;
				}
			}
			// The recursion has no visited set, so a cycle in the map would not terminate.
			return count + max;
		// class not declared in this file
		}else{
			return count;
		}
	}

	
	/*
	 * create a map containing class structure and inheritance
	 */
	private Map<IBinding,ICPPASTBaseSpecifier[]> getClassStructureMap(CodeReviewResource resource) {
		Map<IBinding,ICPPASTBaseSpecifier[]> map = new HashMap<IBinding,ICPPASTBaseSpecifier[]>(5);
		// get the list of class declarations
		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(classList,classFilter);
		for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) {
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it.next();
			ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier) sDec.getDeclSpecifier();
			
			ICPPASTBaseSpecifier[] baseSpecifiers = classSpec.getBaseSpecifiers();
			// Keyed by binding so base specifiers resolving to the same class find its entry; a
			// later declaration with an equal binding replaces the earlier one.
			map.put(classSpec.getName().resolveBinding(), baseSpecifiers);
		}
		return map;
	}
	
	
}
