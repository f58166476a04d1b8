package com.ibm.rsaz.analysis.codereview.java.ast;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.internal.ASTHelperUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclaration;

/**
 * A collection of utiltity methods.
 * 
 */
public class ASTHelper {

	/**
	 * Node kinds collected by getExpressionList. ANNOTATION_TYPE_DECLARATION is not an expression
	 * kind, yet it is listed here, so annotation type declarations are collected too; getDataType
	 * would throw for one of them.
	 */
	private static final int[] EXPRESSION_TYPES = { ASTNode.ANNOTATION_TYPE_DECLARATION, ASTNode.ARRAY_ACCESS, ASTNode.ARRAY_CREATION, ASTNode.ARRAY_INITIALIZER, ASTNode.ASSIGNMENT, ASTNode.BOOLEAN_LITERAL, ASTNode.CAST_EXPRESSION, ASTNode.CHARACTER_LITERAL,
			ASTNode.CLASS_INSTANCE_CREATION, ASTNode.CONDITIONAL_EXPRESSION, ASTNode.FIELD_ACCESS, ASTNode.INFIX_EXPRESSION, ASTNode.INSTANCEOF_EXPRESSION, ASTNode.METHOD_INVOCATION, ASTNode.QUALIFIED_NAME, ASTNode.SIMPLE_NAME, ASTNode.NULL_LITERAL,
			ASTNode.NUMBER_LITERAL, ASTNode.PARENTHESIZED_EXPRESSION, ASTNode.POSTFIX_EXPRESSION, ASTNode.PREFIX_EXPRESSION, ASTNode.STRING_LITERAL, ASTNode.SUPER_FIELD_ACCESS, ASTNode.SUPER_METHOD_INVOCATION, ASTNode.THIS_EXPRESSION,
			ASTNode.TYPE_LITERAL, ASTNode.VARIABLE_DECLARATION_EXPRESSION };

	/**
	 * Node kinds isStatement accepts. SWITCH_CASE is included, so a case label counts as a
	 * statement.
	 */
	private static final int[] STATEMENT_TYPES = { ASTNode.ASSERT_STATEMENT, ASTNode.BLOCK, ASTNode.BREAK_STATEMENT, ASTNode.CONSTRUCTOR_INVOCATION, ASTNode.CONTINUE_STATEMENT, ASTNode.DO_STATEMENT, ASTNode.EMPTY_STATEMENT, ASTNode.ENHANCED_FOR_STATEMENT,
			ASTNode.EXPRESSION_STATEMENT, ASTNode.FOR_STATEMENT, ASTNode.IF_STATEMENT, ASTNode.LABELED_STATEMENT,
			ASTNode.RETURN_STATEMENT, ASTNode.SUPER_CONSTRUCTOR_INVOCATION, ASTNode.SWITCH_CASE, ASTNode.SWITCH_STATEMENT, ASTNode.SYNCHRONIZED_STATEMENT, ASTNode.THROW_STATEMENT, ASTNode.TRY_STATEMENT, ASTNode.TYPE_DECLARATION_STATEMENT,
			ASTNode.VARIABLE_DECLARATION_STATEMENT, ASTNode.WHILE_STATEMENT };

	/**
	 * Both declaration kinds, so method parameters and fragments of field or local declarations
	 * are all collected.
	 */
	private static final int[] VARIABLE_DECLARATION_TYPES = { ASTNode.SINGLE_VARIABLE_DECLARATION, ASTNode.VARIABLE_DECLARATION_FRAGMENT };

	/**
	 * Type node kinds collected by getTypeList; these match the Type cases in getDataType.
	 */
	private static final int[] DATA_TYPES = { ASTNode.ARRAY_TYPE, ASTNode.PARAMETERIZED_TYPE, ASTNode.PRIMITIVE_TYPE, ASTNode.QUALIFIED_TYPE, ASTNode.SIMPLE_TYPE, ASTNode.WILDCARD_TYPE };

