package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ConstructorDestructor;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;

/**
 * RuleFunctionPreferInitialization implements the logic required to
 * return the results for the rule ("Prefer Initialization")
 */
public class RuleFunctionPreferInitialization extends AbstractAnalysisRule {

	/*
	 ** Static variables
	 */
	private static ASTNodeTypeRuleFilter simpleDec = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	private static ClassRuleFilter classes = new ClassRuleFilter(true); 
	
	
	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");


		// Only resources of type 0 are analyzed
		if ( resource.getResourceType() != CodeReviewResource.CPP_RESOURCE )
			return;

		/*
		 ** Get the list of nodes of this source file and filter it to get just the
		 ** class declarations.
		 */
		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		
		// keep only the nodes that satisfy the filters
		// (not class will be removed)
		ASTHelper.satisfy(classList, simpleDec);
		// The two filters are applied one after the other; the first keeps node type 85, the
		// second keeps only class declarations.
		ASTHelper.satisfy(classList, classes);
		
		
		Map<String, ConstructorDestructor> classNameToConstructorAndDestructor = resource.getAllConstructorsAndDestructors();

		/*
		 ** Extract the list of all classes defined in this source file
		 */
		Iterator<IASTNode> it = classList.iterator();
		while (it.hasNext()) {
			IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
			IASTCompositeTypeSpecifier type = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();

			String className = type.getName().getRawSignature();

			// Constructors are looked up by the raw class name text, so classes with the same name
			// share one entry; a class with no entry is skipped.
			ConstructorDestructor constDest = classNameToConstructorAndDestructor.get(className);
			if (constDest != null) {
				List<IASTNode> constructorList = constDest.getConstructors();

				checkAssignmentStatements(history, resource, constructorList);
			}
		}
	}
	
	private void checkAssignmentStatements(AnalysisHistory history, CodeReviewResource resource, List<IASTNode> constructorList)
	{		
		Iterator<IASTNode> it = constructorList.iterator();
		while (it.hasNext()) {
			
			IASTFunctionDefinition fDef = (IASTFunctionDefinition)it.next();
			// The body is assumed to be a compound statement; a constructor with a different body
			// node would fail this cast.
			IASTCompoundStatement body 	= (IASTCompoundStatement) fDef.getBody();
			
			IASTStatement[] statements 	= body.getStatements();
			
			for ( int i=0; i < statements.length; i++ )
			{
				// Only top-level statements of the body are checked; assignments nested in blocks
				// or conditions are not reported.
				if ( statements[i] instanceof IASTExpressionStatement) {
					IASTExpressionStatement exp = (IASTExpressionStatement)statements[i];
					IASTExpression expression = exp.getExpression();
					// Any binary expression is considered, not only assignments, so "a + b;" as a
					// statement is reported too if its left operand qualifies.
					if (expression instanceof IASTBinaryExpression) {
						IASTBinaryExpression binExp = (IASTBinaryExpression)expression;
						IASTExpression operand1 = binExp.getOperand1();
						// Reported when the left operand is neither a pointer nor const; passing
						// true as the last argument means an undeclared operand counts as pointer
						// and as const, so it is never reported.
						if  // Both tests passing will require result generation
						    ((  !RulesHelper.variableIsPointer(resource, operand1, false, true)) &&
						     (  !variableIsConstant(resource, operand1, false, true)               ))
						    resource.generateResultsForASTNode(this, history.getHistoryId(), expression);
					}
				}
			}
		}
	}
	
	// Check if this expression node is a variable defined as const
	public static boolean variableIsConstant(CodeReviewResource resource, IASTNode expression, boolean searchOnlyCurrentFunction, boolean assumeThisIfDecNotFound)
	{
		// Extract the declarator for this id expression's name
		IASTDeclarator dec = RulesHelper.getDeclaratorOfVariable(resource, expression, searchOnlyCurrentFunction);
		
		// Get the simple decl specifier that contains this variable
		IASTDeclSpecifier declSpecifier = RulesHelper.getDeclSpecifierOfParentDeclaration(dec);
		
		// A missing specifier, e.g. when the declaration cannot be found, yields the caller's
		// default instead of false.
		if ( declSpecifier != null )
		    return declSpecifier.isConst();
				
		return assumeThisIfDecNotFound;
	}
}
