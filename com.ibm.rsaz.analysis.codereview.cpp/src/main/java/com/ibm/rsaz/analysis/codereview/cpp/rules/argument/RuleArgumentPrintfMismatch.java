package com.ibm.rsaz.analysis.codereview.cpp.rules.argument;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.FunctionCallNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.DOMException;
import org.eclipse.cdt.core.dom.ast.IASTArraySubscriptExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTLiteralExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IArrayType;
import org.eclipse.cdt.core.dom.ast.IBasicType;
import org.eclipse.cdt.core.dom.ast.IPointerType;
import org.eclipse.cdt.core.dom.ast.IQualifierType;
import org.eclipse.cdt.core.dom.ast.IType;

/**
 * Reports printf arguments whose type does not match the conversion letter of the placeholder that
 * consumes them.
 */
public class RuleArgumentPrintfMismatch extends AbstractAnalysisRule {

	private static final String PRINTF_NAME = "printf";
	
	// several arrays, to be used for mapping
	private static char[] signedIntegerSymbols = { 'd', 'i' };
	private static char[] pointerToIntegerSymbols = { 'n' };
	private static char[] unsignedIntegerSymbols = { 'o', 'u', 'x', 'X' };
	private static char[] doubleSymbols = { 'f', 'F', 'e', 'E', 'g', 'G', 'a', 'A' };
	private static char[] charSymbols = { 'c' };
	private static char[] stringSymbols = { 's' };
	private static char[] pointerToVoidSymbols = { 'p' };
	
	// constants for types
	private static final int INT_TYPE = 0;
	private static final int DOUBLE_FLOAT_TYPE = 1;
	private static final int CHAR_TYPE = 2;
	private static final int STRING_TYPE = 3;
	private static final int VOID_TYPE = 4;
	private static final int UNKNOWN_TYPE = -1;
	
	private static final String PERCENT = "%";
	