	/**
	 * Filter a list of AST nodes by a set of rule filters. The list is reduced
	 * by removing all nodes that do not meet criteria set forth in filters The
	 * AST Nodes that remain (required) must satisfy every filter.
	 * 
	 * @param fullList
	 *            a list of AST Nodes to filter
	 * @param filterList
	 *            a List of AST filters
	 */
	public static void satisfy(List<ASTNode> fullList, List<IRuleFilter> filterList) {
		// The iterator's remove is what allows removal while walking the list. Removing through
		// the list itself would throw ConcurrentModificationException.
		for (Iterator<ASTNode> it = fullList.iterator(); it.hasNext();) {
			ASTNode node = it.next();
			boolean isFinished = false;
			// An empty filter list keeps every node. isFinished stops asking the remaining filters
			// once the node is gone, so it is never removed twice.
			for (Iterator<IRuleFilter> it2 = filterList.iterator(); it2.hasNext() && !isFinished;) {
				IRuleFilter filter = it2.next();
				boolean match = filter.satisfies(node);
				// A filter that reports no success drops the node whatever it matched. Otherwise
				// an inclusive filter keeps matches and an exclusive one keeps non-matches.
				if (!filter.isSuccessful() || ((filter.isInclusive() && !match) || (!filter.isInclusive() && match))) {
					it.remove();
					isFinished = true;
				}
			}
		}
	}

	/**
	 * Filter a list of AST nodes by a set of rule filters. The list is reduced
	 * by removing all nodes that do not meet criteria set forth in filters The
	 * AST Nodes that remain (required) must satisfy every filter.
	 * 
	 * @param fullList
	 *            a list of AST Nodes to filter
	 * @param filterArray
	 *            an array AST filters
	 */
	public static void satisfy(List<ASTNode> fullList, IRuleFilter[] filterArray) {
		for (Iterator<ASTNode> it = fullList.iterator(); it.hasNext();) {
			ASTNode node = it.next();
			boolean isFinished = false;
			// The same rules as the list version: stop at the first failing filter, and an empty
			// array keeps everything.
			for (int iCtr = 0; iCtr < filterArray.length && !isFinished; iCtr++) {
				boolean satisfied = filterArray[iCtr].satisfies(node);
				if (!filterArray[iCtr].isSuccessful() || (filterArray[iCtr].isInclusive() && !satisfied) || (!filterArray[iCtr].isInclusive() && satisfied)) {
					it.remove();
					isFinished = true;
				}
			}
		}
	}

	/**
	 * Filter a list of AST nodes by a set of rule filters. The list is reduced
	 * by removing all nodes that do not meet criteria set forth in the filter.
	 * 
	 * @param fullList
	 *            a list of AST Nodes to filter
	 * @param filter
	 *            an individual AST filter
	 */
	public static void satisfy(List<ASTNode> fullList, IRuleFilter filter) {
		for (Iterator<ASTNode> it = fullList.iterator(); it.hasNext();) {
			ASTNode node = it.next();
			boolean satisfied = filter.satisfies(node);
			// With a single filter there is nothing to stop early. Each node is removed or kept on
			// this one test.
			if (!filter.isSuccessful() || (filter.isInclusive() && !satisfied) || (!filter.isInclusive() && satisfied)) {
				it.remove();
			}
		}
	}

