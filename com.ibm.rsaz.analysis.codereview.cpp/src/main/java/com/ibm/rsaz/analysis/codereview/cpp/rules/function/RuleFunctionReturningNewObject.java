package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ConstructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.DestructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.VoidReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEqualsInitializer;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNewExpression;

/**
 * <p>
 * Rule to find infirmity of function returning new Object in C++.
 * </p>
 * <p>
 * Creating a new object to return to caller and never deleting it!
 * </p>
 * <p>
 * Do not return a local variable that is actually an object constructed with
 * new.
 * </p>
 */
public class RuleFunctionReturningNewObject extends AbstractAnalysisRule {
	
	//Filter to find non void function definitions that are neither constructors nor destructors
	private static IRuleFilter[] nonVoidFnc = { 
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition,true),
		new DestructorFunctionDefinitionRuleFilter(false),
		new ConstructorFunctionDefinitionRuleFilter(false),
		new VoidReturnTypeRuleFilter(false)
	};

	//filte to select Expression statements
	private static ASTNodeTypeRuleFilter expressionFilter = 
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTExpressionStatement,true);
	
	/**
	 * Public Constructor for this rule
	 */
	public RuleFunctionReturningNewObject() {
	}
	
	/**
	 * Analysis method for Rule <CODE>RuleFunctionReturningNewObject</CODE>.
	 * 
	 * @param history
	 *            {@link AnalysisHistory}
	 */

	public void analyze(AnalysisHistory history) {
		
		// The provider is expected to hold a CodeReviewResource under this key for the history id.
		CodeReviewResource resource = (CodeReviewResource)getProvider()
				.getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// Only resources of type 0 are analyzed.
		if (resource.getResourceType()==CodeReviewResource.CPP_RESOURCE) // is an CPP resource
		{
			//get a list of function definitions
			List<IASTNode> list = resource.getTypedNodeList(
					resource.getResourceCompUnit(),CodeReviewVisitor.TYPE_IASTDeclaration);
			
			//filter out only the non void functions
			ASTHelper.satisfy(list, nonVoidFnc);
			// After filtering, only function definitions that are not void and are not
			// constructors or destructors are left, so the cast below holds.
			Iterator<IASTNode> it=list.iterator();
			//iterate over the function definitions
			while(it.hasNext()){
				IASTFunctionDefinition currentfunc = (IASTFunctionDefinition)it.next();
				// Statements of type 68 are taken from the body, and the instanceof check below
				// picks out the return statements among them.
				List<IASTNode> statlist = resource.getTypedNodeList(
						currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
				// A return statement is reported for each match, so one function can produce
				// several results.
				Iterator<IASTNode> it2=statlist.iterator();
				//iterate over statements 
				while(it2.hasNext()){
					//get each statement
					Object obj=it2.next();
					//if its a return statement
					if (obj instanceof IASTReturnStatement){
						//get the return statement
						IASTExpression returnValue = ((IASTReturnStatement)obj).getReturnValue();
						//if the return value is a unary expression
						if(returnValue instanceof IASTUnaryExpression
								&& ((IASTUnaryExpression)returnValue).getOperator() == IASTUnaryExpression.op_star){
							//get the operand
							IASTExpression operand = ((IASTUnaryExpression)returnValue).getOperand();
							//if the operand is another object
							if(operand instanceof IASTIdExpression){
								//get the object name
								IASTName name = ((IASTIdExpression)operand).getName();
								//get the declaration of that object
								IASTDeclarator varDec=RulesHelper.getDeclaratorOfVariable(resource,name,true);
								//if the declarator of the variable was found
								if (varDec != null){
									//get the initializer of that declarator
									IASTInitializer initializer=varDec.getInitializer();
									//if the initializer is assigned as new then add the results
									if (initializer instanceof IASTEqualsInitializer
											&& ((IASTEqualsInitializer)initializer).getInitializerClause() instanceof ICPPASTNewExpression){
										// This case covers a variable initialized with new where
										// it is declared, for example T* p = new T; followed by
										// return *p;.
										resource.generateResultsForASTNode(this, history.getHistoryId(), (IASTReturnStatement)obj);
									}else if(initializationByNewInStatement(resource, name)){
										// When the declaration has no new initializer, the
										// function body is searched for a later assignment to the
										// same variable.
										resource.generateResultsForASTNode(this, history.getHistoryId(), (IASTReturnStatement)obj);
									}	
								}														
							}
						}
					}
				}
			}	
		}
	}
	
	/**
	 * This function checks for an assignment to the same variable in some expression statement
	 * @param resource the resource being inspected
	 * @param name the name of the variable
	 * @return true if the variable is assigned with new in an expression statement of its function
	 */
	private boolean initializationByNewInStatement(CodeReviewResource resource,IASTName name){
		//get the function containing the variable
		IASTFunctionDefinition parentFunction = RulesHelper.getParentFunctionDefinition(name);
		
		//get the statements of the parent function
		List<IASTNode> expressionList = resource.getTypedNodeList(
				parentFunction.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
		
		//get a list of expression statement
		ASTHelper.satisfy(expressionList,expressionFilter);
		
		// Only an assignment whose right side is a new expression counts, so p = q returns
		// false.
		Iterator<IASTNode> it = expressionList.iterator();
		//iterate the function body in the parent function to find an assignment to the variable
    	//such as p=new T, or *p=new T
    	while(it.hasNext()){   		    		
    		// Only top-level expression statements are checked, so an assignment inside a larger
    		// expression or a condition is not seen.
    		IASTExpression exp=((IASTExpressionStatement)it.next()).getExpression();
    		//get for a assigment operation
    		if(exp instanceof IASTBinaryExpression 
    				&& 
    				((IASTBinaryExpression)exp).getOperator() == IASTBinaryExpression.op_assign
    				&& ((IASTBinaryExpression)exp).getOperand2() instanceof ICPPASTNewExpression
    				){
    			// An unresolved binding never matches, which makes this method return false for
    			// that name.
    			IBinding binding = name.resolveBinding();
    			//the first operand
    			IASTExpression operand1 = ((IASTBinaryExpression)exp).getOperand1();
    			//if first operand is not a variable then it might be *&
    			if(operand1 instanceof IASTUnaryExpression){
    				//get the operand of the unary expression
        			IASTExpression operand = ((IASTUnaryExpression)operand1).getOperand();
        			
        			//if it is an object, compare its name
        			if(binding!=null && operand instanceof IASTIdExpression
        					&& binding.equals(((IASTIdExpression)operand).getName().resolveBinding())){
        				// This matches assignments through a unary operator, such as *p = ..., by
        				// comparing the operand with the variable.
        				return true;
        			}
    			}else if (binding!=null && operand1  instanceof IASTIdExpression
    					&& binding.equals(((IASTIdExpression)operand1).getName().resolveBinding())){
    				// This matches a direct assignment such as p = ....
    				return true;
    			}
    		}
    	}
    	// No assignment to the variable was found among the expression statements of its enclosing
    	// function.
    	return false;
	}
}
