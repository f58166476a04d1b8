/*
 * Reports constructor member initializers that appear in a lower field position than the
 * initializer before them in the same constructor chain. analyze runs only for CPP_RESOURCE
 * resources, collects class declarations through classFilter, and looks up each class's
 * constructors by the raw text of the class name in the map from getAllConstructorsAndDestructors.
 * The field order comes from ClassMembersHelper.getMemberFieldsOfClass, and
 * checkInitializationOrder walks each constructor chain, comparing each initializer's position in
 * that list with the previous one.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ConstructorDestructor;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConstructorChainInitializer;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;

/**
 * <p>
 * Checks if variables are initialized in given order in constructors or not.
 * 
 */
public class RuleDeclarationInitializeOrder extends AbstractAnalysisRule {

	/**
	 * analyze casts each remaining declaration's specifier to IASTCompositeTypeSpecifier, so this
	 * filter must leave only class declarations.
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[] {
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
			new ClassRuleFilter(true), };

	@Override
	public void analyze(AnalysisHistory history) {
		// Gather required data and process the rule.
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(history.getHistoryId(),
						"codereview.cpp.resource");

		// only resources of type 0 are checked
		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE) {
			List<IASTNode> classList = resource.getTypedNodeList(resource
					.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList, classFilter);
			
			// Keyed by class name; when it is empty no class can match, so the method returns
			// before walking the class list.
			Map<String, ConstructorDestructor> classNameToConstructorAndDestructor = resource.getAllConstructorsAndDestructors();
			if(classNameToConstructorAndDestructor.isEmpty())
				return;
			
			
			// get all the class\struct definition from file
			Iterator<IASTNode> it = classList.iterator();
			while (it.hasNext()) {
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();
				// the specifier must be a class
				IASTCompositeTypeSpecifier classSpec = (IASTCompositeTypeSpecifier) sdec
						.getDeclSpecifier();

				// Get the class name
				String className = classSpec.getName().getRawSignature();

				//get the constructors of this class
				ConstructorDestructor constructorDestructor = classNameToConstructorAndDestructor.get(className);
				// A class with no entry in the map is skipped.
				if(constructorDestructor != null){
					List<IASTNode> constructorList =  constructorDestructor.getConstructors();
					
					//get variable order in class declaration.
					List fieldList = ClassMembersHelper.getMemberFieldsOfClass(resource,
							classSpec, true, false, false);
	
					//check for initialization order of variables
					checkInitializationOrder(history, resource, fieldList,
							constructorList);
				}
			}
		}
	}

	/**
	 * fieldList.indexOf is given the binding resolved from each initializer's member name, so a
	 * position is found only when fieldList holds an equal element.
	 */
	private void checkInitializationOrder(AnalysisHistory history,
			CodeReviewResource resource, List fieldList,
			List<IASTNode> constructorList) {

		Iterator<IASTNode> it = constructorList.iterator();
		while (it.hasNext()) {
			// The cast relies on the constructor list holding function definitions.
			IASTFunctionDefinition fDef = (IASTFunctionDefinition) it.next();
			IASTFunctionDeclarator declarator = fDef.getDeclarator();
			// The position of the previous initializer is reset for each constructor, so chains
			// are never compared across constructors.
			int lastVarIndex = 0;
			int currentVarIndex;
			if (declarator instanceof ICPPASTFunctionDeclarator) {
				ICPPASTConstructorChainInitializer[] constructorChain = ((ICPPASTFunctionDeclarator) declarator)
						.getConstructorChain();
				for (int iCtr = 0; iCtr < constructorChain.length; iCtr++) {
					currentVarIndex = fieldList.indexOf(constructorChain[iCtr]
							.getMemberInitializerId().resolveBinding());
					// An initializer that is not found in fieldList gives -1 and is never
					// reported.
					if (currentVarIndex != -1) {
						if (currentVarIndex < lastVarIndex) {
							resource.generateResultsForASTNode(this, history
									.getHistoryId(), constructorChain[iCtr]);
						}
					}
					// Updated even after a miss. With fields a, b, c at positions 0, 1, 2 and the
					// chain c(1), a(2), c gives 2 and a gives 0, which is less than 2, so a is
					// reported. If an unmatched initializer comes between them, the previous
					// position becomes -1 and a is not reported.
					lastVarIndex = currentVarIndex;
				}
			}

		}
	}
}
