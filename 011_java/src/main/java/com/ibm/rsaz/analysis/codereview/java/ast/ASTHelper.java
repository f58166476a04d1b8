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

public class ASTHelper {

  private static final int[] EXPRESSION_TYPES = new int[] { ASTNode.ANNOTATION_TYPE_DECLARATION, ASTNode.ARRAY_ACCESS,
      ASTNode.ARRAY_CREATION, ASTNode.ARRAY_INITIALIZER, ASTNode.ASSIGNMENT, ASTNode.BOOLEAN_LITERAL,
      ASTNode.CAST_EXPRESSION, ASTNode.CHARACTER_LITERAL, ASTNode.CLASS_INSTANCE_CREATION,
      ASTNode.CONDITIONAL_EXPRESSION, ASTNode.FIELD_ACCESS, ASTNode.INFIX_EXPRESSION, ASTNode.INSTANCEOF_EXPRESSION,
      ASTNode.METHOD_INVOCATION, ASTNode.QUALIFIED_NAME, ASTNode.SIMPLE_NAME, ASTNode.NULL_LITERAL,
      ASTNode.NUMBER_LITERAL, ASTNode.PARENTHESIZED_EXPRESSION, ASTNode.POSTFIX_EXPRESSION,
      ASTNode.PREFIX_EXPRESSION, ASTNode.STRING_LITERAL, ASTNode.SUPER_FIELD_ACCESS, ASTNode.SUPER_METHOD_INVOCATION,
      ASTNode.THIS_EXPRESSION, ASTNode.TYPE_LITERAL, ASTNode.VARIABLE_DECLARATION_EXPRESSION, };

  private static final int[] STATEMENT_TYPES = new int[] { ASTNode.ASSERT_STATEMENT, ASTNode.BLOCK,
      ASTNode.BREAK_STATEMENT, ASTNode.CONSTRUCTOR_INVOCATION, ASTNode.CONTINUE_STATEMENT, ASTNode.DO_STATEMENT,
      ASTNode.EMPTY_STATEMENT, ASTNode.ENHANCED_FOR_STATEMENT, ASTNode.EXPRESSION_STATEMENT, ASTNode.FOR_STATEMENT,
      ASTNode.IF_STATEMENT, ASTNode.LABELED_STATEMENT, ASTNode.RETURN_STATEMENT,
      ASTNode.SUPER_CONSTRUCTOR_INVOCATION, ASTNode.SWITCH_CASE, ASTNode.SWITCH_STATEMENT,
      ASTNode.SYNCHRONIZED_STATEMENT, ASTNode.THROW_STATEMENT, ASTNode.TRY_STATEMENT,
      ASTNode.TYPE_DECLARATION_STATEMENT, ASTNode.VARIABLE_DECLARATION_STATEMENT, ASTNode.WHILE_STATEMENT, };

  private static final int[] VARIABLE_DECLARATION_TYPES = new int[] { ASTNode.SINGLE_VARIABLE_DECLARATION,
      ASTNode.VARIABLE_DECLARATION_FRAGMENT };

  private static final int[] DATA_TYPES = new int[] { ASTNode.ARRAY_TYPE, ASTNode.PARAMETERIZED_TYPE,
      ASTNode.PRIMITIVE_TYPE, ASTNode.QUALIFIED_TYPE, ASTNode.SIMPLE_TYPE, ASTNode.WILDCARD_TYPE, };

