package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;
import org.eclipse.cdt.core.dom.ast.IASTStandardFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPClassType;

/**
 * RuleFunctionPreferPassByReference implements the logic required to
 * generate results for the rule
 * ("Prefer pass by references")
 */
public class RuleFunctionPreferPassByReference extends AbstractAnalysisRule {

	/*
	 ** Static variables
	 */
	private static ASTNodeTypeRuleFilter functDefFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	/**
	 * Filters the statement list down to node type 84, which analyze then casts to
	 * IASTReturnStatement.
	 */
	private static ASTNodeTypeRuleFilter returnStat     = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTReturnStatement,   true);

	public void analyze(AnalysisHistory history) {

		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

		// Only resources of type 0 are analyzed
		if ( resource.getResourceType() != CodeReviewResource.CPP_RESOURCE )
			return;

		// Extract all function definitions from this resource
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		// Only definitions survive this filter; other nodes of the list are dropped before the
		// cast below.
		ASTHelper.satisfy(list, functDefFilter);
		
		// loop over all the functions in the resource
		Iterator<IASTNode> it = list.iterator();
		while (it.hasNext()) {
			IASTFunctionDefinition fdef = (IASTFunctionDefinition)it.next();

			// Get the declaration for this function
			IASTFunctionDeclarator declarator = fdef.getDeclarator();

			// Check each parameter of the function definition
			if  ( declarator instanceof IASTStandardFunctionDeclarator ) {
				IASTParameterDeclaration[] parameters = 
					((IASTStandardFunctionDeclarator)declarator).getParameters();

				for ( int iCtr=0; iCtr<parameters.length; iCtr++ )
				{
					// If the parameter is a class or structure type and it is not declared as a pointer then flag it up
					if ( parameterIsClassOrStruct(parameters[iCtr])  &&
							parameters[iCtr].getDeclarator().getPointerOperators().length == 0 
					)
					resource.generateResultsForASTNode(this,history.getHistoryId(), parameters[iCtr]);
				}

				// Next extract each of the return statements for this function
				List<IASTNode> statlist = resource.getTypedNodeList(fdef.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
				ASTHelper.satisfy(statlist, returnStat);
				
				Iterator<IASTNode> it2 = statlist.iterator();
				while (it2.hasNext()) {
					IASTReturnStatement returnStatement = (IASTReturnStatement)it2.next();

					// If the returned value is a structure or class variable
					// and it is not a pointer then flag it up
					if ( returnValueIsStructure( resource, returnStatement ) )
						resource.generateResultsForASTNode(this,history.getHistoryId(), returnStatement);
				}
			}
		}
	}

	
	
	/*
	 * This determines if the passed in parameter is either a class or structure.
	 * @param One of the parameters from a function definition.
	 */
	private boolean parameterIsClassOrStruct(IASTParameterDeclaration declaration) {
		IASTDeclSpecifier declSpecifier = declaration.getDeclSpecifier();

		// Example:  Foo a;  Declaration specifier should be a named type pointing to class Foo
		if ( declSpecifier instanceof IASTNamedTypeSpecifier ) {
			// The test is against the C interface but the cast is to the C++ one, so this assumes
			// C++ named type specifiers.
			ICPPASTNamedTypeSpecifier namedSpecifier = (ICPPASTNamedTypeSpecifier)declSpecifier;
			IASTName            astName   = namedSpecifier.getName();
			IBinding binding  = astName.resolveBinding();

			// type will be a class
			return ( binding instanceof ICPPClassType );
		}
		
		// Example: struct Horse 
		// Declaration specifier should be an elaborated type pointing to class Horse
		if ( declSpecifier instanceof IASTElaboratedTypeSpecifier) {
			// This will provide access to the class kind
			return (( (IASTElaboratedTypeSpecifier)declSpecifier).getKind() == 
					IASTElaboratedTypeSpecifier.k_struct );
		}

		return false;
	}

	/*
	 * This determines if the return value is a structure or class variable
	 * that is not a pointer.
	 */
	private boolean returnValueIsStructure(CodeReviewResource resource, IASTReturnStatement statement)
	{
		IASTExpression returnValue = statement.getReturnValue();

		// Only an IASTIdExpression representing some variables name is checked.
		if (returnValue instanceof IASTIdExpression) {
			IASTIdExpression idExpr = (IASTIdExpression)returnValue;
			// Retrieve the name "struct Bob" or "Bob"
			IASTName name = idExpr.getName();
			// Passing true means a variable whose declaration is not found is taken to be a
			// pointer and therefore not reported.
			if ( (RulesHelper.nameIsTypeStruct(resource, name) ||
					  RulesHelper.nameIsTypeClass(resource, name)) &&
					  !RulesHelper.variableIsPointer(resource, returnValue, false, true) )
				return true;
		}
		return false;
	}
}
