/*
 * Flags constructors that leave some member fields of their class unset. analyze collects the
 * class declarations of the compilation unit and looks each one up by name in the resource's map
 * of constructors and destructors. It then passes that class's member fields and constructors to
 * checkForUnitializedMembers. For each constructor, that method starts from the full field list
 * and strikes out every field bound to the left operand of a top-level binary expression
 * statement, and every field named in the constructor chain. Any field left over produces one
 * result on that constructor's declarator.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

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
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConstructorChainInitializer;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;

public class RuleDeclarationUninitializedMember extends AbstractAnalysisRule {
		
	/**
	 * Both filters apply together, leaving only simple declarations that declare classes; analyze
	 * relies on this when it casts each survivor's decl specifier to a composite type specifier.
	 */
	private static IRuleFilter[] classFilter = new IRuleFilter[]{new ASTNodeTypeRuleFilter( 
			IASTNodeTypes.IASTSimpleDeclaration, true), new ClassRuleFilter(true)};


	/*
	 * @see com.ibm.rsaz.analysis.core.history.AnalysisHistoryEventHandler#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history){
		
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty( history.getHistoryId(), 
				"codereview.cpp.resource");

		//Only CDT analysis is run on C/C++ files
		int resourceType = resource.getResourceType();
		// Any other resource type skips the rule and produces no results.
		if(resourceType==0) {
			List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), 
					CodeReviewVisitor.TYPE_IASTDeclaration);
			//find simple declarations which are classes
			ASTHelper.satisfy(classList, classFilter);
			
			Map<String, ConstructorDestructor> classNameToConstructorAndDestructor = resource.getAllConstructorsAndDestructors();
			
			// With no constructors or destructors recorded for the unit, no class can be matched,
			// so the class loop is skipped.
			if(!classNameToConstructorAndDestructor.isEmpty()){
				Iterator<IASTNode> it = classList.iterator();
				IASTSimpleDeclaration sdec;
				IASTCompositeTypeSpecifier type;
				while (it.hasNext()) {
					sdec = (IASTSimpleDeclaration)it.next();
					type = (IASTCompositeTypeSpecifier) sdec.getDeclSpecifier();
					
					String className = type.getName().getRawSignature();
					
					// The lookup key is the raw source text of the class name; null means nothing
					// is recorded under that name, and the class is skipped.
					ConstructorDestructor constDest = classNameToConstructorAndDestructor.get(className);
					
					if(constDest != null){
						List<IASTNode> constructorList = constDest.getConstructors();
						//check each constructor
						
						List<?> memberFields = ClassMembersHelper.getMemberFieldsOfClass(resource, type, true, false, true);
						
						//check for members that have not been intialized in the constructor						
						checkForUnitializedMembers(history, resource, memberFields, constructorList);
					}
				}
			}
		}
	}
	
	/**
	 * @param history
	 * @param resource
	 * @param fieldList
	 * @param constructorList
	 */
	@SuppressWarnings("unchecked")
	private void checkForUnitializedMembers(AnalysisHistory history, CodeReviewResource resource, List<?> fieldList, List<IASTNode> constructorList){
		
		Iterator<IASTNode> it = constructorList.iterator();
		IASTFunctionDefinition fDef;
		IASTCompoundStatement body;
		IASTStatement[]statements;
		IASTStatement currentStatement;
		
		while (it.hasNext()) {
			
			// A fresh copy for each constructor, so fields struck out by one constructor are still
			// checked in the next.
			List<?> list = new ArrayList<Object>(fieldList);

			fDef = (IASTFunctionDefinition)it.next();
			body = (IASTCompoundStatement)fDef.getBody();
			// Only the direct statements of the body are scanned; assignments inside nested
			// blocks, loops or branches are not seen.
			statements = body.getStatements();
			
			for(int i = 0; i < statements.length; i++){
				
				currentStatement = statements[i];
				
				if(currentStatement instanceof IASTExpressionStatement){
					
					IASTExpressionStatement exp = (IASTExpressionStatement)currentStatement;
					IASTExpression expression = exp.getExpression();
					if(expression instanceof IASTBinaryExpression){
						IASTExpression operand1 = ((IASTBinaryExpression) expression).getOperand1();
						// Removes the first element equal to the left operand's binding; a binding
						// not in the list, such as one for a local variable, leaves the list
						// unchanged.
						list.remove(RulesHelper.getBindingFromExpression(operand1));
					}
				}
			}
			// Look for constructor chain
			IASTFunctionDeclarator declarator = fDef.getDeclarator();
			if(declarator instanceof ICPPASTFunctionDeclarator){
				ICPPASTConstructorChainInitializer[]constructorChain = 
					((ICPPASTFunctionDeclarator)declarator).getConstructorChain();
				for(int iCtr = 0; iCtr < constructorChain.length; iCtr++){
					// Example: fields {a, b}, body "a = 1;" and chain ": b(2)" empty the list, so
					// there is no result; without the chain, b remains and the constructor is
					// reported.
					list.remove(constructorChain[iCtr].getMemberInitializerId().resolveBinding());
				}
			}
			
			if(list.size()>0){
				// One result per constructor however many fields remain, placed on its declarator.
				resource.generateResultsForASTNode(this, history.getHistoryId(), fDef.getDeclarator());
			}
		}
	}
	
}