  /**
   * Test if the list of ASTNode will match all filters.
   * Any ASTNode that does not satisfy all filter conditions will be removed from the list.
   * This will perform a short-circuit test of the filters and return the intersection of
   * all ASTNode that pass the filter tests.
   * 
   * @param fullList List of Nodes to test
   * @param filterList List of filters to apply to the Nodes
   */
  public static void satisfy(List<ASTNode> fullList, List<IRuleFilter> filterList) {
    // Nodes are removed in place through the iterator, so fullList must support Iterator.remove.
    // An empty filter list keeps every node.
    Iterator<ASTNode> it = fullList.iterator();

    ASTNode node;
    while (it.hasNext()) {
      node = it.next();

      boolean isFinished = false;

      Iterator<IRuleFilter> filterIterator = filterList.iterator();
      IRuleFilter filter;
      while (filterIterator.hasNext() && !isFinished) {
        filter = filterIterator.next();

        boolean match = filter.satisfies(node);
        // A filter that reports it was not successful removes the node whatever the match result.
        // Inclusive filters keep only matches, exclusive filters keep only non-matches. The first
        // failing filter stops the checks for that node.
        if (!filter.isSuccessful() || (filter.isInclusive() && !match) || (!filter.isInclusive() && match)) {
          it.remove();
          isFinished = true;
        }
      }
    }
  }

  /**
   * Removes from the list every ASTNode that does not satisfy all of the given filters
   * 
   * @param fullList
   *          the total list of ASTNodes to navigate
   * @param filterArray
   *          the list of filters to process
   */
  public static void satisfy(List<ASTNode> fullList, IRuleFilter[] filterArray) {
    Iterator<ASTNode> it = fullList.iterator();

    ASTNode node;
    while (it.hasNext()) {
      node = it.next();

      // go through all filters and remove the node if any fail
      boolean isFinished = false;
      // The same rule as the list overload: the node is removed on the first filter that fails, is
      // inclusive and does not match, or is exclusive and matches.
      for (int i = 0; i < filterArray.length && !isFinished; i++) {
        boolean satisfied = filterArray[i].satisfies(node);
        if (!filterArray[i].isSuccessful()
            || (filterArray[i].isInclusive() && !satisfied)
            || (!filterArray[i].isInclusive() && satisfied)) {
          it.remove();
          isFinished = true;
        }
      }
    }
  }

  public static void satisfy(List<ASTNode> fullList, IRuleFilter filter) {
    Iterator<ASTNode> it = fullList.iterator();

    ASTNode node;
    while (it.hasNext()) {
      node = it.next();

      // With a single filter there is nothing to short-circuit, so every node is tested against
      // it.
      boolean satisfied = filter.satisfies(node);
      if (!filter.isSuccessful() || (filter.isInclusive() && !satisfied)
          || (!filter.isInclusive() && satisfied)) {
        it.remove();
      }
    }
  }

  public static String getDataType(ASTNode node) {
    ITypeBinding typeBinding = null;
    switch (node.getNodeType()) {      
      case ASTNode.STRING_LITERAL:
      case ASTNode.ARRAY_ACCESS:
      case ASTNode.ARRAY_CREATION:
      case ASTNode.ARRAY_INITIALIZER:
      case ASTNode.ASSIGNMENT:
      case ASTNode.BOOLEAN_LITERAL:
      case ASTNode.CAST_EXPRESSION:
      case ASTNode.CHARACTER_LITERAL:
      case ASTNode.CLASS_INSTANCE_CREATION:
      case ASTNode.CONDITIONAL_EXPRESSION:
      case ASTNode.FIELD_ACCESS:
      case ASTNode.INFIX_EXPRESSION:
      case ASTNode.INSTANCEOF_EXPRESSION:
      case ASTNode.METHOD_INVOCATION:
      case ASTNode.NULL_LITERAL:
      case ASTNode.NUMBER_LITERAL:
      case ASTNode.PARENTHESIZED_EXPRESSION:
      case ASTNode.POSTFIX_EXPRESSION:
      case ASTNode.PREFIX_EXPRESSION:
      case ASTNode.SIMPLE_NAME:
      case ASTNode.SUPER_FIELD_ACCESS:
      case ASTNode.SUPER_METHOD_INVOCATION:
      case ASTNode.THIS_EXPRESSION:
      case ASTNode.TYPE_LITERAL:
      case ASTNode.QUALIFIED_NAME:
      case ASTNode.VARIABLE_DECLARATION_EXPRESSION:
      // Annotations are Expression subclasses in JDT, so they resolve their type the same way as
      // other expressions.
      case ASTNode.NORMAL_ANNOTATION:
      case ASTNode.MARKER_ANNOTATION:
      case ASTNode.SINGLE_MEMBER_ANNOTATION:
        typeBinding = ((Expression)node).resolveTypeBinding();
        break;

      case ASTNode.ARRAY_TYPE:
      case ASTNode.PRIMITIVE_TYPE:
      case ASTNode.PARAMETERIZED_TYPE:
      case ASTNode.QUALIFIED_TYPE:
      case ASTNode.SIMPLE_TYPE:
      case ASTNode.WILDCARD_TYPE:
        typeBinding = ((Type)node).resolveBinding();
        break;

      case ASTNode.FIELD_DECLARATION:
        typeBinding = ((FieldDeclaration)node).getType().resolveBinding();
        break;

      case ASTNode.SINGLE_VARIABLE_DECLARATION:
      case ASTNode.VARIABLE_DECLARATION_FRAGMENT:
        IVariableBinding variableBinding = ((VariableDeclaration)node).resolveBinding();
        // An unresolved variable gives null at once rather than a type name.
        if(variableBinding==null){
          return null;
        }
        typeBinding = variableBinding.getType();
        break;
      default:
        // Node kinds outside these cases are rejected, so callers must pass only expressions,
        // types, field declarations or variable declarations.
        throw new UnsupportedOperationException();
    }
    return typeBinding != null ? typeBinding.getQualifiedName() : null;
  }

