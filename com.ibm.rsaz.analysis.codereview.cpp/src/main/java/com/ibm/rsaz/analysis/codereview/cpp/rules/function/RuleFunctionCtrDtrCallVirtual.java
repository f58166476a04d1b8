package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ConstructorDestructor;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/**
 * Reports calls from a class's constructors and destructors to member functions declared virtual
 * in that same class.
 */
public class RuleFunctionCtrDtrCallVirtual extends AbstractAnalysisRule {
	
	/**
	 * Rule filters used by the rule
	 */
	private static ASTNodeTypeRuleFilter simpleDec = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	private static ASTNodeTypeRuleFilter funcCall = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true);
	private static ClassRuleFilter classes = new ClassRuleFilter(true);
	
	/*
	 * @see com.ibm.rsaz.analysis.core.history.AnalysisHistoryEventHandler#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history){
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty( history.getHistoryId(), 
				"codereview.cpp.resource");
		
		//Only CDT analysis is run on C/C++ files
		int resourceType = resource.getResourceType();
		if(resourceType==0) {
			
			List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), 
					CodeReviewVisitor.TYPE_IASTDeclaration);
			//find simple declarations which are classes
			ASTHelper.satisfy(classList, simpleDec);
			// Order matters: the simple declaration filter runs first so the class filter sees
			// only simple declarations.
			ASTHelper.satisfy(classList, classes);
			
			Map<String, ConstructorDestructor> classNameToConstructorAndDestructor = null; 			
			classNameToConstructorAndDestructor = resource.getAllConstructorsAndDestructors();
			
			//Iterate over classes
			Iterator<IASTNode> it = classList.iterator();
			IASTSimpleDeclaration sdec;
			ICPPASTCompositeTypeSpecifier classSpec;
			while (it.hasNext()) {
				sdec = (IASTSimpleDeclaration) it.next();
				classSpec = (ICPPASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
				
				String className = classSpec.getName().getRawSignature();
				
				ConstructorDestructor constDest = classNameToConstructorAndDestructor.get(className);

				if(constDest != null){
					// The copy lets destructors be added without changing the constructor list
					// held in the map.
					List<IASTNode> constructorList = new ArrayList<IASTNode>(constDest.getConstructors());
					constructorList.addAll(constDest.getDestructors());
					Iterator<IASTNode> it2 = constructorList.iterator();
					IASTFunctionDefinition fDef;
					while (it2.hasNext()) {
						fDef = (IASTFunctionDefinition) it2.next();
						
						//Retrieve a list of function calls in fDef
						List<IASTNode> fCallList = resource.getTypedNodeList(fDef.getBody(), 
								CodeReviewVisitor.TYPE_IASTExpression);
						// fCallList is cut down in place to just the virtual calls, and whatever
						// remains is reported.
						ASTHelper.satisfy(fCallList, funcCall);
						//check each function call to see if it is a virtual function
						findVirtualFunctionCalls(classSpec.getMembers(), fDef, fCallList);
						//If it is a virtual function, create an error marker
						resource.generateResultsForASTNodes(this, history.getHistoryId(), fCallList);
					}
				}
			}
		}
	}


	/**
	 * Helper method to ensure that the function calls in the passed in list are to virtual functions.
	 * Non virtual functions are removed from the list.
	 * @param members
	 * @param def
	 * @param callList
	 */
	private void findVirtualFunctionCalls(IASTDeclaration[] members, IASTFunctionDefinition def,
			List<IASTNode> callList) {
		Iterator<IASTNode> it = callList.iterator();
		IASTFunctionCallExpression fCall;
		
		while(it.hasNext()){
			fCall = (IASTFunctionCallExpression) it.next();
			// Matching uses the raw text of the called expression, so a qualified call such as
			// "this->f" or "Base::f" does not match the member name "f" and is dropped.
			if(!functionIsVirtual(members, fCall.getFunctionNameExpression().getRawSignature())){
				it.remove();
			}
		}
	}
	
	/**
	 * @param members
	 * @return true is there is a member in the class that matches the specified function and 
	 * it is virtual
	 */
	private boolean functionIsVirtual(IASTDeclaration[] members, String functionToCheck){
		IASTName fName;
		
		// Only members declared in this class are searched; virtual functions declared only in a
		// base class are not found.
		for(int iCtr = 0; iCtr < members.length; iCtr++){
			fName = ClassMembersHelper.getMemberFunctionName(members[iCtr]);
			if(fName != null && 
					Collator.getInstance().equals(functionToCheck, fName.getRawSignature())){
				// The first member whose name matches decides; with overloads of the same name,
				// only the first one's virtual flag counts.
				return ClassMembersHelper.memberIsVirtual(members[iCtr]);
			}
		}
		return false;
	}
}
