/*
 * Rule that flags classes that hold a pointer field but have no assignment operator. analyze takes
 * the compilation unit's declarations, keeps simple declarations that define classes, and asks
 * ClassMembersHelper for each class's member fields. classHasPointerField decides whether any
 * field declarator carries a pointer operator. Only then are the members scanned for a function
 * named operator=, and the class name is reported when none is found.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

import com.ibm.icu.text.Collator;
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
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * If class has a field that is a pointer we must define an assignment operator
 *
 */
public class RuleClassesAssignmentOperator extends AbstractAnalysisRule
{
	/**
	 * Evaluates to "operator=", with no space, and is compared through the default Collator with
	 * the source text of each member function name.
	 */
	private final static String OPERATOR_EQ = "operator ".trim() + "=";		//$NON-NLS-1$
	/**
	 * The loop relies on every node left by both filters being a simple declaration whose decl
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
			// Reset for each class so that one class's operator= cannot hide another class's
			// missing one.
			boolean foundNew = false;
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next(); 
			IASTCompositeTypeSpecifier classSpec = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
			List fieldList = ClassMembersHelper.getMemberFieldsOfClass(resource, classSpec,false,true,false);
			if(classHasPointerField(fieldList))
			{
				IASTDeclaration[] members = classSpec.getMembers();
				for(int iCtr=0;iCtr<members.length;iCtr++)
				{
					// A null name is skipped. A match only sets the flag, and the scan goes on
					// through the remaining members.
					IASTName fName = ClassMembersHelper.getMemberFunctionName(members[iCtr]);
					//check for the assignment operator
					if(fName != null && Collator.getInstance().equals(OPERATOR_EQ, fName.getRawSignature()))
						foundNew = true;					
				}
				
				if (! foundNew)
				{
					// The result is attached to the class name. For example, class Node { Node*
					// next; }; with no operator= is reported at Node.
					resource.generateResultsForASTNode(this, history.getHistoryId(), classSpec.getName());
				}
			}
		}//end for
	}
	
	/**
	 * Check if class has a pointer class member 
	 */
	private boolean classHasPointerField(List fieldList)
	{
		IASTPointerOperator[] pointerOperators;	
		for (Iterator it = fieldList.iterator(); it.hasNext();) 
		{
			// Every element of fieldList must be an IASTSimpleDeclaration, or this cast throws
			// ClassCastException.
			IASTSimpleDeclaration fieldDec = (IASTSimpleDeclaration)it.next();
			IASTDeclarator[] declarators = fieldDec.getDeclarators();				
			for(int iCtr=0;iCtr<declarators.length;iCtr++)
			{
				pointerOperators = declarators[iCtr].getPointerOperators();
				// Returns at the first declarator that has a pointer operator, so int *p or int
				// **pp qualifies. An empty field list returns false.
				if(pointerOperators.length>0)
				{						
					return true;
				}
			}//end for(member variable of simple declaration)			
		}//end for(loop members of class definition)
		return false;
	}
}
