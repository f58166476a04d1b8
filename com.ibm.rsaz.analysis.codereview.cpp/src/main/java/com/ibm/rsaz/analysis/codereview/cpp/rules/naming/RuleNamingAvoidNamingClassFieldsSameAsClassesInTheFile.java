/*
 * Reports every field of a C++ class whose name exactly matches the name of any class declared in
 * the same translation unit. analyze makes two passes over one filtered list of class
 * declarations. The first pass gathers every class name into list_class. The second pass walks
 * each class's member declarations and checks each non-function declarator's name against that
 * list. Matches are reported through the CodeReviewResource looked up for the current history ID,
 * which also supplies the parsed translation unit.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.naming;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

public class RuleNamingAvoidNamingClassFieldsSameAsClassesInTheFile extends AbstractAnalysisRule {

	/*
	 * Filters
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
	 	new ClassRuleFilter(true)
	 };
	
	public RuleNamingAvoidNamingClassFieldsSameAsClassesInTheFile() {
		// Empty
	}
	/**
	 * @param history the analysis history
	 */
	public void analyze(AnalysisHistory history) {
		// Get the history ID and source file
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.cpp.resource");
		// Only C++ resources are checked; any other resource type ends the analysis with no
		// results.
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)return;
			
		
		IASTTranslationUnit cu = resource.getResourceCompUnit();
		
		/*
		 * Get the class names in the file
		 */
		List<IASTNode> classList = resource.getTypedNodeList(cu, CodeReviewVisitor.TYPE_IASTDeclaration);		
		// The return value is ignored, so the filtering has to act on classList itself. The casts
		// below rely on it leaving only simple declarations whose declaration specifier is a
		// composite type.
		ASTHelper.satisfy(classList, classFilter);
		List<String> list_class = new ArrayList<String>();
		for (Iterator<IASTNode> nameIterator = classList.iterator(); nameIterator.hasNext();)  {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) nameIterator.next();
			IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
			// Names are later compared with List.contains, which means exact, case-sensitive
			// String.equals, so a field "point" does not match a class "Point".
			String name_class = classSpecifier.getName().toString();
			list_class.add(name_class);
		}
		/*
		 * Find fields with the same names as classes in the file
		 */
		for (Iterator<IASTNode> classIterator = classList.iterator(); classIterator.hasNext();)  {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) classIterator.next();
			IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
			IASTDeclaration[] members = classSpecifier.getMembers();
			for (int i =0 ; members.length >i ; i++){
				IASTDeclaration dec = members[i];
				if(dec instanceof IASTSimpleDeclaration){
					IASTDeclarator[] declarators = ((IASTSimpleDeclaration) dec).getDeclarators();
					for (int jCtr = 0; jCtr < declarators.length; jCtr++) {
						// Member function declarations such as "void draw();" carry a function
						// declarator and are skipped, so only data members are compared. Each
						// declarator of "int a, Line;" is checked on its own.
						if((declarators[jCtr] instanceof IASTFunctionDeclarator))continue;//Filter out functions
						String name_field = declarators[jCtr].getName().toString();
						if(list_class.contains(name_field)){
							// Example: with classes Point and Line, a member "Point Point;" inside
							// Line is reported on that declarator. A member named Line inside Line
							// is also reported, because the list holds every class name, including
							// the enclosing one.
							resource.generateResultsForASTNode(this, historyId, declarators[jCtr]);
						}	
					}	
				}		
			}
		}
	}
}
