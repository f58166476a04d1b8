package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ConstructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;

/**
 * Reports every return statement inside a constructor body.
 */
public class RuleFunctionAvoidReturnInConstructors extends AbstractAnalysisRule {

	/**
	 * Array of rule filters used to eliminate function definitions from the AST
	 */
	private static IRuleFilter[] fdFilter = new IRuleFilter[]{
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true), 
			new ConstructorFunctionDefinitionRuleFilter(true)
	};

	/**
	 * Checks for function definitions that contain return statements in the constructors.
	 * @see com.ibm.rsaz.analysis.core.history.AnalysisHistoryEventHandler#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history){
		
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, 
				"codereview.cpp.resource");

		//Only CDT analysis is run on C/C++ files
		int resourceType = resource.getResourceType();
		if(resourceType==0) {
			//Get a list of IASTFunctionDefinition nodes and filter it for
			//constructors
			List<IASTNode> fdlist = resource.getTypedNodeList(resource.getResourceCompUnit(),
					CodeReviewVisitor.TYPE_IASTDeclaration);
			// Keeps only function definitions that the constructor filter accepts.
			ASTHelper.satisfy(fdlist, fdFilter);
			
			//Check each definition
			Iterator<IASTNode> it = fdlist.iterator();
			IASTFunctionDefinition currentfunc;
			while (it.hasNext()){
				currentfunc = (IASTFunctionDefinition)it.next();
				//Get the body of the constructor and look for return statements
				List<IASTNode> statlist = resource.getTypedNodeList(currentfunc.getBody(), 
						CodeReviewVisitor.TYPE_IASTStatement);
				
				Iterator<IASTNode> statIt = statlist.iterator();
				Object obj;
				while(statIt.hasNext()){
					//If the statement is a return, add an error marker

					obj = statIt.next();
					// The typed list can hold other statement kinds, so only return statements are
					// reported.
					if(obj instanceof IASTReturnStatement){
						// Each return statement is reported on its own, so a constructor with
						// three returns gives three results, even for a bare "return;".
						resource.generateResultsForASTNode(this, historyId, (IASTReturnStatement)obj);
					}
				}
			}
		}
	}
}
