/*
 * For every class declared in a C++ compilation unit, finds definitions named
 * "ClassName::operator=" and reports each whose body leaves a member field unassigned. For classes
 * with resolved base classes, it also reports each definition that does not assign from its
 * parameter through a cast to every base. analyze fetches the declaration list once and splits it
 * into class declarations and function definitions. Per class, it narrows a copy of the
 * definitions by qualified name and hands that same list to both checks. Each check reports on the
 * definition's declarator, so one definition can be reported twice.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionDefinitionNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTConstructorChainInitializer;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTFunctionDeclarator;

/**
 * Rule to Check that an operator =() assigns all members  
 */

public class RuleFunctionOperatorAssignAllMembers extends AbstractAnalysisRule {
	
	/**
	 * Holds a single colon; analyze appends it twice to build the scope separator "::".
	 */
	private static final String SEMICOLON = ":";
	/**
	 * Trimming "operator " and appending '=' yields "operator=" with no space, the form joined to
	 * the class name in analyze.
	 */
	private static final String OPERATOR_ASSIGN = ( "operator ").trim()+'=';

	/**
	 * Matches function definition nodes; it is applied to the copy of the declaration list so that
	 * only definitions remain as operator= candidates.
	 */
	private static ASTNodeTypeRuleFilter funcDef = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	/**
	 * Narrows declarations to simple declarations that declare classes; analyze depends on this
	 * when it casts each survivor to IASTSimpleDeclaration and its specifier to
	 * ICPPASTCompositeTypeSpecifier.
	 */
	private static IRuleFilter[] classesFilter={
		  new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
		  new ClassRuleFilter(true)};

	public void analyze(AnalysisHistory history) {
		// The resource is looked up for this analysis run; any resource other than a C++ one ends
		// the analysis with no results.
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE)
			return;

		List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		// satisfy narrows the list it is given, so the copy is taken before classList is filtered;
		// both lists start from the same declarations.
		List<IASTNode> opAssignList = new ArrayList<IASTNode>(classList);
		ASTHelper.satisfy(classList, classesFilter);
		ASTHelper.satisfy(opAssignList, funcDef);
		
