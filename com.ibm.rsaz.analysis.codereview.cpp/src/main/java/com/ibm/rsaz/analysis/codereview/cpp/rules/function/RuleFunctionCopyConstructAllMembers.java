package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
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

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConstructorChainInitializer;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPConstructor;

/**
 * A rule to check for when implementations of the copy constructor fail to correctly copy all members of a class
 * 
 */
public class RuleFunctionCopyConstructAllMembers extends AbstractAnalysisRule {

	/**
	 * Both filters must hold; the list is narrowed to simple declarations whose specifier is a
	 * class, which the casts in analyze rely on.
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true),new ClassRuleFilter(true)};
	

	/* Checks for classes who define a copy constructor that does not assign to all of their declared members. Local variables
	 * 	should not be checked but an analysis of the implementation of the function body is necessary to exclude those.
	 *  (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		
		// Get CodeReviewResource helper class from rule provider.
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// Check resource validity
		if (resource.getResourceType() != CodeReviewResource.CPP_RESOURCE) {
			return;
		}
		
		// Get all classes
		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(classList, classFilter);
		
		// Constructors are looked up by the raw class name text, so a class is skipped when its
		// name does not match a map key exactly.
		Map<String, ConstructorDestructor> classNameToConstructorAndDestructor = resource.getAllConstructorsAndDestructors();
		
		for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
			ICPPASTCompositeTypeSpecifier classSpec =(ICPPASTCompositeTypeSpecifier) sdec.getDeclSpecifier();
			String className = classSpec.getName().getRawSignature();
			ConstructorDestructor constDest = classNameToConstructorAndDestructor.get(className);
			if (constDest != null) {
				List<IASTNode> constructorList = constDest.getConstructors();
				// The boolean flags choose which members are returned; the list holds binding
				// objects compared by equals when assigned members are removed.
				List fieldList = ClassMembersHelper.getMemberFieldsOfClass(resource,classSpec,true, false, true);
				//only keep copy constructors in the list
				for (Iterator<IASTNode> constructorIterator = constructorList.iterator(); constructorIterator.hasNext();) {
					IASTFunctionDefinition fDef = (IASTFunctionDefinition)constructorIterator.next();
					IASTName name = fDef.getDeclarator().getName();
					// Removing through the iterator edits the list returned by getConstructors in
					// place, so later users of constDest see only copy constructors.
					if (!isCopyConstructor(name)) {
						//remove the AST node
						constructorIterator.remove();
					}
				}
				// With no copy constructor left the list is empty and nothing is reported.
				checkForUnassignedMembers(history, resource, fieldList, constructorList);
				
				//get the classes that this class inherits
			
				List<String> baseClassList = getClassesExtended(classSpec);
				if (baseClassList.size() > 0) {
					checkBaseClassesConstructorCalled(history, resource, baseClassList, constructorList);
				}
			}
			
		}
		
	}
	
	/**
	 * Check base classes - this really should be extended to check that a call is made with the other instance of the class
	 * TODO improve this check so that the constructor called on base classes has the same argument as that to the constructor overall
	 * @param history
	 * @param resource
	 * @param baseClassList
	 * @param opAssignList
	 */
	private void checkBaseClassesConstructorCalled(AnalysisHistory history,
			CodeReviewResource resource, List<String> baseClassList, List<IASTNode> opAssignList) {
		//for each instance
		for (Iterator<IASTNode> it = opAssignList.iterator(); it.hasNext();) {
			//copy the list, we will remove the base classes from this list as we check each
			List<String> list = new ArrayList<String>(baseClassList);	
			IASTFunctionDefinition fDef = (IASTFunctionDefinition)it.next();
			IASTFunctionDeclarator declarator = fDef.getDeclarator();
			// Stays empty unless the constructor has exactly one parameter, in which case no chain
			// initializer can match a non-empty argument text.
			String parameterName = "";
			if (declarator instanceof ICPPASTFunctionDeclarator) {
				IASTParameterDeclaration [] parameters = ((ICPPASTFunctionDeclarator)declarator).getParameters();
				if (parameters.length == 1) {
					parameterName = parameters[0].getDeclarator().getName().getRawSignature();
				}			
			}
			//check the constructor chain for base class initializers that are passed the parameter
			if (declarator instanceof ICPPASTFunctionDeclarator) {
				ICPPASTConstructorChainInitializer[] constructorChain = ((ICPPASTFunctionDeclarator)declarator).getConstructorChain();
				for (int i = 0; i < constructorChain.length; i++) {
					// Only initializers whose argument text is exactly the parameter name count;
					// Base(other.x) or Base(other) with a different name does not.
					if (!Collator.getInstance().equals(parameterName, constructorChain[i].getInitializerValue().getRawSignature())) {
						continue;
					}
					String name = constructorChain[i].getMemberInitializerId().getRawSignature();
					// Base names are compared as raw text, so a qualified base such as ns::Base
					// must be written the same way in the initializer.
					if (baseClassList.indexOf(name) != -1) {
						//we found a constructor chain initializer that is a base class constructor with the same parameter
						list.remove(name);
					}
				}
			}
			// One result per copy constructor if any base class was not initialized with the
			// copied object.
			if (list.size() > 0) {
				resource.generateResultsForASTNode(this, history.getHistoryId(),fDef.getDeclarator());				
			}
		}
	}