	/**
	 * Returns the fully qualified data type of the provided expression or
	 * statement
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTNode#FIELD_DECLARATION
	 * @see org.eclipse.jdt.core.dom.ASTNode#SINGLE_VARIABLE_DECLARATION
	 * @see org.eclipse.jdt.core.dom.ASTNode#PRIMITIVE_TYPE
	 * @see org.eclipse.jdt.core.dom.ASTNode#QUALIFIED_TYPE
	 * @see org.eclipse.jdt.core.dom.ASTNode#SIMPLE_TYPE
	 * @see org.eclipse.jdt.core.dom.ASTNode#STRING_LITERAL
	 * @see org.eclipse.jdt.core.dom.ASTNode#VARIABLE_DECLARATION_FRAGMENT
	 * 
	 * @param node
	 *            the AST node to examine
	 * @return the data type of the expression or null if none can be determined
	 */
	@SuppressWarnings("deprecation")
	public static String getDataType(ASTNode node) {
		ITypeBinding typeBinding = null;
		// Type nodes resolve through Type.resolveBinding, expressions and annotations through
		// resolveTypeBinding. Declarations go through their declared type or their variable
		// binding. Any other kind throws UnsupportedOperationException, never null.
		switch (node.getNodeType()) {
		case ASTNode.ARRAY_TYPE:
		case ASTNode.PRIMITIVE_TYPE:
		case ASTNode.QUALIFIED_TYPE:
		case ASTNode.SIMPLE_TYPE:
		case ASTNode.PARAMETERIZED_TYPE:
		case ASTNode.WILDCARD_TYPE:
			typeBinding = ((org.eclipse.jdt.core.dom.Type) node).resolveBinding();
			break;
		case ASTNode.BOOLEAN_LITERAL:
		case ASTNode.CHARACTER_LITERAL:
		case ASTNode.NUMBER_LITERAL:
		case ASTNode.NULL_LITERAL:
		case ASTNode.STRING_LITERAL:
		case ASTNode.TYPE_LITERAL:
		case ASTNode.ARRAY_ACCESS:
		case ASTNode.ARRAY_CREATION:
		case ASTNode.ARRAY_INITIALIZER:
		case ASTNode.ASSIGNMENT:
		case ASTNode.CAST_EXPRESSION:
		case ASTNode.CLASS_INSTANCE_CREATION:
		case ASTNode.CONDITIONAL_EXPRESSION:
		case ASTNode.FIELD_ACCESS:
		case ASTNode.INFIX_EXPRESSION:
		case ASTNode.INSTANCEOF_EXPRESSION:
		case ASTNode.METHOD_INVOCATION:
		case ASTNode.PARENTHESIZED_EXPRESSION:
		case ASTNode.POSTFIX_EXPRESSION:
		case ASTNode.PREFIX_EXPRESSION:
		case ASTNode.QUALIFIED_NAME:
		case ASTNode.SIMPLE_NAME:
		case ASTNode.SUPER_FIELD_ACCESS:
		case ASTNode.SUPER_METHOD_INVOCATION:
		case ASTNode.THIS_EXPRESSION:
		case ASTNode.VARIABLE_DECLARATION_EXPRESSION:
		case ASTNode.NORMAL_ANNOTATION:
		case ASTNode.MARKER_ANNOTATION:
		case ASTNode.SINGLE_MEMBER_ANNOTATION:
			// Bindings are null unless the tree was parsed with binding resolution, so every
			// branch can end at null.
			typeBinding = ((org.eclipse.jdt.core.dom.Expression) node).resolveTypeBinding();
			break;
		case ASTNode.FIELD_DECLARATION:
			// Only the declared type is used. Extra array dimensions on a fragment, as in int a[],
			// are not seen here.
			typeBinding = ((org.eclipse.jdt.core.dom.FieldDeclaration) node).getType().resolveBinding();
			break;
		case ASTNode.SINGLE_VARIABLE_DECLARATION:
		case ASTNode.VARIABLE_DECLARATION_FRAGMENT:
			IVariableBinding variableBinding = ((org.eclipse.jdt.core.dom.VariableDeclaration) node).resolveBinding();
			if (variableBinding == null)
				return null;
			typeBinding = variableBinding.getType();
			break;
		default:
			throw new UnsupportedOperationException();
		}

		if (typeBinding != null) {
			// The qualified name is an empty string for anonymous and local types, not null.
			return typeBinding.getQualifiedName();
		}
		return null;
	}

