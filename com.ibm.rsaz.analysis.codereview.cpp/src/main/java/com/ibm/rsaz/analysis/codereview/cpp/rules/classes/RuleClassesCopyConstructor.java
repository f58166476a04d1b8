/*
 * Rule that flags classes that hold a pointer field but have no copy constructor. analyze keeps
 * simple declarations that define classes and resolves the binding of each class name. When
 * ClassHasPointerField finds a pointer declarator among the fields, it scans the members for a
 * constructor with exactly one parameter whose named type resolves to that same binding. A class
 * with no such constructor is reported at its name.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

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
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * Check for Class Copy Constructor
 *
 */
public class RuleClassesCopyConstructor extends AbstractAnalysisRule {
	/**
	 * The loop relies on every node left by these filters being a simple declaration whose decl
	 * specifier can be cast to IASTCompositeTypeSpecifier.
	 */
	private static IRuleFilter[] classesFilter = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
													new ClassRuleFilter(true)};
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	@Override
	public void analyze(AnalysisHistory history) {		
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		if(resource.getResourceType()!=CodeReviewResource.CPP_RESOURCE)
			return;		
		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration); 
		ASTHelper.satisfy(classList, classesFilter);
		for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) 
		{
			// Reset for each class so that a copy constructor found in one class does not carry
			// over to the next.
			boolean foundNew = false;
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next(); 
			IASTCompositeTypeSpecifier classSpec = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
			// Resolved once per class. If it is null, no parameter can match, so a class with a
			// pointer field is always reported.
			IBinding classNameBinding = classSpec.getName().resolveBinding();
			//check only in case that the class has a pointer field
			List fieldList = ClassMembersHelper.getMemberFieldsOfClass(resource, classSpec, false, true, false);
			if(ClassHasPointerField(fieldList))
			{
				IASTDeclaration[] members = classSpec.getMembers();
				for(int iCtr=0;iCtr<members.length;iCtr++)
				{
					IASTParameterDeclaration[] parameters = ClassMembersHelper.getMemberFunctionParameters(members[iCtr]);
					// Exactly one parameter is required, so Buf(const Buf&, int) does not count as
					// a copy constructor.
					if(ClassMembersHelper.memberIsConstructor(members[iCtr]) && parameters.length==1)
					{
						// Only the decl specifier is compared, so for class Buf the constructors
						// Buf(const Buf&), Buf(Buf) and Buf(Buf*) all match, because the pointer
						// and reference operators sit on the declarator and are not checked.
						IASTDeclSpecifier declSpecifier = parameters[0].getDeclSpecifier();
						//the single parameter must be of the class type itself
						if((declSpecifier instanceof IASTNamedTypeSpecifier) &&
						   (classNameBinding!=null) &&
						   (classNameBinding.equals(((IASTNamedTypeSpecifier)declSpecifier).getName().resolveBinding()))
						  )
						{						
							foundNew = true;	
						}
					}//end if(parameter declaration)
								
				}//end for
				if (! foundNew)
				{
					// As in the assignment operator rule, the result is attached to the class name
					// rather than to the whole declaration.
					resource.generateResultsForASTNode(this, history.getHistoryId(), classSpec.getName());
				}
			}
		}//end for
	}
	
	/**
	 * Check if class has a pointer class member 
	 */
	private boolean ClassHasPointerField(List fieldList)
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
				// Returns at the first declarator that carries any pointer operator. An empty
				// field list, or fields with none, returns false.
				if(pointerOperators.length>0)
				{						
					return true;
				}
			}//end for(member variable of simple declaration)			
		}//end for(loop members of class definition)
		return false;
	}	
}