  public static boolean isCheckedException(ITypeBinding bind) {
    try {
      // Any type outside RuntimeException and Error counts as checked. On an exception this
      // returns false, so an unresolved or failing binding is treated as unchecked.
      return !(instanceOf(bind, RuntimeException.class.getName()) || instanceOf(bind, Error.class.getName()));
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Test an input string to see if it matches to the given ReGex expression
   * 
   * @param input
   * @param regexExp
   * @return
   */
  public static boolean regex(String input, String regexExp) {
	  // The pattern is compiled on every call, and matches() requires the whole input to match.
	  // For example, "ab" does not match the pattern "a".
	  return Pattern.compile(regexExp).matcher(input).matches();
  }

	public static boolean instanceOf(ITypeBinding binding, String name) {
		if (binding == null) {
			return false;
		}
		// The check walks the generic declaration, so List<String> is compared as the declaration
		// of List.
		ITypeBinding declaration = binding.getTypeDeclaration();
		if (declaration == null) {
			declaration = binding;
		}
		boolean result = false;

		String qualifiedName = declaration.getQualifiedName();
		// Collator equality follows locale collation rules rather than exact character comparison.
		if (Collator.getInstance().equals(qualifiedName, name)) {
			result = true;
		}

		ITypeBinding above = declaration.getSuperclass();
		if (!result && above != null) {
			result = instanceOf(above, name);
		}

		if (!result) {
			// Every interface is searched recursively, including interfaces inherited through
			// superclasses reached by the recursion above.
			ITypeBinding[] interfaces = declaration.getInterfaces();
			for (int index = 0; index < interfaces.length; index++) {
				if (instanceOf(interfaces[index], name)) {
					result = true;
				}
			}
		}
		return result;
	}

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

		// Only superclasses are searched; methods declared in interfaces are never returned. The
		// loop exits when the superclass chain runs out.
		while (!end) {
			declaring = declaring.getSuperclass();
			if (declaring == null) {
				break;
			}
			IMethodBinding[] methodBindings = declaring.getDeclaredMethods();
			for (int index = 0; index < methodBindings.length; index++) {
				if (ASTHelperUtils.same(methodBinding,
						methodBindings[index])) {
					return methodBindings[index];
				}
			}
		}

		return null;
	}

  /**
   * Returns true if the node has an ancestor of the given type
   * 
   * @param node
   *          reference node
   * @param typeParent
   *          class name of the expected parent
   * @param maxParent
   *          limit of iteration of hierarchy
   * @return true if the node has an ancestor of the given type
   */
  public static boolean isInParentOfType(ASTNode node, String typeParent, ASTNode maxParent) {
    ASTNode parent = getParentOfType(node, typeParent, maxParent);
    if (parent != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the parent ASTNode of the given type for this ASTNode
   * 
   * @param node
   *          current node
   * @param typeParent
   *          expected class type
   * @return parent ASTNode or null
   */
  public static ASTNode getParentOfType(ASTNode node, String typeParent) {
    // The search is bounded by the root, and the root itself is never returned, because the loop
    // stops before testing it.
    return getParentOfType(node, typeParent, node.getRoot());
  }

  /**
   * Returns the parent ASTNode of the given type for this ASTNode
   * 
   * @param node
   *          current node
   * @param typeParent
   *          expected class type
   * @param maxParent
   *          maximum of the parent
   * @return parent ASTNode or null
   */
  private static ASTNode getParentOfType(ASTNode node, String typeParent, ASTNode maxParent) {
    // The search starts at the parent, so node itself is never matched. The match is on the full
    // runtime class name.
    ASTNode parent = node.getParent();

    do {
      if (parent == null) {
        return null;
      } else if (Collator.getInstance().equals(parent.getClass().getName(), typeParent)) {
        return parent;
      }
      parent = parent.getParent();
    }
    while (parent != null && !parent.equals(maxParent));

    return null;
  }

  /**
   * Find the nesting of the ASTNode in the case that it is a nested ASTNode.
   * The root does not have to be specified and can be null, if this is the case
   * then all parents will be used to determine the nesting.
   * 
   * @param current
   * @param root
   * @return
   */
  public static int levelNest(ASTNode current, ASTNode root) {
    // Only ancestors of exactly the same runtime class count. For example, an IfStatement inside
    // two enclosing IfStatements gives 2.
    Class cls = current.getClass();

    ASTNode currentIterator = current;
    int level = 0;
    // loop until we have consumed all parents
    while (!currentIterator.equals(root)) {
      currentIterator = currentIterator.getParent();

      // once there are no parent of root then return back
      if (currentIterator == null) {
        return level;
      }

      // record the level of nesting for this ASTNode
      if (currentIterator.getClass().equals(cls)) {
        level++;
      }
    }

    return level;
  }

  public static List<ASTNode> getExpressionList(ASTNode node) {
    return getExpressionList(node, true);
  }

  public static List<ASTNode> getExpressionList(ASTNode node, boolean seachChildren) {
    if (node == null) {
      return new LinkedList<ASTNode>();
    }

    CodeReviewVisitor visitor = new CodeReviewVisitor(EXPRESSION_TYPES, seachChildren);
    node.accept(visitor);

    return visitor.getAstNodeList();
  }

  /**
   * Returns true if aNode is one of the statements specified by the JLS.
   */
  public static boolean isStatement(ASTNode node) {
    for (int i = 0; i < STATEMENT_TYPES.length; i++) {
      if (STATEMENT_TYPES[i] == node.getNodeType()) {
        return true;
      }
    }
    return false;
  }

  public static List<ASTNode> getVariableDeclarationList(ASTNode node) {
    return getVariableDeclarationList(node, true);
  }
  
  public static List<ASTNode> getVariableDeclarationList(ASTNode node, boolean seachChildren) {
    if (node == null) {
      return new LinkedList<ASTNode>();
    }
    CodeReviewVisitor visitor = new CodeReviewVisitor(VARIABLE_DECLARATION_TYPES, seachChildren);
    node.accept(visitor);
    return visitor.getAstNodeList();
  }

  public static List<ASTNode> getTypeList(ASTNode node) {
    // Unlike the other list helpers, this one has no null guard, so a null node throws.
    CodeReviewVisitor visitor = new CodeReviewVisitor(DATA_TYPES);
    node.accept(visitor);
    return visitor.getAstNodeList();
  }

  /**
   * Answer the nearest type declaration which is this node or one of its
   * ancestors. In the case where this astNode resides in an anonymous class,
   * answer the first ancestor up the tree which is a real type declaration
   * 
   * @return null when no type declaration ancestor found.
   */
  public static ASTNode getEnclosingTypeDeclaration(ASTNode node) {
    ASTNode currentNode = node;
    while (currentNode != null) {
      // Only TYPE_DECLARATION matches, so enums, annotation types and anonymous classes are
      // skipped on the way up.
      if (currentNode.getNodeType() == ASTNode.TYPE_DECLARATION) {
        return currentNode;
      }
      currentNode = currentNode.getParent();
    }
    return null;
  }

  /**
   * Returns all interfaces implemented by the type and by its superclasses,
   * including the interfaces those interfaces extend.
   */
  public static List<ITypeBinding> getInterfaceList(ITypeBinding type) {
    try {
      List<ITypeBinding> allInterfaces = getAllExtendedInterfaceTypes(type);
      List<ITypeBinding> superClasses = getSuperTypes(type);

      ITypeBinding superClass;
      for (Iterator<ITypeBinding> iterator = superClasses.iterator(); iterator.hasNext();) {
        superClass = iterator.next();
        // Duplicates are kept. An interface reachable along several paths appears once per path.
        allInterfaces.addAll(getAllExtendedInterfaceTypes(superClass));
      }

      return allInterfaces;
    } catch (NullPointerException e) {
      return new LinkedList<ITypeBinding>();
    }
  }

  /**
   * Puts all of the interfaces that type extends in toReturn. The first
   * interface will be the first interface that type extends and so forth.
   */
  private static List<ITypeBinding> getAllExtendedInterfaceTypes(ITypeBinding type) {
    List<ITypeBinding> toReturn = new ArrayList<ITypeBinding>(10);

    ITypeBinding[] extendedInterfaces = type.getInterfaces();
    int numExtendedInterfaces = extendedInterfaces.length;
    if (numExtendedInterfaces == 0) {
      return toReturn;
    } else {
      for (int i = 0; i < numExtendedInterfaces; i++) {
        toReturn.add(extendedInterfaces[i]);
        // Depth-first order: each interface is followed immediately by the interfaces it extends.
        toReturn.addAll(getAllExtendedInterfaceTypes(extendedInterfaces[i]));
      }
    }

    return toReturn;
  }

  /**
   * The first super type will
   *      be the class of which type is a direct subclass and so on. Note that
   *      in the case of interface inheritance, no super types will be found.
   *      Only classes are checked.
   * @return a list of type ITypeBinding describing all class inheritance.
   */
  public static List<ITypeBinding> getSuperTypes(ITypeBinding type) {
    List<ITypeBinding> toReturn = new ArrayList<ITypeBinding>(10);
    // Interfaces, enums and other non-class bindings give an empty list.
    if (!type.isClass()) {
      return toReturn;
    }

    ITypeBinding superType = type.getSuperclass();
    // The chain ends at Object, whose superclass is null.
    while (superType != null) {
      toReturn.add(superType);
      superType = superType.getSuperclass();
    }

    return toReturn;
  }

  public static int getLineCount(ASTNode node) {
    CompilationUnit root = (CompilationUnit)node.getRoot();

    int startPosition = node.getStartPosition();
    int length = node.getLength();

    int start = root.getLineNumber(startPosition);
    // The end offset is one past the last character of the node. The result is the difference in
    // line numbers, so a node on a single line gives 0, and a node spanning lines 3 to 7 gives 4.
    int end = root.getLineNumber(startPosition + length);

    return end - start;
  }

  /**
   * Strip the parentheses surrounding an expression, like ((x))
   * 
   * @param aNode
   * @return aNode with the surrounding parentheses removed
   */
  public static Expression removeParenthesis(Expression aNode) {
    Expression result = aNode;
    // Every nested level is peeled off, so ((x)) becomes x. A null input returns null.
    while (result != null && result.getNodeType() == ASTNode.PARENTHESIZED_EXPRESSION) {
      result = ((ParenthesizedExpression)result).getExpression();
    }
    return result;
  }

}
