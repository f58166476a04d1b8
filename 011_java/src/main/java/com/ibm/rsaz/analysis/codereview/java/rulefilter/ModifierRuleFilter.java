package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.codereview.java.ast.internal.ASTHelperUtils;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * Rule filter implementation for matching modifiers/access flags. The filter must be 
 * created with a modifier integer such as {@link org.eclipse.jdt.core.dom.Modifier#FINAL}
 */
public class ModifierRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_MODIFIER = "satisfiesModifier"; //$NON-NLS-1$
	/**
	 * Used only when modifiers is null, that is, when the single-modifier constructor built this
	 * filter.
	 */
	private int modifier;
	/**
	 * Set only by the array constructor; while it is non-null, satisfies() checks each of these
	 * modifiers in turn and matches if any one of them matches.
	 */
	private int modifiers[];
	
	/**
	 * Constructor
	 * 
	 * @param modifier Integer representing the modifier for which this filter is to check 
	 * @param inclusive whether this filter should be inclusive
	 */
	public ModifierRuleFilter(int modifier, boolean inclusive)
	{
		super(inclusive);
		this.modifier = modifier;
	}
	/**
	 * Constructor
	 * 
	 * @param modifiers Integer array of representing the modifiers for which this filter is to check 
	 * @param inclusive whether this filter should be inclusive
	 */
	public ModifierRuleFilter(int modifiers[], boolean inclusive)
	{
		super(inclusive);
		this.modifiers = modifiers;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter#satisfies(org.eclipse.jdt.core.dom.ASTNode)
	 */
	@Override
	@SuppressWarnings("unused")
	public boolean satisfies(ASTNode node)
	{
		// Success is set to true before any branch runs, so even an unsupported node type or the
		// array form leaves it true while returning false.
		super.setSuccess(true);

		// With the array form, each modifier is matched in turn through the single-modifier path.
		if (this.modifiers != null) {
			final int[] allModifiers = this.modifiers;
			final int savedModifier = this.modifier;
			this.modifiers = null;
			try {
				for (int i = 0; i < allModifiers.length; i++) {
					this.modifier = allModifiers[i];
					if (satisfies(node))
						return true;
				}
			} finally {
				this.modifiers = allModifiers;
				this.modifier = savedModifier;
			}
			return false;
		}

		// Only the single modifier is matched here.
		if (this.modifiers == null) { //only the single modifier is matched here
			switch (node.getNodeType()) {
			case ASTNode.ANONYMOUS_CLASS_DECLARATION:
				final AnonymousClassDeclaration anonymousClassDeclaration = (AnonymousClassDeclaration) node;
				final ITypeBinding anonymousClassDeclarationBinding = anonymousClassDeclaration.resolveBinding(); //only a Type binding 
				if (anonymousClassDeclarationBinding != null) { //proper binding found
					// Anonymous classes have no modifier list in source, so only the resolved
					// binding is checked.
					return ASTHelperUtils.matchBindingModifier(anonymousClassDeclarationBinding, this.modifier); //both Type binding and Field binding may match
				} else {
					return handleNullBinding();
				}
			case ASTNode.FIELD_DECLARATION:
				final FieldDeclaration fieldDeclaration = (FieldDeclaration) node;
				// Modifiers written in source are tried first; the type's binding is consulted
				// only when they do not match.
				if (ASTHelperUtils.matchModifier(fieldDeclaration.getModifiers(), this.modifier)) //matches literally
					return true;
				final ITypeBinding fieldDeclarationBinding = fieldDeclaration.getType().resolveBinding(); //only a Type binding
				if (fieldDeclarationBinding != null) { //proper binding found
					return ASTHelperUtils.matchTypeModifier(fieldDeclarationBinding, this.modifier); //assuming our default case is not to match the corresponding Field binding
				} else {
					return handleNullBinding();
				}
			case ASTNode.METHOD_DECLARATION:
				final MethodDeclaration methodDeclaration = (MethodDeclaration)node;
				boolean matchMethodDeclaration = ASTHelperUtils.matchModifier(methodDeclaration.getModifiers(), this.modifier); //call the helper for matching literally
				if (!matchMethodDeclaration) {
					final Type methodDeclarationReturnType = methodDeclaration.getReturnType2();
					// Constructors have no return type node, so they can only match through their
					// written modifiers.
					if (methodDeclarationReturnType == null)
						return false; //constructor
					final ITypeBinding methodDeclarationReturnTypeBinding = methodDeclarationReturnType.resolveBinding(); //only a Type binding
					// A missing binding usually means the code does not compile; handleNullBinding
					// decides the result instead of a plain false.
					if (methodDeclarationReturnTypeBinding == null) //this is a weak condition applied if the compilation is broken
						return handleNullBinding();
					else
						matchMethodDeclaration = ASTHelperUtils.matchTypeModifier(methodDeclarationReturnTypeBinding, this.modifier);
				}
				return matchMethodDeclaration;
			case ASTNode.METHOD_INVOCATION:
				final MethodInvocation methodInvocation = (MethodInvocation)node;
				// Invocations carry no modifiers of their own, so the invoked method's binding is
				// the only source.
				final IMethodBinding methodInvocationBinding = methodInvocation.resolveMethodBinding(); //only a Method binding for modifiers
				if (methodInvocationBinding != null) { //proper binding found
					return ASTHelperUtils.matchBindingModifier(methodInvocationBinding, this.modifier); //may match both Method binding and Type binding
				} else {
					return handleNullBinding();
				}
			case ASTNode.SINGLE_VARIABLE_DECLARATION:
				final SingleVariableDeclaration singleVariableDeclaration = (SingleVariableDeclaration) node;
				if (ASTHelperUtils.matchModifier(singleVariableDeclaration.getModifiers(), this.modifier)) //matches literally
					return true;
				final ITypeBinding singleVariableDeclarationBinding = singleVariableDeclaration.getType().resolveBinding(); //only a Type binding
				if (singleVariableDeclarationBinding != null) { //proper binding found
					return ASTHelperUtils.matchTypeModifier(singleVariableDeclarationBinding, this.modifier); //assuming our default case is not to match the corresponding Field binding
				} else {
					return handleNullBinding();
				}
			case ASTNode.SUPER_METHOD_INVOCATION:
				final SuperMethodInvocation superMethodInvocation = (SuperMethodInvocation)node;
				final IMethodBinding superMethodInvocationBinding = superMethodInvocation.resolveMethodBinding(); //only a Method binding for modifiers
				if (superMethodInvocationBinding != null) { //proper binding found
					return ASTHelperUtils.matchBindingModifier(superMethodInvocationBinding, this.modifier); //may match both Method binding and Type binding
				} else {
					return handleNullBinding();
				}
			case ASTNode.TYPE_DECLARATION:
				final TypeDeclaration typeDeclaration = (TypeDeclaration)node;
				final ITypeBinding typeDeclarationBinding = typeDeclaration.resolveBinding(); //only a Type binding
				if (typeDeclarationBinding != null) { //proper binding found
					// Both the binding's own modifiers and its type modifiers are tried; either
					// one is enough to match.
					if (ASTHelperUtils.matchBindingModifier(typeDeclarationBinding, this.modifier) //both Type binding and Field binding may match: matches the field binding
							|| ASTHelperUtils.matchTypeModifier(typeDeclarationBinding, this.modifier)) { //this matches the type binding
						return true;
					} else {
						return false;
					}
				} else {
					return handleNullBinding();
				}
			case ASTNode.VARIABLE_DECLARATION_STATEMENT:
				final VariableDeclarationStatement variableDeclarationStatement = (VariableDeclarationStatement) node;
				if (ASTHelperUtils.matchModifier(variableDeclarationStatement.getModifiers(), this.modifier)) //matches literally
					return true;
				final ITypeBinding variableDeclarationStatementBinding = variableDeclarationStatement.getType().resolveBinding(); //only a Type binding
				if (variableDeclarationStatementBinding != null) { //proper binding found
					return ASTHelperUtils.matchTypeModifier(variableDeclarationStatementBinding, this.modifier); //assuming our default case is not to match the corresponding Field binding
				} else {
					return handleNullBinding();
				}
			// Any other node type is logged as severe and then falls through to return false.
			default:
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[] {SATISFIES_MODIFIER, node.getClass().getName()}));
			}
		}
		// Reached for unsupported node types, and after the default branch logs.
		return false;
	}
}