		for (Iterator<IASTNode> it = classList.iterator(); it.hasNext();) {			
			IASTSimpleDeclaration classDecl = (IASTSimpleDeclaration)it.next();
			ICPPASTCompositeTypeSpecifier classSpec = (ICPPASTCompositeTypeSpecifier) classDecl.getDeclSpecifier();
			String className = classSpec.getName().getRawSignature();
			// Raw field list; checkForUnassignedMembers copies it once per definition and strikes
			// out entries as it finds them assigned.
			List memberFields = ClassMembersHelper.getMemberFieldsOfClass(resource, classSpec, true, false, true);
			
			// For a class named Foo this builds "Foo::operator=", so only definitions qualified
			// with this class name match.
			String funcName = className+SEMICOLON+SEMICOLON+OPERATOR_ASSIGN;
			FunctionDefinitionNameRuleFilter operatorAssignFilter = new FunctionDefinitionNameRuleFilter(funcName, false, true);
			// A fresh copy per class is needed because satisfy narrows in place and opAssignList
			// must keep every definition for the next class.
			List<IASTNode> opAssignListCopy = new ArrayList<IASTNode>(opAssignList);
			ASTHelper.satisfy(opAssignListCopy, operatorAssignFilter);
			checkForUnassignedMembers(history, resource, memberFields, opAssignListCopy);
			
			List<IBinding> baseClassList = getClassesExtended(classSpec);
			// Classes with no base whose binding resolved skip the base-class check.
			if (baseClassList.size()>0){
				checkBaseClassesAssignmentCalled(history, resource, baseClassList, opAssignListCopy);
			}
		}
	}
	
	/**
	 * Starts each definition with every base binding and strikes a base out when a statement has a
	 * cast on the left and the single parameter on the right, such as "(Base&)*this = rhs;".
	 * Example: for class D with bases B and C, a body holding only that statement for B leaves C,
	 * so the declarator is reported.
	 */
	private void checkBaseClassesAssignmentCalled(AnalysisHistory history, CodeReviewResource resource, List<IBinding> baseClassList, List<IASTNode> opAssignList){
		for ( Iterator<IASTNode> it = opAssignList.iterator(); it.hasNext();){
			List<IBinding> unassignedBases = new ArrayList<IBinding>(baseClassList);
            IASTFunctionDefinition opAssignDef = (IASTFunctionDefinition)it.next();
            // The body is assumed to be a compound statement; only its direct statements are
            // inspected, so assignments inside nested blocks or if branches are not seen.
            IASTCompoundStatement body = (IASTCompoundStatement)opAssignDef.getBody();
            IASTFunctionDeclarator declarator = opAssignDef.getDeclarator();
            
            // Stays null unless the function has exactly one parameter; with null no statement
            // matches, so every base stays unassigned and the definition is reported.
            IBinding parameterNameBinding = null;
			if (declarator instanceof ICPPASTFunctionDeclarator) {
				IASTParameterDeclaration[] parameters = ((ICPPASTFunctionDeclarator) declarator).getParameters();
				if (parameters.length == 1){
					parameterNameBinding = parameters[0].getDeclarator().getName().resolveBinding();
				}
			}
			
            IASTStatement[] statements = body.getStatements();
            for (int i = 0; i < statements.length; i++) {            	
        		if (statements[i] instanceof IASTExpressionStatement) {
        			IASTExpressionStatement expressionStatement = (IASTExpressionStatement) statements[i];
        			IASTExpression expression = expressionStatement.getExpression();
        			if (expression instanceof IASTBinaryExpression) {
        				IASTExpression operand1 = ((IASTBinaryExpression) expression).getOperand1();
        				IASTExpression operand2 = ((IASTBinaryExpression) expression).getOperand2();
        				if (operand1 instanceof IASTCastExpression 
        						&& operand2 instanceof IASTIdExpression 
        						&& parameterNameBinding != null 
        						&& parameterNameBinding.equals(((IASTIdExpression)operand2).getName().resolveBinding())){
        					// The cast's target type decides which base is credited; only a named
        					// type specifier yields a binding to remove.
        					IASTDeclSpecifier declSpecifier = ((IASTCastExpression) operand1).getTypeId().getDeclSpecifier();
        					if (declSpecifier instanceof IASTNamedTypeSpecifier){
        						// Removal is by equality of bindings; a cast to a type that is not
        						// a listed base leaves the list unchanged.
        						unassignedBases.remove(((IASTNamedTypeSpecifier) declSpecifier).getName().resolveBinding());
        					}
        				}
        			}
        		}
        	}
            // One result per definition, however many bases remain unassigned.
            if ( unassignedBases.size()>0 ) {
				resource.generateResultsForASTNode(this, 
						history.getHistoryId(), 
						opAssignDef.getDeclarator());					
			}
		}
		
	}
	
	/**
	 * Collects the resolved binding of each base specifier in declaration order; a base whose name
	 * does not resolve is left out and so is never required to be assigned.
	 */
	private List<IBinding> getClassesExtended(ICPPASTCompositeTypeSpecifier classSpec){
		List<IBinding> baseClasses = new ArrayList<IBinding>(5);
		ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] baseSpecifiers = classSpec.getBaseSpecifiers();
		for (int iCtr = 0; iCtr<baseSpecifiers.length; iCtr++){
			IBinding binding = baseSpecifiers[iCtr].getName().resolveBinding();
			if (binding != null){
				baseClasses.add(baseSpecifiers[iCtr].getName().resolveBinding());
			}
		}
		return baseClasses;
	}
	
	/**
	 * For each definition, copies the field list and strikes out whatever the left operand of each
	 * direct binary expression statement resolves to, then each member named in the declarator's
	 * initializer chain. Example: fields a and b with a body of only "a = other.a;" leave b, and
	 * the declarator is reported.
	 */
	private void checkForUnassignedMembers(AnalysisHistory history, CodeReviewResource resource, List<IASTNode> fieldList, List<IASTNode> opAssignList) {
		for ( Iterator<IASTNode> it= opAssignList.iterator(); it.hasNext();) {			
            List<IASTNode> unassignedFields = new ArrayList<IASTNode>(fieldList);
            IASTFunctionDefinition opAssignDef = (IASTFunctionDefinition)it.next();
            IASTCompoundStatement body = (IASTCompoundStatement)opAssignDef.getBody();
            IASTStatement[] statements = body.getStatements();
            for (int i = 0; i < statements.length; i++) {            	
        		if (statements[i] instanceof IASTExpressionStatement) {
        			IASTExpressionStatement expressionStatement = (IASTExpressionStatement) statements[i];
        			IASTExpression expression = expressionStatement.getExpression();
        			if (expression instanceof IASTBinaryExpression) {
        				IASTExpression operand1 = ((IASTBinaryExpression) expression).getOperand1();
        				// Removal is by equality; a binding that matches no entry leaves the list
        				// unchanged.
        				unassignedFields.remove(RulesHelper.getBindingFromExpression(operand1));
        			}
        		}
        	}
			
			IASTFunctionDeclarator declarator = opAssignDef.getDeclarator();
			if (declarator instanceof ICPPASTFunctionDeclarator) {
				// Members named in an initializer chain count as assigned too.
				ICPPASTConstructorChainInitializer[] constructorChain = ((ICPPASTFunctionDeclarator) declarator).getConstructorChain();
				for(int iCtr=0; iCtr<constructorChain.length; iCtr++){
					unassignedFields.remove(constructorChain[iCtr].getMemberInitializerId().resolveBinding());
				}
			}

			// One result per definition, however many fields remain unassigned.
			if ( unassignedFields.size()>0 ) {
				resource.generateResultsForASTNode(this, 
						history.getHistoryId(), 
						opAssignDef.getDeclarator());					
			}
		}
	}
}