	/**
	 * Test if the provided type binding is a checked exception
	 * 
	 * @param bind
	 *            the type binding to test
	 * @return true if a checked exception, else false
	 */
	public static boolean isCheckedException(ITypeBinding bind) {
		try {
			// Anything that does not reach RuntimeException or Error counts as checked. A null
			// binding fails both tests and so counts as checked. The catch turns any failure
			// during the walk into false.
			return !(instanceOf(bind, RuntimeException.class.getName()) || instanceOf(bind, Error.class.getName()));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Return true if the provided input string matches the provided regular
	 * expression string
	 * 
	 * @param input
	 *            the string to evaluate
	 * @param regexExp
	 *            the regex to search
	 * @return true if inpu is a match for the regular expression
	 */
	public static boolean regex(String input, String regexExp) {
		// matches() needs the whole input to match, not just a part of it. The pattern is compiled
		// again on every call. A bad pattern throws PatternSyntaxException, and a null input
		// throws.
		return Pattern.compile(regexExp).matcher(input).matches();
	}

	/**
	 * Tests whether the type, its superclasses or its interfaces have the
	 * given qualified name.
	 * 
	 * @param binding
	 *            the type binding to test
	 * @param name
	 *            the fully qualified type name to look for
	 * @return true if the type is or extends the named type, else false
	 */
	public static boolean instanceOf(ITypeBinding binding, String name) {
		if (binding == null) {
			return false;
		}

		// Use the generic type declaration where available
		ITypeBinding binding2 = binding.getTypeDeclaration();
		if (binding2 == null)
			binding2 = binding;

		boolean result = false;
		String bname = binding2.getQualifiedName();
		// Collator equality depends on the locale's collation strength, so it may call names equal
		// that differ in more than exact characters.
		if (Collator.getInstance().equals(bname, name)) {
			result = true;
		}

		ITypeBinding above = binding2.getSuperclass();
		// The superclass chain is searched before any interface. Recursion stops at Object, whose
		// superclass is null.
		if (!result) {
			if (above != null)
				result = instanceOf(above, name);
		}

		if (!result) {
			ITypeBinding interfaces[] = binding2.getInterfaces();
			// The loop does not stop at the first hit, so every interface branch is still walked
			// after a match.
			for (int index = 0; index < interfaces.length; index++) {
				if (instanceOf(interfaces[index], name)) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the overridden method of the parent class of the provided method
	 * decl if it exists
	 * 
	 * @param decl
	 *            the method declaration to examine
	 * @return the first overridden method found in a superclass, else null
	 */
	public static IMethodBinding getFirstParentOverriden(MethodDeclaration decl) {
		boolean end = false;
		ITypeBinding declaring = null;
		IMethodBinding methodBinding = decl.resolveBinding();
		if (methodBinding != null) {
			declaring = methodBinding.getDeclaringClass();
		}
		if (declaring == null) {
			return null;
		}

		while (!end) {
			// The declaring class itself is skipped. Only strict superclasses are searched,
			// nearest first, and interface methods are never considered.
			declaring = declaring.getSuperclass();
			if (declaring == null) {
				break;
			}
			IMethodBinding[] methodBindings = declaring.getDeclaredMethods();
			for (int index = 0; index < methodBindings.length; index++) {
				if (ASTHelperUtils.same(methodBinding, methodBindings[index])) {
					return methodBindings[index];
				}
			}
		}

		return null;
	}

	/**
	 * Returns true if the provided node has a parent Class statring from type
	 * up to max parent
	 * 
	 * @param node
	 *            the node to evaluate
	 * @param typeParent
	 *            the class type to search
	 * @param maxParent
	 *            the max parent to iterate up to
	 * @return true if node has parent class of type up to maxParent
	 */
	public static boolean isInParentOfType(ASTNode node, String typeParent, ASTNode maxParent) {
		if (getParentOfType(node, typeParent, maxParent) != null)
			return true;
		return false;
	}

	/**
	 * Returns the first parent of node of the provided typeParnet
	 * 
	 * @param node
	 *            the child node
	 * @param typeParent
	 *            the parent node type
	 * @return the first parent if it exists else null
	 */
	public static ASTNode getParentOfType(ASTNode node, String typeParent) {

		// With the root as the limit, the walk stops before testing the root itself. The match is
		// on the Java class name, for example org.eclipse.jdt.core.dom.TryStatement.
		return getParentOfType(node, typeParent, node.getRoot());
	}

	/**
	 * Locate type parent starting from the node up to maxParent
	 * 
	 * @param node
	 *            the node to search to parent of
	 * @param typeParent
	 *            the target parent type
	 * @param maxParent
	 *            the maximum parent to search up to
	 * @return the parent node if it exists else null
	 */
	private static ASTNode getParentOfType(ASTNode node, String typeParent, ASTNode maxParent) {
		ASTNode parent = node.getParent();
		// The search starts at the parent, so node itself never matches. maxParent is not tested
		// either, because the loop ends before reaching it.
		do {
			if (parent == null) {
				return null;
			}
			if (Collator.getInstance().equals(parent.getClass().getName(), typeParent)) {
				return parent;
			}
			parent = parent.getParent();
		} while (parent != null && !parent.equals(maxParent));
		return null;
	}

	/**
	 * Returns the nesting level of the current node up to the root node
	 * 
	 * @param current
	 *            the node in question
	 * @param root
	 *            the root node
	 * @return the number of nodes of the same class as current, counting
	 *         current, on the way up to root
	 */
	public static int levelNest(ASTNode current, ASTNode root) {
		@SuppressWarnings("rawtypes")
		Class cls = current.getClass();
		ASTNode currentIterator = current;
		int level = 1;
		// The count starts at 1 for current and adds one for each ancestor of the same class, root
		// included. For example, an IfStatement inside two IfStatements gives 3. If root is not an
		// ancestor, the walk runs to the top of the tree and returns there.
		while (!currentIterator.equals(root)) {
			currentIterator = currentIterator.getParent();
			if (currentIterator == null) {
				return level;
			}
			if (currentIterator.getClass().equals(cls)) {
				level++;
			}
		}
		return level;
	}

	/**
	 * Returns a list of all AST nodes which are expressions that are children
	 * of the node
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTNode
	 * 
	 * @param node
	 *            the node to evaluate
	 * @return a list of all searched AST node types
	 */
	public static List<ASTNode> getExpressionList(ASTNode node) {
		return getExpressionList(node, true);
	}

	/**
	 * Returns a list of ast Node expressions
	 * 
	 * @param node
	 *            the ast parent node to find the expression list for
	 * @param seachChildren
	 *            if children should be iterated
	 * @return the expression nodes found, or an empty list if node is null
	 */
	public static List<ASTNode> getExpressionList(ASTNode node, boolean seachChildren) {
		// Unlike getTypeList, a null node gives an empty list instead of throwing.
		if (node == null) {
			return new LinkedList<ASTNode>();
		}
		CodeReviewVisitor visitor = new CodeReviewVisitor(EXPRESSION_TYPES, seachChildren);
		node.accept(visitor);
		return visitor.getAstNodeList();
	}

	/**
	 * Returns true if node is an instance of a statement
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTNode
	 * 
	 * @param node
	 *            the node to evaluate
	 * @return true if node is an instance of a statement, else false
	 */
	public static boolean isStatement(ASTNode node) {

		for (int iCtr = 0; iCtr < STATEMENT_TYPES.length; iCtr++) {
			if (STATEMENT_TYPES[iCtr] == node.getNodeType()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns all variable declarations within the node, searching children.
	 * 
	 * @param node
	 *            the node to evaluate
	 * @return the variable declaration nodes found
	 */
	public static List<ASTNode> getVariableDeclarationList(ASTNode node) {
		return getVariableDeclarationList(node, true);
	}

	/**
	 * Returns the variable declarations within the node.
	 * 
	 * @param node
	 *            the node to evaluate
	 * @param seachChildren
	 *            if children should be iterated
	 * @return the variable declaration nodes found, or an empty list if node
	 *         is null
	 */
	public static List<ASTNode> getVariableDeclarationList(ASTNode node, boolean seachChildren) {
		if (node == null) {
			return new LinkedList<ASTNode>();
		}
		CodeReviewVisitor visitor = new CodeReviewVisitor(VARIABLE_DECLARATION_TYPES, seachChildren);
		node.accept(visitor);
		return visitor.getAstNodeList();
	}

	/**
	 * Returns a list of all data type AST nodes which are children of the node
	 * 
	 * @see org.eclipse.jdt.core.dom.ASTNode
	 * 
	 * @param node
	 *            the node to evaluate
	 * @return a list of all searched AST node types
	 */
	public static List<ASTNode> getTypeList(ASTNode node) {
		// This always searches children. A null node throws.
		CodeReviewVisitor visitor = new CodeReviewVisitor(DATA_TYPES);
		node.accept(visitor);
		return visitor.getAstNodeList();
	}

	/**
	 * Returns the first TYPE_DECLARATION that is the node or a parent of it.
	 * If no TYPE_DECLARATION is found, null is returned
	 * 
	 * @param node
	 *            an AST node
	 * @return the first TYPE_DECLARATION that is parent of node. Else null.
	 */
	public static ASTNode getEnclosingTypeDeclaration(ASTNode node) {
		ASTNode currentNode;
		// The node itself is tested first. Enum and annotation declarations are not
		// TYPE_DECLARATION, so they are passed over. When nothing is found, the loop leaves
		// currentNode null, and that is what is returned.
		for (currentNode = node; currentNode != null; currentNode = currentNode.getParent()) {
			if (currentNode.getNodeType() == ASTNode.TYPE_DECLARATION)
				return currentNode;
		}
		return currentNode;
	}

	/**
	 * Returns a list of ITypeBindings of all first and second level interfaces
	 * which type extends and will return a complete list of all interface the
	 * class even implicitly implements including those it extends
	 * 
	 * @param type
	 *            the ITypeBinding you want a list of interfaces for
	 * @return a List ofITypeBindings for all interfaces the class implements
	 */
	public static List<ITypeBinding> getInterfaceList(ITypeBinding type) {
		try {
			// super interface
			List<ITypeBinding> allInterfaces = getAllExtendedInterfaceTypes(type);
			// super class
			List<ITypeBinding> superClasses = getSuperTypes(type);
			// super interfaces
			for (ITypeBinding superClass : superClasses) {
				allInterfaces.addAll(getAllExtendedInterfaceTypes(superClass));
			}
			return allInterfaces;
		} catch (NullPointerException e) {
			// ignored; an empty list is returned
		}
		return new LinkedList<ITypeBinding>();
	}

	/**
	 * Returns a list of ITypeBindings of all interfaces the type extends, or
	 * an empty list if none are found
	 * 
	 * @param type
	 *            the type you want a list of interfaces for
	 * @return all interfaces that type extends
	 */
	private static List<ITypeBinding> getAllExtendedInterfaceTypes(ITypeBinding type) {
		List<ITypeBinding> toReturn = new ArrayList<ITypeBinding>(10);

		// This recurses through superinterfaces depth-first, each interface followed by its own
		// ancestors.
		ITypeBinding[] extendedInterfaces = type.getInterfaces();
		int numExtendedInterfaces = extendedInterfaces.length;
		if (numExtendedInterfaces == 0)
			return toReturn;

		else {
			for (int i = 0; i < numExtendedInterfaces; i++) {
				toReturn.add(extendedInterfaces[i]);
				toReturn.addAll(getAllExtendedInterfaceTypes(extendedInterfaces[i]));
			}
		}

		return toReturn;
	}

	/**
	 * Returns a List of ITypeBinding which represents all the super classes of
	 * the current class thru Object
	 * 
	 * @param type
	 *            the type to examine
	 * @return the superclasses of type, or an empty list if type is not a
	 *         class
	 */
	public static List<ITypeBinding> getSuperTypes(ITypeBinding type) {
		List<ITypeBinding> toReturn = new ArrayList<ITypeBinding>(10);

		// only classes implement interfaces
		if (!type.isClass()) {
			return toReturn;
		}

		ITypeBinding superType = type.getSuperclass();
		while (superType != null) {
			// The chain ends with java.lang.Object, which is added as well.
			toReturn.add(superType);
			superType = superType.getSuperclass();
		}
		return toReturn;
	}

	/**
	 * Returns the number of lines in the node.
	 * 
	 * @param node
	 *            The node to check for lines.
	 * @return The number of lines in the node.
	 */
	public static int getLineCount(ASTNode node) {
		// The node's root must be a CompilationUnit, or this cast throws ClassCastException.
		CompilationUnit root = (CompilationUnit) node.getRoot();
		int startPosition = node.getStartPosition();
		int length = node.getLength();
		int start = root.getLineNumber(startPosition);
		int end = root.getLineNumber(startPosition + length);
		// This is the difference of line numbers, not an inclusive count. A node on one line gives
		// 0, and one spanning lines 3 to 5 gives 2. The end offset is one past the node, so it may
		// fall on the next line.
		return end - start;
	}
	
	/**
	 * Removes any parentheses which might surround the given expression.
	 * Example: ((foo)) != null.
	 * 
	 * @param aNode
	 *            An expression node, which might be surrounded by parentheses.
	 * @return The expression which is passed to this method, without any
	 *         surrounding parentheses.
	 */
	public static Expression removeParenthesis(Expression aNode) {
		Expression aNode2 = aNode;
		// This strips any depth: ((foo)) becomes foo. null passes straight through.
		while ((aNode2 != null) && (aNode2.getNodeType() == ASTNode.PARENTHESIZED_EXPRESSION)) {
			aNode2 = ((ParenthesizedExpression) aNode2).getExpression();
		}
		return aNode2;
	}

}
