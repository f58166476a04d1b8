package com.ibm.rsaz.analysis.codereview.cpp.rules.memory;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionCallNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarationStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEqualsInitializer;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTInitializerClause;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTypeIdExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTDeleteExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNewExpression;

/**
 * Memory/MemoryAllocDeallocMatch
 *
 */
public class RuleMemoryAllocDeallocMatch extends AbstractAnalysisRule {

	/**
	 * Keep only function definitions and function call expressions respectively.
	 */
	private static ASTNodeTypeRuleFilter funcDef = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	private static ASTNodeTypeRuleFilter fCallExp = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true);
	/**
	 * Calls by these names mark a pointer as malloc-allocated; FREE_FNC names mark release calls,
	 * so realloc on a new'd pointer is also reported.
	 */
	private static final String[] FROM_MALLOC = {"malloc", "calloc", "mlalloc", "clalloc"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final String[] FREE_FNC = {"free", "realloc", "relalloc"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	public void analyze(AnalysisHistory history) {
		
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
        // Only resources of type 0 are analyzed
        if (resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)
        	return;
        // Get all function definitions
        List<IASTNode> funcList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
        ASTHelper.satisfy(funcList, funcDef);
        
        // Loop through each function definition
		for (Iterator<IASTNode> iter = funcList.iterator(); iter.hasNext(); ) {
			IASTFunctionDefinition currentfunc = (IASTFunctionDefinition) iter.next();
			// Get all the mallocs/calocs/etc function calls
			List<IASTNode> fCallList = resource.getTypedNodeList(currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTExpression);
			// Both filters must pass: the node is a call and its function name is in FROM_MALLOC.
			IRuleFilter[] fncCalls = new IRuleFilter[] {fCallExp, new FunctionCallNameRuleFilter(FROM_MALLOC, true)};
			ASTHelper.satisfy(fCallList, fncCalls);
			// Get all pointers that are being assigned to with malloc
			List<IBinding> mallocList = getVarPointersBeingAssignedToWithMalloc(fCallList);
			// Get all statements to determine which variable pointers are instantiated by 'new'
			List<IASTNode> statList = resource.getTypedNodeList(currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			List<IBinding> newVarList = getVarPointersInstantiatedByNew(statList);
			// Get all the free/realloc/etc function calls
			fCallList = resource.getTypedNodeList(currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTExpression);
			fncCalls = new IRuleFilter[] {fCallExp, new FunctionCallNameRuleFilter(FREE_FNC, true)};
			ASTHelper.satisfy(fCallList, fncCalls);
			// Check that pointers instantiated with new are not freed
			checkForFreeMismatch(history, resource, newVarList, mallocList, fCallList);
			// Check that pointers allocated with malloc are not deleted
			statList = resource.getTypedNodeList(currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			// Both lists are per function, so allocation and release in different functions are
			// never paired.
			checkForDeleteMismatch(history, resource, newVarList, mallocList, statList);
		}

	}

	private List<IBinding> getVarPointersBeingAssignedToWithMalloc(List<IASTNode> expList) {
		
		List<IBinding> mallocList = new ArrayList<IBinding>(5);
		// Loop through malloc calls
		for (Iterator<IASTNode> iter = expList.iterator(); iter.hasNext(); ) {
			IASTFunctionCallExpression fCall = (IASTFunctionCallExpression) iter.next();
			// Add the pointer being assigned to to the list
			mallocList.add(getParentVarBeingAssigned(fCall));
		}
		
		return mallocList;
	}

	/**
	 * Collects bindings of pointers initialised with new in a declaration, such as "int *p = new
	 * int", or assigned with new, such as "p = new int".
	 */
	private List<IBinding> getVarPointersInstantiatedByNew(List<IASTNode> statList) {
		
		List<IBinding> newVarList = new ArrayList<IBinding>(5);
		int iCtr;
		
		// Loop through statements
		for (Iterator<IASTNode> iter = statList.iterator(); iter.hasNext(); ) {
			Object obj = iter.next();
			
			// Check for variable declarations were pointer is instantiated with 'new'
			if (obj instanceof IASTDeclarationStatement) {
				IASTDeclaration declaration = ((IASTDeclarationStatement)obj).getDeclaration();
				if (declaration instanceof IASTSimpleDeclaration) {
					IASTDeclarator[] declarators = ((IASTSimpleDeclaration)declaration).getDeclarators();
					for (iCtr = 0; iCtr < declarators.length; iCtr ++) {
						IASTInitializer initializer = declarators[iCtr].getInitializer();
						if (initializer != null && initializer instanceof IASTEqualsInitializer) {
							IASTInitializerClause expression = ((IASTEqualsInitializer)initializer).getInitializerClause();
							if (expression instanceof ICPPASTNewExpression)
								newVarList.add(declarators[iCtr].getName().resolveBinding());
						}
					}
				}
				
			// Check for assignment statements where the pointer is instantiated with 'new'
			} else if (obj instanceof IASTExpressionStatement) {
				IASTExpression exp = ((IASTExpressionStatement)obj).getExpression();
				if (exp instanceof IASTBinaryExpression) {
					IASTExpression operand2 = ((IASTBinaryExpression)exp).getOperand2();
					// Any binary operator with a new expression on the right counts, not just
					// plain assignment.
					if (operand2 instanceof ICPPASTNewExpression) {	
						IASTExpression operand1 = ((IASTBinaryExpression)exp).getOperand1();
						if (operand1 instanceof IASTIdExpression)
							newVarList.add(((IASTIdExpression)operand1).getName().resolveBinding());
					}
				}
			} 
		}
		
		return newVarList;
	}

	/**
	 * Reports free-like calls whose pointer was created by new and never by malloc in the same
	 * function; a pointer set both ways is ignored.
	 */
	private void checkForFreeMismatch(AnalysisHistory history, CodeReviewResource resource, List<IBinding> newVarList, List<IBinding> mallocList, List<IASTNode> callList) {
		
		IASTExpression[] arguments;
		IBinding variableBinding;
		// Loop through free calls
		for (Iterator<IASTNode> iter = callList.iterator(); iter.hasNext(); ) {
			IASTFunctionCallExpression fCall = (IASTFunctionCallExpression) iter.next();
			// Get arguments for free call
			arguments = RulesHelper.getArgumentListForFunctionCall(fCall);
			// Calls with no arguments are skipped.
			if (arguments.length > 0) {
				variableBinding = null;
				
				// Check to determine if the argument is the actual variable name
				if (arguments[0] instanceof IASTIdExpression && !(arguments[0] instanceof IASTTypeIdExpression)) {
					// Argument is IASTIdExpression but NOT an IASTTypeIdExpression
					if (arguments[0] instanceof IASTIdExpression) {
						variableBinding = ((IASTIdExpression)arguments[0]).getName().resolveBinding();
					}
				} else {
					// Argument is not the variable name; so get the binding for what is being freed
					variableBinding = getParentVarBeingAssigned(fCall);
				}
				
				// Check that pointer being freed is instantiated with new and not malloc
				if (variableBinding != null && newVarList.contains(variableBinding) && !mallocList.contains(variableBinding)) {
					// Generate results
					resource.generateResultsForASTNode(this, history.getHistoryId(), fCall);
				}
			}	
		}
	}

	/**
	 * Reports delete of a pointer set by malloc and never by new in the same function; only a bare
	 * identifier operand is recognised.
	 */
	private void checkForDeleteMismatch(AnalysisHistory history, CodeReviewResource resource, List<IBinding> newVarList, List<IBinding> mallocList, List<IASTNode> statList) {

		// Loop through statements
		for (Iterator<IASTNode> iter = statList.iterator(); iter.hasNext(); ) {
			Object obj = iter.next();
			// Check for delete expressions
			if (obj instanceof IASTExpressionStatement) {
				IASTExpression exp = ((IASTExpressionStatement)obj).getExpression();
				if (exp instanceof ICPPASTDeleteExpression) {
					IBinding binding = null;
					IASTExpression operand = ((ICPPASTDeleteExpression)exp).getOperand();
					if (operand instanceof IASTIdExpression) {
						binding = ((IASTIdExpression)operand).getName().resolveBinding();
					}					
					// Check that pointer being deleted is instantiated with malloc and not new
					if (binding != null && mallocList.contains(binding) && !newVarList.contains(binding)) {
						// Generate results
						resource.generateResultsForASTNode(this, history.getHistoryId(), exp);
					}
				}
			}
		}
	}

	/**
	 * Walks up from the call; the first declarator wins, otherwise stops at the nearest binary
	 * expression and takes its left operand, a variable or a field name. Returns null if neither
	 * is reached.
	 */
	private IBinding getParentVarBeingAssigned(IASTNode call) {
		IASTNode parent = call.getParent();
		while (parent != null) {
			if (parent instanceof IASTDeclarator)
				return ((IASTDeclarator)parent).getName().resolveBinding();
			if (parent instanceof IASTBinaryExpression)
				break;
			parent = parent.getParent();
		}
		if (parent instanceof IASTBinaryExpression) {
			IASTExpression operand1 = ((IASTBinaryExpression)parent).getOperand1();
			if (operand1 instanceof IASTIdExpression)
				return ((IASTIdExpression)operand1).getName().resolveBinding();
			if (operand1 instanceof IASTFieldReference)
				return ((IASTFieldReference)operand1).getFieldName().resolveBinding();
		}
		return null;
	}

}