	// filters for searching the resource ast
	private static IRuleFilter[] fncCalls = {new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionCallExpression, true), 
		new FunctionCallNameRuleFilter(PRINTF_NAME, true)};
	
	@SuppressWarnings("unchecked")
	public void analyze(AnalysisHistory history) {
		// get the code review resource and change the type
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		// get a list of all expression nodes in the resource
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		// remove all ast nodes except for function calls to printf
		ASTHelper.satisfy(list, fncCalls);
		
		Iterator<IASTNode> it = list.iterator();
		while(it.hasNext()) {
			// get the fCall and its arguments for type checking against the symbols in the argument string
			IASTFunctionCallExpression fcall = (IASTFunctionCallExpression)it.next();
			IASTExpression[] arguments = RulesHelper.getArgumentListForFunctionCall(fcall);
			// if there is more than the mandatory one argument with printf, then check for various types
			if(arguments.length > 1) {
				findMismatchedArguments(history, resource, arguments);
			}
		}
	}
	
	private void findMismatchedArguments(AnalysisHistory history, CodeReviewResource resource, IASTExpression[] arguments) {
		// if the raw signature differs in length from the string form, use the string form
		String argument = arguments[0].getRawSignature();
		// The raw signature and the string form may differ; when their lengths differ, the string
		// form is used instead.
		if(argument.length() != arguments[0].toString().length()) {
			argument = arguments[0].toString();
		}
		// extract all the '%%' and replace them with blanks, so that they don't become matches when looking for % values
		argument = argument.replaceAll("%%", "");
		
		int start = 0;
		// Argument 0 is the format string, so the first placeholder pairs with argument 1.
		int counter = 1;
		int end = argument.lastIndexOf(PERCENT) + 1;
		Character nextLetter;
		// loop through each % and increment when found
		while(start != end) {
			// start now points at the %; the same % is not found again because start is advanced
			// past it at the end of the loop.
			start = RulesHelper.stringIndexOf(argument,  PERCENT, start);
			// check if the following character is a symbol
			nextLetter = getNextLetter(argument, start);
			if(nextLetter != null) {
				// Placeholders beyond the last argument are left to the missing-argument rule and
				// are not reported here.
				if(counter < arguments.length && isArgumentMismatched(nextLetter, arguments[counter])) {
				
					resource.generateResultsForASTNode(this, history.getHistoryId(), arguments[counter]);
				}
			}
			start++;
			counter++;
		}
	}
	
	private boolean isArgumentMismatched(Character letter, IASTExpression argument) {
		char[] validCharsForType;
		int type = UNKNOWN_TYPE;
		boolean isPointer = false;
		boolean isUnsigned = false;
		boolean isArray = false;
		IType expressionType = null;
		IBasicType basicType;
		if(argument instanceof IASTArraySubscriptExpression) {
			IASTArraySubscriptExpression ase = (IASTArraySubscriptExpression)argument;
			expressionType = ase.getExpressionType();
		}
		else {
			expressionType = argument.getExpressionType();
		}
		// Literals are classified by their literal kind instead of their expression type.
		if(argument instanceof IASTLiteralExpression) {
			IASTLiteralExpression literal = (IASTLiteralExpression)argument;
			
			// find the type of the argument literal
			type = literalToType(literal);
		}
		else if(expressionType instanceof IBasicType) {
			basicType = (IBasicType) expressionType;
			
			// find the type of the expression
			type = basicTypeToType(basicType);
			
			isUnsigned = basicType.isUnsigned();
		}
		else if(expressionType instanceof IPointerType) {
			isPointer = true;
			IPointerType pointerType = (IPointerType)expressionType;
			
			IType t = pointerType.getType();
			// One qualifier level such as const is removed so that const char* maps to %s.
			if(t instanceof IQualifierType) {
				t = ((IQualifierType)t).getType();
			}
			
			if(t instanceof IBasicType) {
				basicType = (IBasicType)t;
				
				// find the type
				type = basicTypeToType(basicType);
				
				isUnsigned = basicType.isUnsigned();
			}
		}
		else if(expressionType instanceof IArrayType) {
			isArray = true;
			IArrayType arrayType = (IArrayType)expressionType;
			
			IType t = arrayType.getType();
			if(t instanceof IBasicType) {
				basicType = (IBasicType)t;
				
				// find the type
				type = basicTypeToType(basicType);
				
				isUnsigned = basicType.isUnsigned();
			}
		}
		
		// E.g. 1, d
		validCharsForType = getCorrespondingCharactersFor(type, isPointer, isUnsigned, isArray);
		
		// An unknown or unmapped type has no valid letters and is never reported.
		if(validCharsForType != null) {
			return !arrayContainsCharacter(validCharsForType, letter);
		}
		
		return false;
	}
	
	// mapping expression type to valid format characters
	private static char[] getCorrespondingCharactersFor(int type, boolean isPointer, boolean isUnsigned, boolean isArray) {
		char[] correspondingCharacters = null;
		if(isPointer) {
			switch(type) {
			// A pointer to signed int expects %n; a pointer to unsigned int falls back to %p.
			case INT_TYPE:
				if(!isUnsigned) {
					correspondingCharacters = pointerToIntegerSymbols;
					break;
				}
				correspondingCharacters = pointerToVoidSymbols;
				break;
			// Any char pointer or char array is checked as a string, expecting %s.
			case CHAR_TYPE:
				correspondingCharacters = stringSymbols;
				break;
			case VOID_TYPE:
				correspondingCharacters = pointerToVoidSymbols;
				break;
			}
		} else if(isArray) {
			// deal with arrays
			switch(type) {
			case CHAR_TYPE:
				correspondingCharacters = stringSymbols;
				break;
			}
		}
		else {
			// deal with normal cases
			switch(type) {
			case INT_TYPE:
				if(isUnsigned) {
					correspondingCharacters = unsignedIntegerSymbols;
				}
				else {
					correspondingCharacters = signedIntegerSymbols;
				}
				break;
			case DOUBLE_FLOAT_TYPE:
				correspondingCharacters = doubleSymbols;
				break;
			case CHAR_TYPE:
				// E.g. a
				correspondingCharacters = charSymbols;
				break;
			}
		}
		return correspondingCharacters;
	}
	
	/* given an IASTLiteralExpression, find its type
	 * */
	private static int literalToType(IASTLiteralExpression literal) {
		int literalKind = literal.getKind();
		switch(literalKind) {
		case IASTLiteralExpression.lk_integer_constant:
			return INT_TYPE;
		case IASTLiteralExpression.lk_float_constant:
			return DOUBLE_FLOAT_TYPE;
		case IASTLiteralExpression.lk_char_constant:
			return CHAR_TYPE;
		case IASTLiteralExpression.lk_string_literal:
			return STRING_TYPE;
		default:
			return UNKNOWN_TYPE;
		}
	}
	/* given an IBasicType, find its type
	 * */
	private static int basicTypeToType(IBasicType type) {
			// A DOMException is logged and treated as an unknown type, so the argument is not
			// reported.
			try {
				switch(type.getType()) {
				case IBasicType.t_void:
					return VOID_TYPE;
				case IBasicType.t_char:
					return CHAR_TYPE;
				case IBasicType.t_int:
					return INT_TYPE;
				case IBasicType.t_float:
				// float and double share one set of letters, because float is promoted to double
				// when passed to printf.
				case IBasicType.t_double:
					return DOUBLE_FLOAT_TYPE;
				}
			} catch (DOMException e) {
				Log.severe("", e);
			}
		return UNKNOWN_TYPE;
	}
	
	// check whether the array 'charArray' contains the character 'theChar', i.e. the "letter" we have found.
	private static boolean arrayContainsCharacter(char[] charArray, Character theChar) {
		for(int i=0 ; i < charArray.length; i++) {
			if(charArray[i] == theChar) {
				return true;
			}
		}
		return false;
	}
	
	/* find the next letter in the string 'firstArgument' starting at 'index',
	 * skipping non-letters and length modifiers
	 * */
	private Character getNextLetter(String firstArgument, int index) {
		// Flags, widths and length modifiers such as the l in %ld are skipped, so the letter found
		// is the conversion letter.
		while(index < firstArgument.length() && (!Character.isLetter(firstArgument.charAt(index)) || isLengthModifier(firstArgument.charAt(index)))) {
			index++;
		}
		// Returns null when no letter follows the %, and the placeholder is then skipped.
		if(index >= 0 && index < firstArgument.length()){
			return firstArgument.charAt(index);
		}
		return null;
	}
	
	/* returns true if the given character is one of the standard format length modifiers
	 * */
	private boolean isLengthModifier(char theLetter) {
		if((theLetter == 'h') || (theLetter == 'l') || (theLetter == 'j') || (theLetter == 'z') || (theLetter == 't') || (theLetter == 'L')) {
			return true;
		}
		else {
			return false;
		}
	}
}
