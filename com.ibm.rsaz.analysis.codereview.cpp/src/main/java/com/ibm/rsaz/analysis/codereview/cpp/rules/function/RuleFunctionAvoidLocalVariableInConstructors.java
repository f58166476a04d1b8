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

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTStatement;

/**
 * Reports every local variable declared in the body of a constructor.
 */
public class RuleFunctionAvoidLocalVariableInConstructors extends AbstractAnalysisRule {

	/**
	 * Array of rule filters used to eliminate function definitions from the AST
	 */
	private static IRuleFilter[] fdFilter = new IRuleFilter[]{
			new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true), 
			new ConstructorFunctionDefinitionRuleFilter(true)
	};

	/**
	 * Checks for constructor definitions that declare local variables.
	 * @see com.ibm.rsaz.analysis.core.history.AnalysisHistoryEventHandler#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history){
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId,
				"codereview.cpp.resource");

		//Only CDT analysis is run on C/C++ files
		int resourceType = resource.getResourceType();
		if (resourceType == 0) {
			//Get a list of IASTFunctionDefinition nodes and filter it for
			//constructors
			List<IASTNode> fdlist = resource.getTypedNodeList(
					resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			// Keeps only function definitions that the constructor filter accepts.
			ASTHelper.satisfy(fdlist, fdFilter);

			//Check each definition
			Iterator<IASTNode> it = fdlist.iterator();
			IASTFunctionDefinition currentfunc;
			IASTStatement statement;
			while (it.hasNext()) {
				currentfunc = (IASTFunctionDefinition) it.next();
				
				//Get the body of the constructor and look for declarations
				statement = currentfunc.getBody();
				
				//Get a list of the constructor body's declarators
				List<IASTNode> nodeList = resource.getTypedNodeList(statement,
						CodeReviewVisitor.TYPE_IASTDeclarator);
				Iterator<IASTNode> nodeIt = nodeList.iterator(); 
				
				// The declarator list can also hold function declarators, so a local function
				// prototype inside a constructor is not reported.
				while(nodeIt.hasNext()) {
					Object node = nodeIt.next();
					if (!(node instanceof IASTFunctionDeclarator)){
						// Every declarator found in the constructor body is reported, including
						// ones in nested blocks and loops.
						IASTDeclarator declarator = (IASTDeclarator) node;
						resource.generateResultsForASTNode(this, historyId,
								declarator);
					}
				}				
			}
		}
	}
}
