package com.ibm.rsaz.analysis.codereview.cpp;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RuleBasedCollator;
import com.ibm.icu.text.StringSearch;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.GlobalVariableRuleFilter;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTArrayDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionList;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializerClause;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIncludeStatement;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStandardFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.IFunction;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNamespaceDefinition;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPClassType;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPConstructor;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPFunction;
import org.eclipse.cdt.internal.core.dom.parser.ASTNode;

/**
 * Utility class for various rules related operations
 */

public class RulesHelper {
	private static final String FRIEND= "friend";
	private static final String SEMICOLON = ":"; //$NON-NLS-1$
	private static final String QUOTE = "\""; //$NON-NLS-1$
	
	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	private static ASTNodeTypeRuleFilter fDefFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	private static GlobalVariableRuleFilter globalVarFilter = new GlobalVariableRuleFilter(true);

	
	/**
	 * Returns the binding if the passed in expression is of type IASTIdExpression
	 * or of type IASTFieldReference, null in any other case
	 * @param expression
	 * @return
	 */
	public static IBinding getBindingFromExpression(IASTExpression expression)
	{
		if (expression instanceof IASTIdExpression)
		{
			return  ((IASTIdExpression)expression).getName().resolveBinding();
		}
		else if (expression instanceof IASTFieldReference)
		{
			return ((IASTFieldReference)expression).getFieldName().resolveBinding();
		}
		return null;
	}

	/**
	 * Returns the first parent function definition for the passed in node 
	 * @param childNode
	 * @return null if no function definition can be found
	 */
	public static IASTFunctionDefinition getParentFunctionDefinition(IASTNode childNode)
	{
		IASTNode node = childNode.getParent();
		// Walks ancestors until a function definition or the root; the cast on null yields null.
		while(	!(node instanceof IASTFunctionDefinition) &&
				node!=null)
		{
			node = node.getParent();
		}
		return ((IASTFunctionDefinition)node);
	}

	/**
	 * Returns the first parent class/struct definition for the passed in node 
	 * @param childNode
	 * @return null if no class/struct definition can be found
	 */
	public static IASTCompositeTypeSpecifier getParentClassSpecifier(IASTNode childNode)
	{
		IASTNode node = childNode.getParent();
		// Stops at the nearest enclosing class or struct body; a node outside any yields null.
		while(	!(node instanceof IASTCompositeTypeSpecifier) &&
				node!=null)
		{
			node = node.getParent();
		}
		return ((IASTCompositeTypeSpecifier)node);
	}
	