	/**
	 * Find all class names that are inherited
	 * @param node
	 * @return
	 */
	private List<String> getClassesExtended(ICPPASTCompositeTypeSpecifier node) {
		// Holds each base name in declaration order; a class without bases yields an empty list
		// and the base check is skipped.
		List<String> baseClasses = new ArrayList<String>(5);
		ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] base = node.getBaseSpecifiers();
		for (int i = 0; i < base.length; i++) {
			baseClasses.add(base[i].getName().getRawSignature());
		}

		return baseClasses;
	}
	
	
	/**
	 * Check constructors, see if there are any members that are not assigned
	 * TODO built in types (int etc.) cannot be found with the resolveBinding.
	 * TODO what about local variables
	 * TODO should try to implement some way to get multiple REs through having some detail variables (perhaps using the categories), or line number
	 * TODO the rule needs to find all of the classes - then check the constructors - if the members are not in the constructors - message them.... based on the copy constructor
	 * @param history
	 * @param resource
	 * @param fieldList
	 * @param opAssignList
	 */
	private void checkForUnassignedMembers(AnalysisHistory history,
			CodeReviewResource resource, List<IASTNode> fieldList, List<IASTNode> opAssignList) {
		for (Iterator<IASTNode> it = opAssignList.iterator(); it.hasNext();) {
			//copy the list, we will remove some things off of it and show
			//the ones that are left - the ones not assigned
			List<IASTNode> list = new ArrayList<IASTNode>(fieldList);
			
			IASTFunctionDefinition fDef = (IASTFunctionDefinition)it.next();
			//the body may be a compound
			IASTCompoundStatement body = (IASTCompoundStatement)fDef.getBody();
			//contains assignments
			IASTStatement [] statements = body.getStatements();
			// Only top-level statements are examined; assignments inside if blocks or loops are
			// not seen, so those members are reported.
			for (int i = 0; i < statements.length; i++) {
				//assume that the members are inited with expression statements
				if (statements[i] instanceof IASTExpressionStatement) {
					IASTExpressionStatement exp = ((IASTExpressionStatement)statements[i]);
					IASTExpression expression = exp.getExpression();
					//cannot reassign this - so dont have to check for it
					if (expression instanceof IASTBinaryExpression) {
						// The left operand of any binary expression counts as assigned, including
						// comparisons like a == b.
						IASTExpression operand1 = ((IASTBinaryExpression)expression).getOperand1();
						//we need to get the binding
                        list.remove(RulesHelper.getBindingFromExpression(operand1));									
					} 					
				}
			}
			
			//remove the members initialized in the constructor chain
			IASTFunctionDeclarator declarator = fDef.getDeclarator();
			if (declarator instanceof ICPPASTFunctionDeclarator) {
				ICPPASTConstructorChainInitializer[] constructorChain = ((ICPPASTFunctionDeclarator)declarator).getConstructorChain();
				for (int i = 0; i < constructorChain.length; i++) {
					// Removes by resolved binding, matching the binding objects held in fieldList.
					list.remove(constructorChain[i].getMemberInitializerId().resolveBinding());					
				}
			}
			//if something is left, the list holds the unassigned
			if (list.size() > 0) {			
				// The declarator is reported once per constructor, however many members are
				// unassigned.
				resource.generateResultsForASTNode(this, history.getHistoryId(),fDef.getDeclarator());				
			}
		}
	}
	
	/**
	 * Is the node the name of a copy constructor
	 * @param name
	 * @return
	 */
	private boolean isCopyConstructor(IASTName name) {
		IBinding binding = name.resolveBinding();
		if (binding instanceof ICPPConstructor) {
			String className = "";
			if (name instanceof ICPPASTQualifiedName) {
				 // For an out-of-class definition like A::A, the last name part gives the class
				 // name used for comparison.
				 className = ((ICPPASTQualifiedName)name).getLastName().getRawSignature();
			} else {
				className = name.getRawSignature();
			}
			IASTNode parent = name.getParent();
			if (parent instanceof ICPPASTFunctionDeclarator) {
				IASTParameterDeclaration[] parameters = ((ICPPASTFunctionDeclarator)parent).getParameters();
				// A copy constructor here must take exactly one parameter whose named type text
				// equals the class name; extra defaulted parameters or a qualified type name cause
				// it to be missed.
				if (parameters.length == 1) {
					IASTDeclSpecifier declSpecifier = parameters[0].getDeclSpecifier();
					if (declSpecifier instanceof IASTNamedTypeSpecifier) {
						return Collator.getInstance().equals(className, ((IASTNamedTypeSpecifier)declSpecifier).getName().getRawSignature());						
					}
				}
			}
		}	
		return false;
	}
}
