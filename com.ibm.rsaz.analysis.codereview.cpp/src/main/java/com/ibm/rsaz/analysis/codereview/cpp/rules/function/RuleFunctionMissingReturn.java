package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ConstructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.DestructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.VoidReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;

/**
 * Reports non-void functions, other than constructors and destructors, that have no return
 * statement with a value.
 */
public class RuleFunctionMissingReturn extends AbstractAnalysisRule {

	/**
	 * Array of rule filters used to eliminate non void function definitions from the AST
	 */
	private static IRuleFilter[] nonVoidFnc = new IRuleFilter[]{new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true), new DestructorFunctionDefinitionRuleFilter(false),
			new ConstructorFunctionDefinitionRuleFilter(false), new VoidReturnTypeRuleFilter(false)};

	/**
	 * Checks for non void functions that are missing return statements.
	 * @see com.ibm.rsaz.analysis.core.history.AnalysisHistoryEventHandler#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history){
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty( history.getHistoryId(), 
				"codereview.cpp.resource");


			//Get a list of IASTFunctionDefinition nodes and filter out those that are void returns
			//or constructors or destructors
			List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),
					CodeReviewVisitor.TYPE_IASTDeclaration);
			// The filters passed false, so definitions that are destructors, constructors or void
			// returns are dropped.
			ASTHelper.satisfy(list, nonVoidFnc);
			//Iterate through the list of non void, non con/des function definitions
			Iterator<IASTNode> it = list.iterator();
			IASTFunctionDefinition currentfunc;
			while (it.hasNext()){
				currentfunc = (IASTFunctionDefinition)it.next();
				//Get the body of the function
				List<IASTNode> statlist = resource.getTypedNodeList(currentfunc.getBody(), 
						CodeReviewVisitor.TYPE_IASTStatement);
				
				//Look for return statements with return values
				IASTExpression returnValue;
				Iterator<IASTNode> statIt = statlist.iterator();
				Object obj;
				// Removes everything that is not a return with a value, so the list ends up
				// holding only returns that yield something.
				while(statIt.hasNext()){
					obj = statIt.next();
					if(obj instanceof IASTReturnStatement){
						returnValue = ((IASTReturnStatement)obj).getReturnValue();
						if(returnValue == null) 
							statIt.remove();
					}else{
						statIt.remove();
					}
				}//end while(statIt.hasNext())
				
				//If there are no complete return statements, add an error
				//The declarator will serve as the ASTNode to create the error
				//on since it is the closest we can come
				if(statlist.size() == 0){
					resource.generateResultsForASTNode(this, history.getHistoryId(), 
							currentfunc.getDeclarator());
				}//end if(statlist.size() == 0)
			}//end while (it.hasNext())
	}
}
