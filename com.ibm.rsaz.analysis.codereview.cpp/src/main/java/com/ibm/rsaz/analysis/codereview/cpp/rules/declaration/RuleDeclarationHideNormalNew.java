/*
 * Reports C++ classes that declare member operator new functions when none of them takes exactly
 * one parameter and at least one has a parameter after the first without a default value. analyze
 * runs only for CPP_RESOURCE resources and gathers class declarations through classFilter. For
 * each class, getNewOperatorFunctions picks the members named operator new, normalNewDefined looks
 * for a one-parameter overload, and newFunctionsHaveDefaultParameters checks whether every
 * overload can still be called with one argument through defaults. The result is reported on the
 * class name node.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;

/**
 * <p>
 * This rule checks for when the "normal" new operator is hidden by defining an overloaded new operator 
 * without also defining a normal "void * operator(size_t)".

 * 
 */
public class RuleDeclarationHideNormalNew extends AbstractAnalysisRule
{

	/**
	 * Compared with the raw source text of each member function name, so the match depends on how
	 * the name is spelled in the source.
	 */
	private static final String OPERATOR_NEW = "operator new";
	
	/**
	 * analyze casts each remaining declaration's specifier to IASTCompositeTypeSpecifier, so this
	 * filter must leave only simple declarations whose specifier is a class.
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[]{
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
		new ClassRuleFilter(true),
	};
	
	@Override
	public void analyze(AnalysisHistory history)
	{
		// Gather required data and process the rule.
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		// only resources of type 0 are checked
		if(resource.getResourceType() == CodeReviewResource.CPP_RESOURCE){
    	// All declarations of the compilation unit, narrowed in place on the next line to class
    	// declarations.
    	List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
    	ASTHelper.satisfy(classList, classFilter);
  
    	Iterator<IASTNode> it = classList.iterator();
    	while(it.hasNext())
    	{
    		IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();
   			// the specifier must be a class
   			IASTCompositeTypeSpecifier classSpec = (IASTCompositeTypeSpecifier) sdec.getDeclSpecifier();
   			
   			// Only members declared directly in this class are searched, so an operator new
   			// inherited from a base class is not seen.
   			IASTDeclaration members[] = classSpec.getMembers();
   			
   			// check if this function is overloaded new operator among member functions. 
   			List<IASTNode> newList = getNewOperatorFunctions(members);
			
   			// if we found overloaded new operator. Check if there is no default implementation 
   			// available i.e. contains only one arg of size_t type.
   			if(newList.size()>0 && !normalNewDefined(newList)){
   				// if default parameters are not defined then raise a alert.
   				if(!newFunctionsHaveDefaultParameters(newList))
   					resource.generateResultsForASTNode(this, history.getHistoryId(), classSpec.getName());
   			}
    	}
		}
	}

	/**
	 * Returns true only when every overload in newList has default values for all parameters after
	 * the first. For example, void* operator new(size_t, int n = 0) passes, while void* operator
	 * new(size_t, void* p) fails, and the class is then reported.
	 */
	private boolean newFunctionsHaveDefaultParameters(List<IASTNode> newList) {
		// Check if overloaded functions contain default parameters and we can treat it as normal new operator
		Iterator<IASTNode> it = newList.iterator();
		while(it.hasNext())
		{
			IASTDeclaration dec = (IASTDeclaration) it.next();	
			// Starts empty so that a declaration without a single C++ function declarator counts
			// as having no extra parameters and passes.
			IASTParameterDeclaration[] funcParameters = new IASTParameterDeclaration[0];
		    if(dec instanceof IASTSimpleDeclaration)
		    {   
		       	IASTSimpleDeclaration simpleDec = (IASTSimpleDeclaration)dec;
		        IASTDeclarator[] declarators = simpleDec.getDeclarators();
		        // A simple declaration with more than one declarator keeps the empty parameter
		        // array.
		        if(declarators.length==1 && declarators[0] instanceof ICPPASTFunctionDeclarator){
		            funcParameters = ((ICPPASTFunctionDeclarator)declarators[0]).getParameters();
		        }
		    }
		    else if(dec instanceof IASTFunctionDefinition)
		    {
		    	IASTFunctionDeclarator declarator = (((IASTFunctionDefinition)dec).getDeclarator());
		    	if(declarator instanceof ICPPASTFunctionDeclarator){
		            funcParameters = ((ICPPASTFunctionDeclarator)declarator).getParameters();
		    	}
		    }
		    // The first overload that lacks defaults ends the scan with false, and later overloads
		    // are not examined.
		    if(!extraFuncParametersHaveDefaultValue(funcParameters)){
		    	return false;
		    }
		}
		return true;
	}

	/**
	 * Index 0 is the size argument and is skipped; with zero or one parameter there is nothing
	 * extra, so the result is true.
	 */
	private boolean extraFuncParametersHaveDefaultValue(
			IASTParameterDeclaration[] funcParameters) {
		if(funcParameters.length<=1){
			return true;
		}
		for (int iCtr = 1; iCtr < funcParameters.length; iCtr++) {
			IASTDeclarator dec = funcParameters[iCtr].getDeclarator();
			// A parameter declarator without an initializer has no default value, which makes the
			// overload unusable as a normal new.
			if(dec.getInitializer()==null){
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true as soon as any overload has exactly one parameter; the type of that parameter
	 * is not checked.
	 */
	private boolean normalNewDefined(List<IASTNode> newList) {
		Iterator<IASTNode> it = newList.iterator();
		while(it.hasNext())
		{
			IASTDeclaration dec = (IASTDeclaration) it.next();	
			IASTParameterDeclaration[] funcParameters = new IASTParameterDeclaration[0];
			
		    if(dec instanceof IASTSimpleDeclaration)
		    {   
		       	IASTSimpleDeclaration simpleDec = (IASTSimpleDeclaration)dec;
		        IASTDeclarator[] declarators = simpleDec.getDeclarators();
		        if(declarators.length==1 && declarators[0] instanceof ICPPASTFunctionDeclarator){
		            funcParameters = ((ICPPASTFunctionDeclarator)declarators[0]).getParameters();
		        }
		    }
		    else if(dec instanceof IASTFunctionDefinition)
		    {
		    	IASTFunctionDeclarator declarator = (((IASTFunctionDefinition)dec).getDeclarator());
		    	if(declarator instanceof ICPPASTFunctionDeclarator){
		            funcParameters = ((ICPPASTFunctionDeclarator)declarator).getParameters();
		    	}
		    }
			if(funcParameters.length==1){
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps member order; members for which getMemberFunctionName gives null are skipped, and the
	 * initial capacity of 5 is only a sizing hint.
	 */
	private List<IASTNode> getNewOperatorFunctions(
			IASTDeclaration[] members) {
		List<IASTNode> list = new ArrayList<IASTNode>(5);
   		for (int iCtr = 0; iCtr < members.length; iCtr++) {
			IASTName fName = ClassMembersHelper.getMemberFunctionName(members[iCtr]);
			if(fName!=null){
				// Collator.getInstance uses the default locale, so equality follows that
				// collator's rules rather than String.equals.
				if ( Collator.getInstance().equals(OPERATOR_NEW, fName.getRawSignature())) {
					list.add (members[iCtr]);
				}
			}
		}
		return list;
	}
}
