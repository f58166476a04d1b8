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
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTOperatorName;

/**
 * If a binary operator (<<,>>,|,&,^,%,/,*,-,+) is implemented, verify that
 * the matching assignment version is defined
 *
 */
public class RuleClassesDeclareOpEquals extends AbstractAnalysisRule {
	
	/**
	 * For each operator X here, "operatorX=" must also exist; e.g. "operator+" needs "operator+=".
	 */
	private static String[] binaryOperators = new String[] {"<<",">>","|","&","^","%","/","*","-","+"};
	private static ASTNodeTypeRuleFilter fOperatorName = new ASTNodeTypeRuleFilter(IASTNodeTypes.ICPPASTOperatorName,true);
	private static IRuleFilter[] classFilter = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true), new ClassRuleFilter(true)};

	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	@Override
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		if(resource.getResourceType()!=CodeReviewResource.CPP_RESOURCE)
			return;
		
		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(classList, classFilter);
		// Operator names across the whole compilation unit are collected once, for the
		// out-of-class search.
		List<IASTNode> fList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTName);
		ASTHelper.satisfy(fList, fOperatorName);
		
		for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) 
		{
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next(); 
			IASTCompositeTypeSpecifier classSpec = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();								
			IBinding classBinding = classSpec.getName().resolveBinding();
			IASTDeclaration[] members = classSpec.getMembers();
			
			for(int iCtr=0;iCtr<binaryOperators.length;iCtr++)
			{
				int i;
				//check that the binary operator is defined in class
				i = getIndexOfClassFunction(members, "operator ".trim() + binaryOperators[iCtr]);
				int j;
				//check that the assign operator is defined in class
				j = getIndexOfClassFunction(members, "operator ".trim() + binaryOperators[iCtr] + "=");
				// An in-class binary operator without its compound form is reported on the member
				// declaration.
				if((i >= 0) && (j == -1))
				{
					//The binary operator is defined in the class
					resource.generateResultsForASTNode(this, history.getHistoryId(), members[i]);
				}
				else
				{
					// This branch also runs when the binary operator is missing from the class,
					// and it still searches the file; only the in-class compound form is checked
					// before searching.
					if(j == -1){
						//Might be defined but outside of the class
						IASTFunctionDefinition fDef = checkForOperatorFunctionInFile(classBinding, binaryOperators[iCtr], fList);
						if(fDef != null){
							resource.generateResultsForASTNode(this, history.getHistoryId(), fDef.getDeclarator());
						}
					}
				}				
			}
		}
	}

	/**
	 *  Find a definition of the binary operator for the class outside of the class but in the same file 
	 * @param classBinding
	 * @param operatorToCheck
	 * @param fList
	 * @return IASTFunctionDefinition
	 */
	private IASTFunctionDefinition checkForOperatorFunctionInFile(IBinding classBinding, String operatorToCheck, List<IASTNode> fList)
	{
		for (Iterator<IASTNode> it = fList.iterator(); it.hasNext();) 
		{
			ICPPASTOperatorName opName = (ICPPASTOperatorName)it.next();
			String rawSig = opName.getRawSignature();
			// The raw text must match exactly, e.g. "operator+" with no space.
			if(Collator.getInstance().equals("operator ".trim() + operatorToCheck, rawSig))
			{
				IASTFunctionDefinition fDef = getParentFunctionDefinition(opName);
				if(fDef != null)
				{
					IASTDeclSpecifier declSpecifier = fDef.getDeclSpecifier();
					// The definition's return type, not its qualifier, must resolve to the class,
					// e.g. "A operator+(...)" for class A.
					if((declSpecifier instanceof IASTNamedTypeSpecifier) &&
							   (classBinding!=null) &&
							   (classBinding.equals(((IASTNamedTypeSpecifier)declSpecifier).getName().resolveBinding()))
						  )
					{
						// The first match in file order is returned.
						return fDef;
					}
				}
						  
			}
		}
		
		return null;
	}
	
	/**
	 * Get parent node of type function definition
	 * @param opName
	 * @return IASTFunctionDefinition
	 */
	private IASTFunctionDefinition getParentFunctionDefinition(IASTNode opName){
		IASTNode parent = opName.getParent();
		// The walk stops at the root; a name that is only declared and not inside a definition
		// yields null.
		while(parent != null && !(parent instanceof IASTFunctionDefinition)){
			parent = parent.getParent();
		}
		return (IASTFunctionDefinition)parent;
	}
	
	/**
	 * Get index of the member function with the given name, or -1 if there is none
	 * @param members
	 * @param funcName
	 * @return
	 */
	private int getIndexOfClassFunction(IASTDeclaration[] members, String funcName)
	{
		// The first member with a matching name wins, so any later overloads are ignored.
		for(int iCtr=0;iCtr<members.length;iCtr++)
		{
			IASTName fName = ClassMembersHelper.getMemberFunctionName(members[iCtr]);
			if(fName != null)
			{
				String sValue = fName.getRawSignature();
				if(Collator.getInstance().equals(funcName, sValue))
					return iCtr;
			}
		}
		return -1;
	}

}
