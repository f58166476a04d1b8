/*
 * Rule that reports data members declared public or protected. analyze keeps simple declarations
 * that define classes and splits each class's members by visibility through ClassMembersHelper. It
 * passes the public members and then the protected members to findNonPrivateMembers, which reports
 * every declarator among them that is not a function declarator, so member functions are not
 * flagged.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

import com.ibm.rsaz.analysis.cdt.compatability.CPPASTVisibility;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * Check for class fields that are public or protected
 *
 */
public class RuleClassesAvoidPublicProtectedFields extends AbstractAnalysisRule
{
	/**
	 * The loop relies on every node left by these filters being a simple declaration whose decl
	 * specifier can be cast to IASTCompositeTypeSpecifier.
	 */
	private static IRuleFilter[] classFilter = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true), new ClassRuleFilter(true)};

	@Override
	public void analyze(AnalysisHistory history) 
	{
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		if(resource.getResourceType()!=CodeReviewResource.CPP_RESOURCE)
			return;		
		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration); 
		ASTHelper.satisfy(classList, classFilter);
		for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) 
		{
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next(); 
			IASTCompositeTypeSpecifier classSpecifier = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();	
			
			
			IASTDeclaration[] members = classSpecifier.getMembers();
			List<IASTDeclaration> publicMembers = ClassMembersHelper.getMembersListWithVisibility(members, CPPASTVisibility.v_public,false);
			findNonPrivateMembers(history,resource,publicMembers);
			// The same list variable is reused for the protected members, which are checked in a
			// second, separate call.
			publicMembers = ClassMembersHelper.getMembersListWithVisibility(members, CPPASTVisibility.v_protected,false);
			findNonPrivateMembers(history,resource,publicMembers);			
		}				
	}

	/**
	 * Generate result msg check for non private members 
	 * @param history
	 * @param resource
	 * @param publicMembers
	 */
	private void findNonPrivateMembers(AnalysisHistory history,
			CodeReviewResource resource, List<IASTDeclaration> publicMembers) {
		IASTDeclarator[] declarators;
		for (Iterator<IASTDeclaration> iter = publicMembers.iterator(); iter.hasNext();) 
		{
			IASTDeclaration dec = iter.next();
			// Declarations that are not simple declarations, such as member function definitions,
			// are skipped.
			if(dec instanceof IASTSimpleDeclaration)
			{
				declarators = ((IASTSimpleDeclaration)dec).getDeclarators();
				for(int jCtr=0;jCtr<declarators.length;jCtr++)
				{
					// Each field declarator is reported on its own, so public: int a, *b; gives
					// two results, while void f(); gives none.
					if(!(declarators[jCtr] instanceof IASTFunctionDeclarator))
						resource.generateResultsForASTNode(this, history.getHistoryId(), declarators[jCtr]);
				}
			}
		}
	}
}
