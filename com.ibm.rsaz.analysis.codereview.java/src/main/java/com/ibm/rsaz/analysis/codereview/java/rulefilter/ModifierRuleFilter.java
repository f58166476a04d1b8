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
 * Matches declarations and calls whose modifiers, resolved binding or declared type match a
 * modifier, or any one of the modifiers given to the array constructor.
 */
public class ModifierRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_MODIFIER = "satisfiesModifier"; //$NON-NLS-1$
	private int modifier;
	/**
	 * Set only by the array constructor; while it is non-null, satisfies() checks each of these
	 * modifiers in turn and matches if any one of them matches.
	 */
	private int[] modifiers;

	/**
	 * Constructs a new {@link IRuleFilter} that will match on the given modifier.
	 * 
	 * @param modifier        the modifier to match
	 * @param inclusive
	 */
	public ModifierRuleFilter(int modifier, boolean inclusive) {
		super(inclusive);
		this.modifier = modifier;
	}
	/**
	 * Constructs a new {@link IRuleFilter} that will match on the given modifiers.
	 * 
	 * @param modifiers     the modifiers to match
	 * @param inclusive
	 */
	public ModifierRuleFilter(int[] modifiers,boolean inclusive) {
		super(inclusive);
		this.modifiers = modifiers;
	}

	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);    // required to correctly calculate success for the entire satisfies method.
		boolean match = false;

		// With the array form, each modifier is matched in turn through the single-modifier path.
		if (modifiers != null) {
			final int[] allModifiers = modifiers;
			final int savedModifier = modifier;
			modifiers = null;
			try {
				for (int i = 0; i < allModifiers.length; i++) {
					modifier = allModifiers[i];
					if (satisfies(node)) {
						return true;
					}
				}
			} finally {
				modifiers = allModifiers;
				modifier = savedModifier;
			}
			return false;
		}

		if (modifiers == null) {
			switch (node.getNodeType()) {
			case ASTNode.ANONYMOUS_CLASS_DECLARATION:
				ITypeBinding typeBinding = ((AnonymousClassDeclaration) node).resolveBinding();
				if (typeBinding != null) {
					return ASTHelperUtils.matchBindingModifier(typeBinding,modifier);
				}
				return handleNullBinding();

			case ASTNode.FIELD_DECLARATION:
				FieldDeclaration fd = (FieldDeclaration) node;
				// Modifiers written in the source are checked first; only when they do not match
				// is the declared field type tested.
				if (ASTHelperUtils.matchModifier(fd.getModifiers(), modifier)) {
					return true;
				}
				typeBinding = fd.getType().resolveBinding();
				if (typeBinding != null) {
					return ASTHelperUtils.matchTypeModifier(typeBinding,modifier);
				}
				return handleNullBinding();

			case ASTNode.METHOD_DECLARATION:
				MethodDeclaration md = (MethodDeclaration) node;
				match = ASTHelperUtils.matchModifier(md.getModifiers(), modifier);
				// Falls back from the source modifiers to the method binding, and then to the
				// return type.
				if (!match) {
					IMethodBinding methodBinding = md.resolveBinding();
					if (methodBinding != null && ASTHelperUtils.matchBindingModifier(methodBinding,modifier)){
						return true;
					}
					Type returnType = md.getReturnType2();
					// Constructors have no return type, so they yield false here without being
					// treated as a null binding.
					if(returnType==null)
		                return false;
					typeBinding = returnType.resolveBinding();
                    if (typeBinding == null){
                    	return handleNullBinding();
                    }
					match = ASTHelperUtils.matchTypeModifier(typeBinding,modifier);
				}

				return match;

			case ASTNode.METHOD_INVOCATION:
				IMethodBinding methodBinding = ((MethodInvocation) node).resolveMethodBinding();
				if (methodBinding != null) {
					return ASTHelperUtils.matchBindingModifier(methodBinding,modifier);
				}
				return handleNullBinding();

			case ASTNode.SINGLE_VARIABLE_DECLARATION:
				SingleVariableDeclaration svd = (SingleVariableDeclaration) node;
				if (ASTHelperUtils.matchModifier(svd.getModifiers(), modifier)) {
					return true;
				}
				typeBinding = svd.getType().resolveBinding();
				if (typeBinding != null) {
					return ASTHelperUtils.matchTypeModifier(typeBinding,modifier);
				}
				return handleNullBinding();

			case ASTNode.SUPER_METHOD_INVOCATION:
				methodBinding = ((SuperMethodInvocation) node).resolveMethodBinding();
				if (methodBinding != null) {
					return ASTHelperUtils.matchBindingModifier(methodBinding,modifier);
				}
				return handleNullBinding();

			case ASTNode.TYPE_DECLARATION:
				TypeDeclaration td = (TypeDeclaration) node;
				typeBinding = td.resolveBinding();
				if (typeBinding != null) {
					// A type declaration matches either on its binding modifiers or on the type
					// modifier of that same binding.
					if (ASTHelperUtils.matchBindingModifier(typeBinding,modifier) || ASTHelperUtils.matchTypeModifier(typeBinding, modifier)) {
						return true;
					}
					return false;
				}
				return handleNullBinding();

			case ASTNode.VARIABLE_DECLARATION_STATEMENT:
				VariableDeclarationStatement vds = (VariableDeclarationStatement) node;
				if (ASTHelperUtils.matchModifier(vds.getModifiers(), modifier)) {
					return true;
				}
				typeBinding = vds.getType().resolveBinding();
				if (typeBinding != null) {
					return ASTHelperUtils.matchTypeModifier(typeBinding,modifier);
				}
				return handleNullBinding();

			default:
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object [] {SATISFIES_MODIFIER, node.getClass().getName()}));
				break;
			}
		}
		// This is also reached for unsupported nodes after logging.
		return false;
	}

}
