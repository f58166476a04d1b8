package com.ibm.rsaz.analysis.codereview.cpp.rules.inheritance;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPClassType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPMethod;

/**
 * 
 * RuleInheritanceDesctructorVirtual is responsible for analyzing tjhe users code looking for descrepancies in virutal destructors.
 * This rule will fire when a class is found to be heirited from another class and that parent class has bad practices.
 * the rule will look for a class containing pointer member aswell as destructor is not declared virtual.
 *
 */
public class RuleInheritanceDesctructorVirtual extends AbstractAnalysisRule {
	
	/**
	 * Only nodes that pass both filters stay in the list, so every entry processed below can be
	 * cast to a simple declaration with a composite type specifier.
	 */
	private static IRuleFilter[] classFilter = {new ASTNodeTypeRuleFilter(
			IASTNodeTypes.IASTSimpleDeclaration, true), new ClassRuleFilter(true)};
	
	/**
	 * analyze is responsible for analyzing the users code and filtering the structures so that the classes and its parents can be
	 * analyzed.
	 * 
	 * @param history history
	 */
	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");

		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> classList = resource.getTypedNodeList(resource
					.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList,classFilter);
					
			for (IASTNode aClass : classList) {
				boolean parentsShouldHaveVirtualDestructor = false;
				IASTSimpleDeclaration tempClass = (IASTSimpleDeclaration) aClass;
				ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier) tempClass.getDeclSpecifier();
				IASTDeclaration classMembers[] = classSpecifier.getMembers();
				if (classMembers!=null) {
					// The scan stops at the first member found to be a pointer; once the flag is
					// true it is never reset.
					for (int i = 0; i < classMembers.length && !parentsShouldHaveVirtualDestructor; i++) {
						if (classMembers[i] instanceof IASTSimpleDeclaration) {
							IASTSimpleDeclaration tempMember = (IASTSimpleDeclaration) classMembers[i];
							IASTDeclarator[] declarators = tempMember.getDeclarators();
							// Because of the break, only the first declarator of each simple
							// declaration decides. In "int a, *b;" only "a" is looked at, so that
							// member does not set the flag.
							for (int j = 0; j < declarators.length; ++j) {
								IASTPointerOperator[] pointerOps = declarators[j]
										.getPointerOperators();
								parentsShouldHaveVirtualDestructor = pointerOps != null
								&& pointerOps.length > 0;
								break;
							}
						}
					}
					if (parentsShouldHaveVirtualDestructor) {
						ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier bases[] = classSpecifier
						.getBaseSpecifiers();
	
						// Every direct base is checked separately. A base whose name does not
						// resolve to a class type is skipped silently.
						for (int iCtr = 0; iCtr < bases.length; ++iCtr) {
							IBinding node = bases[iCtr].getName().resolveBinding();
							if (node instanceof ICPPClassType) {
								if (classContainsNonVirtualDestructor((ICPPClassType) node)) {
	
									// The result is attached to the base specifier, so there is
									// one result per offending base and not one for the class.
									resource.generateResultsForASTNode(this, history
											.getHistoryId(), bases[iCtr]);
	
								}
							}
						}
					}
				}
			}
		}
			
	}
	
	
	/**
	 * classContainsNonVirtualDestructor determines if the destructor within a class is virtual or not.
	 * 
	 * @param baseClass baseClass
	 * @return true if the destructor is non virtual, false otherwise
	 */
	private static boolean classContainsNonVirtualDestructor(
			ICPPClassType baseClass) {
		// Returns true at the first destructor that is not virtual. A class with no declared
		// destructor, or with a null method array, gives false.
		ICPPMethod[] methods = baseClass.getMethods();
		if ( methods != null ) 
		{
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].isDestructor() && !methods[i].isVirtual()) {
					return true;
				}
			}
			return false;
		}
		
		return false;
	}

}