	/**
	 * Returns all the declarations that are visible from a given node
	 * Nodes considered are : Local variable declarations, function parameters
	 * TODO : Global variables, static declarations...
	 * @param resource
	 * @param childNode
	 * @param type (optional, can be null) Get declared variables of the provided type
	 * @return Map<declaration_name : declaration_type>
	 */
	public static HashMap<String, String> getLocalVisibleDeclarationsMap(CodeReviewResource resource, IASTNode childNode, String type)
	{
		//TODO make that more efficient
		HashMap<String, String> map = new HashMap<String, String>(5);
		IASTFunctionDefinition parentFunction = getParentFunctionDefinition(childNode);
		if (parentFunction == null)
		{
			return map;
		}
		
		// Fill in with function declaration
		IASTFunctionDeclarator declarator = parentFunction.getDeclarator();
		
		if (declarator instanceof IASTStandardFunctionDeclarator)
		{
			IASTParameterDeclaration[] parameters = ((IASTStandardFunctionDeclarator)declarator).getParameters();
			for (int iCtr = 0; iCtr < parameters.length; iCtr++)
			{
				IASTDeclarator declarator2 = parameters[iCtr].getDeclarator();
				IASTDeclSpecifier declSpecifier = parameters[iCtr].getDeclSpecifier();
				// A null type collects every declaration; otherwise only parameters whose
				// specifier text matches the type collator-equal are kept.
				if ( (type == null) || Collator.getInstance().equals(declSpecifier.getRawSignature(), type))
				{
					//TODO make unique function and inner class
					map.put(declarator2.getName().getRawSignature(), declSpecifier.getRawSignature());
				}
			}
		}
		
		// Fill in with local declarations
		List localvarlist = resource.getTypedNodeList(parentFunction.getBody(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(localvarlist, simpleDecFilter);
					
		Iterator it = localvarlist.iterator();
		while (it.hasNext())
		{
			IASTSimpleDeclaration dec = (IASTSimpleDeclaration)it.next();
			IASTDeclarator[] declarators = dec.getDeclarators();
			for (int i = 0; i < declarators.length; i++)
			{
				if ((type == null) || Collator.getInstance().equals(dec.getDeclSpecifier().getRawSignature(), type))
				{
					//TODO make unique function and inner class
					map.put(declarators[i].getName().getRawSignature(), dec.getDeclSpecifier().getRawSignature());
				}
			}
		}
		
		return map;
	}

	/**
	 * Checks if a given expression represents a pointer.
	 * @param resource
	 * @param expression An expression that represents a pointer or a variable. If the expression is an ArrayConstruct
	 * e.g. array[index] it is assumed to be pointer.
	 * @param searchOnlyCurrentFunction If true will only search local scope for the variable
	 * @param assumeThisIfDecNotFound If an declaration for the variable can not be found, the value that should be
	 * assumed as the return value for this function
	 * @return true is the variable represent a pointer, false if it's not
	 */
	public static boolean variableIsPointer(CodeReviewResource resource, IASTNode expression, 
			boolean searchOnlyCurrentFunction, boolean assumeThisIfDecNotFound)
	{
		// This operator code is treated as a dereference-like unary that always counts as a
		// pointer, without any declaration lookup.
		if ( (expression instanceof IASTUnaryExpression) && 
				(((IASTUnaryExpression)expression).getOperator() == IASTUnaryExpression.op_amper) )
		{
			return true;
		}
		else
		{
			IASTDeclarator dec = getDeclaratorOfVariable(resource, expression,searchOnlyCurrentFunction);
			// A plain identifier declared as an array decays to a pointer, so it is reported as
			// one even without pointer operators.
			if(
					(expression instanceof IASTIdExpression) 
					&& (dec instanceof IASTArrayDeclarator)
					)
			{
				return true;
			}
			else
			{
				if (dec != null)
				{
					if (dec.getPointerOperators().length>0)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}				
		}
		// Reached only when no declarator was found, letting the caller choose the answer for
		// unknown variables.
		return assumeThisIfDecNotFound;
	}

	public static IASTDeclSpecifier getDeclSpecifierOfParentDeclaration(IASTDeclarator declarator)
	{
		if (declarator != null)
		{
			IASTNode parent = declarator.getParent();
			IASTDeclSpecifier spec = null;
			if (parent instanceof IASTParameterDeclaration)
			{
				spec = ((IASTParameterDeclaration)parent).getDeclSpecifier();
			}
			else if (parent instanceof IASTSimpleDeclaration)
			{
				spec = ((IASTSimpleDeclaration)parent).getDeclSpecifier();
			}
			else if (parent instanceof IASTFunctionDefinition)
			{
				spec = ((IASTFunctionDefinition)parent).getDeclSpecifier();
			}
			return spec;
		}
		return null;
	}
	
	/**
	 * Given a variable/array/pointer at a given part of the source file, try to find the declarator statement 
	 * where this variable is defined.  The scope of the search is limited to the current function body and its parameter
	 * declarations.
	 * @param resource
	 * @param expression
	 * @return 
	 */
	public static IASTDeclarator getDeclaratorOfVariable(CodeReviewResource resource, IASTNode expression, 
			boolean searchOnlyCurrentFunction)
	{
		IASTName nameToCheck = null;
		if (expression instanceof IASTName)
		{
			nameToCheck = (IASTName)expression;
		}
		else if (expression instanceof IASTArraySubscriptExpression)
		{
			IASTExpression arrayExpression = ((IASTArraySubscriptExpression)expression).getArrayExpression();
			if (arrayExpression instanceof IASTIdExpression)
			{
				nameToCheck = ((IASTIdExpression)arrayExpression).getName();
			}
		}
		else if (expression instanceof IASTIdExpression)
		{
			nameToCheck = ((IASTIdExpression)expression).getName();
		}
		else if (expression instanceof IASTFieldReference)
		{
			nameToCheck = ((IASTFieldReference)expression).getFieldName();
		}
		if (nameToCheck == null)
			return null;
		return findVariableDeclarator(resource, nameToCheck, searchOnlyCurrentFunction);
	}


	/**
	 * Given a variable/array/pointer at a given part of the source file, try to find the declarator statement 
	 * where this variable is defined.  The scope of the search is limited to the current function body and its parameter
	 * declarations.
	 * @param resource
	 * @param nameToCheckLocal
	 * @return 
	 */
	private static IASTDeclarator findVariableDeclarator(CodeReviewResource resource, IASTName nameToCheckLocal, boolean searchOnlyCurrentFunction)
	{
		// Qualified names skip the function-local search, since a name written as A::b cannot
		// refer to a local or parameter.
		if (! (nameToCheckLocal instanceof ICPPASTQualifiedName))
		{
			IASTDeclarator dec = findVariableDeclaratorWithinFunction(resource,nameToCheckLocal);
			if (dec != null)
				return dec;
		}
		
		if (!searchOnlyCurrentFunction)
		{
			// Probably a static variable/pointer/array, need to search in the comp unit
			if (nameToCheckLocal instanceof ICPPASTQualifiedName)
			{
				// For the file-wide search only the last segment is compared, because declarators
				// there are matched by their unqualified raw signature plus binding.
				nameToCheckLocal = ((ICPPASTQualifiedName)nameToCheckLocal).getLastName();
			}
			
			IBinding bindingToCheck = nameToCheckLocal.resolveBinding();
			
			if (bindingToCheck == null)
			{
				return null;
			}
			
			List list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(list, simpleDecFilter);
			Iterator it = list.iterator();
			while (it.hasNext())
			{
				IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)it.next();
				IASTDeclarator[] declarators = sDec.getDeclarators();
				for (int iCtr = 0; iCtr < declarators.length; iCtr++)
				{
					IASTName decName = declarators[iCtr].getName();
					// Both the raw text and the resolved binding must match, so shadowed variables
					// with the same spelling in other scopes are not confused.
					if (((Collator.getInstance().equals(nameToCheckLocal.getRawSignature(),decName.getRawSignature())) &&
							(bindingToCheck.equals(decName.resolveBinding()))))
					{
						return declarators[iCtr]; 
					}
				}
			}
		}
		return null;
	}

	private static IASTDeclarator findVariableDeclaratorWithinFunction(CodeReviewResource resource, IASTName nameToCheck)
	{
		IBinding bindingToCheck = nameToCheck.resolveBinding();
		if (bindingToCheck == null)
		{
			return null;
		}

		String nameToCheckRawSig =  nameToCheck.getRawSignature();
		IASTFunctionDefinition parentFunction = getParentFunctionDefinition(nameToCheck);
		
		IASTFunctionDeclarator funcDecl = null;
		// A name outside any function still reaches the parameter check with a null declarator,
		// which the instanceof test skips; the null return below then ends the search.
		if (parentFunction!=null)
		{
			funcDecl = parentFunction.getDeclarator();
		}
		
		if (funcDecl instanceof IASTStandardFunctionDeclarator)
		{
			IASTParameterDeclaration[] parameters = ((IASTStandardFunctionDeclarator)funcDecl).getParameters();
			
			for (int iCtr = 0; iCtr < parameters.length; iCtr++)
			{
				IASTName paramName =  parameters[iCtr].getDeclarator().getName();
				if ((Collator.getInstance().equals(nameToCheckRawSig,paramName.getRawSignature())) &&
						(bindingToCheck.equals(paramName.resolveBinding())))
				{
					return parameters[iCtr].getDeclarator();
				}
			}
		}
		if (parentFunction == null)
		{
			return null;
		}
		List list = resource.getTypedNodeList(parentFunction.getBody(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, simpleDecFilter);
		Iterator it = list.iterator();
		while (it.hasNext())
		{
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)it.next();
			IASTDeclarator[] declarators = sDec.getDeclarators();
			for (int iCtr = 0; iCtr < declarators.length; iCtr++)
			{
				if (((Collator.getInstance().equals(nameToCheckRawSig,declarators[iCtr].getName().getRawSignature())) &&
						(bindingToCheck.equals(declarators[iCtr].getName().resolveBinding()))))
				{
					return declarators[iCtr]; 
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true if the passed in name refers to a variable that is of type CLASS
	 * Only the current function scope is checked, not class, nor global scope
	 * @param resource
	 * @param name
	 * @return
	 */
	public static boolean nameIsTypeClass(CodeReviewResource resource, IASTName name)
	{
		IASTDeclarator dec = findVariableDeclarator(resource, name, true);
		if (dec == null)
			return false;
		IASTNode parent = dec.getParent();
		// Walks up until a parameter or simple declaration is reached; a declarator with neither
		// ancestor would reach a null parent and throw.
		while (
			   	!((parent instanceof IASTParameterDeclaration) ||
			   			(parent instanceof IASTSimpleDeclaration))
			   	)
		{
			parent = parent.getParent();
		}
		IASTDeclSpecifier declSpecifier = null;
		if (parent instanceof IASTParameterDeclaration)
		{
			declSpecifier = ((IASTParameterDeclaration)parent).getDeclSpecifier();
		}
		else if (parent instanceof IASTSimpleDeclaration)
		{
			declSpecifier = ((IASTSimpleDeclaration)parent).getDeclSpecifier();
		}
	
		// Only named type specifiers can resolve to a class binding; built-in or elaborated
		// specifiers return false.
		if    ( (declSpecifier instanceof ICPPASTNamedTypeSpecifier))
		{
		
			IBinding binding = ((ICPPASTNamedTypeSpecifier)declSpecifier).getName().resolveBinding();
			return (binding instanceof ICPPClassType);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns true if the passed in name refers to a variable that is of type STRUCT
	 * Only the current function scope is checked, not class, nor global scope
	 * @param resource
	 * @param name
	 * @return
	 */
	public static boolean nameIsTypeStruct(CodeReviewResource resource, IASTName name)
	{
		IASTDeclarator dec = findVariableDeclarator(resource, name, true);
		if (dec == null)
			return false;
		IASTNode parent = dec.getParent();
		while (
			   	!((parent instanceof IASTParameterDeclaration) ||
			   			(parent instanceof IASTSimpleDeclaration))
			   	)
		{
			parent = parent.getParent();
		}
		IASTDeclSpecifier declSpecifier = null;
		if (parent instanceof IASTParameterDeclaration)
		{
			declSpecifier = ((IASTParameterDeclaration)parent).getDeclSpecifier();
		}
		else if (parent instanceof IASTSimpleDeclaration)
		{
			declSpecifier = ((IASTSimpleDeclaration)parent).getDeclSpecifier();
		}
		// Only elaborated specifiers such as "struct S s;" count; a struct used by its bare name
		// is a named type specifier and returns false here.
		if    ( (declSpecifier instanceof IASTElaboratedTypeSpecifier))
		{
			if(((IASTElaboratedTypeSpecifier)declSpecifier).getKind() == IASTElaboratedTypeSpecifier.k_struct)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}	

	
	/**
	 * Returns true if the passed in name refers to a function that takes in a variable length argument list (...)
	 * @param functionName 
	 * @return
	 */
	public static boolean functionTakesVarArgs(IASTName functionName)
	{
		IBinding binding = functionName.resolveBinding(); 
		if (
				(binding instanceof IFunction) &&
				(((IFunction)binding).takesVarArgs())
				)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Return the list of arguments for the passed in Function Call
	 * @param fCall
	 * @return empty list if there is no arguments
	 */
	public static IASTExpression[] getArgumentListForFunctionCall(IASTFunctionCallExpression fCall)
	{
		IASTExpression parameterExpression = getParameterExpression(fCall);
		if (parameterExpression == null)
		{
			// Returns an empty array, never null, for a call without arguments.
			return new IASTExpression[0];
		}
		IASTExpression[] arguments;
		if (parameterExpression instanceof IASTExpressionList)
		{
			arguments = ((IASTExpressionList)parameterExpression).getExpressions();
		}
		else
		{
			// A single argument is not wrapped in an expression list, so it is wrapped here to
			// give callers one shape.
			arguments = new IASTExpression[1];
			arguments[0] = parameterExpression;
		}
		return arguments;
	}

	/**
	 * The arguments of a call in the form older CDT releases gave them: null without arguments, the
	 * argument itself for one, an expression list (copies of the arguments, placed over them) for more.
	 */
	public static IASTExpression getParameterExpression(IASTFunctionCallExpression fCall)
	{
		IASTInitializerClause[] args = fCall.getArguments();
		if (args.length < 2)
		{
			return (args.length == 1 && args[0] instanceof IASTExpression) ? (IASTExpression) args[0] : null;
		}
		IASTExpressionList list = fCall.getTranslationUnit().getASTNodeFactory().newExpressionList();
		for (IASTInitializerClause arg : args)
		{
			if (arg instanceof IASTExpression)
			{
				list.addExpression(((IASTExpression) arg).copy(IASTNode.CopyStyle.withLocations));
			}
		}
		list.setParent(fCall);
		list.setPropertyInParent(IASTFunctionCallExpression.ARGUMENT);
		ASTNode first = (ASTNode) args[0], last = (ASTNode) args[args.length - 1];
		((ASTNode) list).setOffsetAndLength(first.getOffset(), last.getOffset() + last.getLength() - first.getOffset());
		return list;
	}
	
	//------------------------------------------------------------------------------------------
	// BEGIN :  Various functions to help find function definitions
	//------------------------------------------------------------------------------------------

	public static IASTFunctionDefinition getDefinitionOfFucntionDeclared(CodeReviewResource resource, 
			IBinding classNameBinding, IASTSimpleDeclaration declaration)
	{
		IASTDeclarator[] fDeclarator = declaration.getDeclarators();
		// Only declarations with exactly one function declarator can be matched to a definition;
		// multi-declarator declarations return null.
		if ((fDeclarator.length!=1) || 
				(!(fDeclarator[0] instanceof IASTStandardFunctionDeclarator) ) )
		{
				return null;
		}
		if (classNameBinding == null)
		{
			return null;
		}
		
		
		List list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, fDefFilter);
		Iterator it = list.iterator();
		while (it.hasNext())
		{
			IASTFunctionDefinition fDefinition = (IASTFunctionDefinition)it.next();
			if (functionDefinitionMatchesFunctionDeclaration(fDefinition,classNameBinding, declaration))
			{
				return fDefinition;
			}
		}
		return null;
	}
	
	private static boolean functionDefinitionMatchesFunctionDeclaration(IASTFunctionDefinition definition, 
				IBinding classNameBinding,
				IASTSimpleDeclaration sDeclaration)
	{
		IASTDeclarator[] fDeclarator = sDeclaration.getDeclarators();
		if ((fDeclarator.length!=1) || 
				(!(fDeclarator[0] instanceof IASTStandardFunctionDeclarator) ) )
		{
				return false;
		}

		IASTFunctionDeclarator fDefdeclarator = definition.getDeclarator();
		IASTName fDefName = fDefdeclarator.getName();
		boolean friendFnc = ClassMembersHelper.memberIsFriendDeclaration(sDeclaration); 
		// if it is not a friend function, then it is a qualified name ClassName::Function...
		if ((!friendFnc) && (!(fDefName instanceof ICPPASTQualifiedName)))
		{
			return false;
		}
		
		if (fDefName instanceof ICPPASTQualifiedName)
		{
			org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = ((ICPPASTQualifiedName)fDefName).getAllSegments();
			// Class name
			if ((names.length!=2) || 
					(!(classNameBinding.equals(names[0].resolveBinding()))))
			{
				return false;				
			}
			fDefName = (IASTName) names[1];
		}
		
		IASTName fDecName = fDeclarator[0].getName();
		if (!(Collator.getInstance().equals(fDecName.getRawSignature(), fDefName.getRawSignature())))
		{
			return false;
		}
		
		// CHeck the return type
		String defDecSpecifier = definition.getDeclSpecifier().getRawSignature();
		String simpleDecSpecifier = sDeclaration.getDeclSpecifier().getRawSignature();
		if (friendFnc)
		{
			// The friend keyword appears on the declaration but not the definition, so it is
			// removed before comparing return type text.
			simpleDecSpecifier = simpleDecSpecifier.replaceAll(FRIEND+" ", "");
		}
		// Return types are compared as raw source text, so differing whitespace or equivalent
		// spellings prevent a match.
		if (!(Collator.getInstance().equals(defDecSpecifier, simpleDecSpecifier)))
		{
			return false;
		}
								
					
		if (fDefdeclarator instanceof IASTStandardFunctionDeclarator)
		{
			
			IASTParameterDeclaration[] parameters1 = 
				((IASTStandardFunctionDeclarator)fDefdeclarator).getParameters();
			IASTParameterDeclaration[] parameters2 = 
				((IASTStandardFunctionDeclarator)fDeclarator[0]).getParameters();
			// Parameters are matched by count and then by the raw text of each declaration
			// specifier in order; parameter names and pointer operators are not compared.
			if (parameters1.length != parameters2.length)
			{
				return false;
			}
			for (int iCtr = 0; iCtr < parameters2.length; iCtr++)
			{
				if (!(Collator.getInstance().equals(parameters1[iCtr].getDeclSpecifier().getRawSignature(), 
						parameters2[iCtr].getDeclSpecifier().getRawSignature())))
				{
					return false;	
				}
			
			}
			return true;
		}
		return false;
	}
		
	//------------------------------------------------------------------------------------------
	// END :  Various functions to help find function definitions
	//------------------------------------------------------------------------------------------

	
	/**
	 * Return the name of the include stripped out the <> and "" delimeters
	 *
	 * @param statement
	 * @return e.g #include "myFile.h" // returns myFile.h
	 */
	public static String getIncludeName(IASTPreprocessorIncludeStatement statement)
	{

		String fullInclude = statement.getRawSignature();
		int start = stringIndexOf(fullInclude, "<", 0);  //$NON-NLS-1$
		if (-1 == start) 
		{
			start = stringIndexOf(fullInclude, QUOTE, 0);
		}
		// If neither "<" nor a quote is found, start becomes 0 after this increment, so the
		// closing search runs from the beginning of the raw signature.
		start++;
		// Searching from just after the opening delimiter keeps a quote-delimited include from
		// matching its own opening quote; for #include "a.h", start is 10 and the closing quote is
		// found at 13, giving "a.h".
		int end = stringIndexOf(fullInclude, ">", start); 
		if (-1 == end) 
		{ 
			end = stringIndexOf(fullInclude, QUOTE, start);
		}
		// Returns null when no closing delimiter exists, so callers must handle a null include
		// name.
		if (-1 == end) return null;
		return fullInclude.substring(start, end).trim();
	}
	
	/**
	 * Returns true if the passed in variable is global
	 * @param resource
	 * @param varName
	 * @return
	 * TODO : should take into account static
	 */
	public static boolean variableIsGlobal(CodeReviewResource resource, IASTName varName)
	{
		// Does it have an explicit declaration in the current function, if yes then it is not global
		IASTDeclarator dec = getDeclaratorOfVariable(resource, varName,true);
		// A declarator found in the current function means a local or parameter, which is not
		// global.
		if (dec != null)
		{
			return false;
		}
		// Does it belong to any class, if yes then it is not global
		if (ClassMembersHelper.variableIsClassMember(resource, varName))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns a list of the variables declared in the file
	 * @param resource
	 * @param onlyGlobalVars if true will only get variables in global scope if this is true entries of returned
	 *  list will be fully scoped name e.g foo::myglobal when using a namespace 
	 * @param includeConst If true const definitions are included 
	 * @return
	 * TODO filter out variables declared in *.h files
	 */
	public static List getVariablesDeclaredInFile(CodeReviewResource resource, boolean onlyGlobalVars, boolean includeConst)
	{
		List<String> variableNames = new ArrayList<String>(10);
		List list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, simpleDecFilter);
		if (onlyGlobalVars) ASTHelper.satisfy(list, globalVarFilter);
		
		Iterator it = list.iterator();
		while (it.hasNext())
		{
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) it.next();
			IASTDeclSpecifier spec = sDec.getDeclSpecifier();
			// When const is excluded, any declaration whose specifier is const is skipped along
			// with all of its declarators.
			if (!includeConst && spec.isConst()) continue;
			String namespacePrefix = ""; //Default no namespace prefix
			IASTNode parent = sDec.getParent();
			// Only a direct namespace parent is used as prefix, so nested namespaces contribute
			// only their innermost name.
			if (parent instanceof ICPPASTNamespaceDefinition ) 
			{
				 namespacePrefix = ((ICPPASTNamespaceDefinition)parent).getName().getRawSignature();
			}

			IASTDeclarator[] declarators = sDec.getDeclarators();
			for (int iCtr = 0; iCtr < declarators.length; iCtr++)
			{
				// Ignore function declaration
				if (declarators[iCtr] instanceof IASTFunctionDeclarator) continue;
				String decName = declarators[iCtr].getName().getRawSignature();
				variableNames.add(decName);
				// Each variable is added twice, once bare and once as prefix::name; with no
				// enclosing namespace the prefix is empty, so "x" also yields "::x".
				variableNames.add(namespacePrefix+SEMICOLON+SEMICOLON+decName);
			}
		}
		
		return variableNames;
	}
	
	/**
	 * Robust way to find the index of a string inside another string a case *in*sensitive
	 * lanuage specific way
	 * @param str
	 * @param searchFor
	 * @param start index target the search should start at
	 * @return
	 */
	public static int stringIndexOf(String str, String searchFor, int start)
	{
		if (str == null || str.length() == 0) return -1;
		// The ICU collator at PRIMARY strength ignores case and accent differences, so "<" and
		// quote searches match by collation rather than exact char equality; returns -1 on a null
		// or empty source string.
		RuleBasedCollator collator = ((com.ibm.icu.text.RuleBasedCollator)RuleBasedCollator.getInstance());
		collator.setStrength(Collator.PRIMARY);
		StringSearch search = new StringSearch(String.valueOf(searchFor), new StringCharacterIterator(str), collator);
		// The search begins at the given start offset; next() returns the index of the first match
		// at or after it, or -1 when none remains.
		search.setIndex(start);
		return search.next();
	}
	
	/**
	 * Strips the parenthesis off an expression ((((s)))) --> s 
	 * @param aNode
	 * @return
	 */
	public static IASTExpression removeParenthesis(IASTExpression aNode)
	{
		IASTExpression aNode2 = aNode;
		// Peels any number of nested bracketed-primary wrappers; a null input is returned
		// unchanged.
		while( aNode2 != null && aNode2 instanceof IASTUnaryExpression
				&& ((IASTUnaryExpression)aNode2).getOperator() == IASTUnaryExpression.op_bracketedPrimary )
		{
			aNode2 = ((IASTUnaryExpression)aNode2).getOperand();
		}
		return aNode2;
	}
	
	/**
	 * Removes string literal defined in the passed in string
	 * @param theString
	 * @param completelyRemove true, complete string literals is striped out from the returned string, if false only the content of the string is removed but the quotes are still in place
	 * @return
	 */
	public static String removeStringLiterals(String theString, boolean completelyRemove)
	{
		
		StringBuilder builder = new StringBuilder();
		boolean inQuotes = false;
		if (theString != null)
		{
			int stringLength = theString.length();
			int leadingBackslashes = 0;
			for (int i = 0; i < stringLength; i++)
			{
				char currentChar = theString.charAt(i);
				if (inQuotes)
				{
					// A quote closes the literal only when preceded by an even number of
					// backslashes: in "a\\" the two backslashes escape each other and the quote
					// ends the literal, while in "a\"" the single backslash escapes it.
					if ( (currentChar == '"') && ((leadingBackslashes % 2) == 0))
					{
						inQuotes = false;
						if (!completelyRemove) builder.append(currentChar);
					}
					else if (currentChar == '\\')
					{
						leadingBackslashes++;
					}
					else
					{
						// only consecutive backslashes right before a quote can escape it
						leadingBackslashes = 0;
					}
				}
				else
				{
					if (currentChar == '"')
					{
						inQuotes = true;
						// The counter is reset on entering a literal so backslashes seen outside
						// quotes never affect escape parity inside.
						leadingBackslashes = 0;
						if (!completelyRemove) builder.append(currentChar);
					}
					else
					{
						// Only characters outside literals are kept; characters inside a literal
						// are dropped in both modes, and an unterminated literal drops everything
						// to the end of the string.
						builder.append(currentChar);
					}
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Return whether a function definition node corresponds to a constructor declation
	 * @param node
	 * @param className If not null, will check if it is a constructor for that particular class
	 * @return
	 */
	public static boolean isConstructor(IASTFunctionDefinition node, String className)
	{
		try
		{
			IASTFunctionDefinition fdef = node;
			IASTName functName = fdef.getDeclarator().getName();
			IBinding binding = functName.resolveBinding();
			boolean isConstructor = false;
			if (className == null)
			{
				if (binding instanceof ICPPConstructor)
				{
					isConstructor = true;
				}
				else if (binding instanceof ICPPFunction)
				{
					// Rudimentary way to find out is constructor when the function name is qualified: ClassX::ClassX( blahblah)
					if (functName instanceof ICPPASTQualifiedName)
					{
						org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNameSpecifier[] names = ((ICPPASTQualifiedName)functName).getAllSegments();
						// A qualified name whose first two segments are equal, as in X::X, is
						// taken as a constructor when the binding is not already a constructor.
						if (names.length >= 2)
						{
							isConstructor = (Collator.getInstance().equals(names[0].getRawSignature(), names[1].getRawSignature()));
						}
					}
				}
			}
			else
			{
				if (binding instanceof ICPPConstructor)
				{
					if (functName instanceof ICPPASTQualifiedName)
					{
						// For a qualified constructor the last segment is compared with the class
						// name, so A::A matches className "A".
						isConstructor = Collator.getInstance().equals(className, ((ICPPASTQualifiedName)functName).getLastName().getRawSignature());
					}
					else
					{
						isConstructor = Collator.getInstance().equals(className, functName.getRawSignature());
					}
				}
			}
			return isConstructor;
		}
		catch (NullPointerException e)
		{
			Log.severe("",e); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Return whether a function definition node corresponds to a constructor declaration
	 * @param node
	 * @return
	 */
	public static boolean isConstructor(IASTFunctionDefinition node)
	{
		return isConstructor(node, null);
	}
}
