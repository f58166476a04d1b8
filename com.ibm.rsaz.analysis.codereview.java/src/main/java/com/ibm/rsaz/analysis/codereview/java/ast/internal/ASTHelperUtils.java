package com.ibm.rsaz.analysis.codereview.java.ast.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;

/**
 * Helpers of the rule filters: matching of {@link ASTModifier} codes against modifiers and bindings,
 * interface lists, enclosing types and method signatures.
 */
public class ASTHelperUtils {

	private ASTHelperUtils() {
	}

	/**
	 * @return true if both methods have the same name and the same parameter types (erasures)
	 */
	public static boolean same(IMethodBinding m1, IMethodBinding m2) {
		// A null on either side gives false, so same(null, null) is false. Names are compared
		// before the parameter lists are fetched.
		if (m1 == null || m2 == null || !m1.getName().equals(m2.getName())) {
			return false;
		}
		ITypeBinding[] p1 = m1.getParameterTypes();
		ITypeBinding[] p2 = m2.getParameterTypes();
		if (p1.length != p2.length) {
			return false;
		}
		for (int i = 0; i < p1.length; i++) {
			// Only the erasures' qualified names are compared, so foo(List<String>) and
			// foo(List<Integer>) count as the same. Return types and declaring types are never
			// compared.
			if (!p1[i].getErasure().getQualifiedName().equals(p2[i].getErasure().getQualifiedName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param modifiers JDT modifier flags (for example {@link org.eclipse.jdt.core.dom.FieldDeclaration#getModifiers()})
	 * @param code an {@link ASTModifier} code
	 * @return true if the flags hold the modifier the code stands for
	 */
	public static boolean matchModifier(int modifiers, int code) {
		// toFlag gives 0 for codes that have no JDT modifier bit, such as TYPE_ENUM, so those
		// codes never match here.
		int flag = toFlag(code);
		return flag != 0 && (modifiers & flag) != 0;
	}

	/**
	 * @return true if the binding's modifiers hold the modifier of the {@link ASTModifier} code
	 *         (code TYPE_DEPRECATED: the binding is deprecated)
	 */
	public static boolean matchBindingModifier(IBinding binding, int code) {
		if (binding == null) {
			return false;
		}
		// Deprecation is not a modifier bit, so it is read from the binding itself.
		if (code == ASTModifier.TYPE_DEPRECATED) {
			return binding.isDeprecated();
		}
		return matchModifier(binding.getModifiers(), code);
	}

	/**
	 * @return true if the type is of the kind of the {@link ASTModifier} code (anonymous, array, class, ...)
	 */
	public static boolean matchTypeModifier(ITypeBinding type, int code) {
		if (type == null) {
			return false;
		}
		switch (code) {
		case ASTModifier.TYPE_ANONYMOUS:
			return type.isAnonymous();
		case ASTModifier.TYPE_ANNOTATION:
			return type.isAnnotation();
		case ASTModifier.TYPE_ARRAY:
			return type.isArray();
		case ASTModifier.TYPE_CLASS:
			return type.isClass();
		case ASTModifier.TYPE_DEPRECATED:
			return type.isDeprecated();
		case ASTModifier.TYPE_ENUM:
			return type.isEnum();
		case ASTModifier.TYPE_INTERFACE:
			return type.isInterface();
		case ASTModifier.TYPE_LOCAL:
			return type.isLocal();
		case ASTModifier.TYPE_PRIMITIVE:
			return type.isPrimitive();
		case ASTModifier.TYPE_NULLTYPE:
			return type.isNullType();
		case ASTModifier.TYPE_NESTED:
			return type.isNested();
		default:
			return false;
		}
	}

	/**
	 * @return every interface the type implements, directly or through its super types and super interfaces
	 */
	public static List<ITypeBinding> getInterfaceList(ITypeBinding type) {
		List<ITypeBinding> list = new ArrayList<ITypeBinding>();
		// Walks up the superclass chain, so a type's own interfaces come before those of its
		// superclasses. A null type gives an empty list.
		for (ITypeBinding t = type; t != null; t = t.getSuperclass()) {
			addInterfaces(t, list);
		}
		return list;
	}

	private static void addInterfaces(ITypeBinding type, List<ITypeBinding> list) {
		for (ITypeBinding i : type.getInterfaces()) {
			ITypeBinding erasure = i.getErasure();
			// Erasures are compared, so a generic interface appears once whatever its type
			// arguments. The contains check also ends the recursion when interfaces are reached
			// twice through a diamond.
			if (!list.contains(erasure)) {
				list.add(erasure);
				// On an interface, getInterfaces gives the interfaces it extends, so this adds
				// super interfaces depth first, each right after the interface that extends it.
				addInterfaces(erasure, list);
			}
		}
	}

	/**
	 * @return the nearest type, enum or anonymous class declaration above the node, or null
	 */
	public static ASTNode getEnclosingASTNodeType(ASTNode node) {
		// The search starts at the parent, so a type declaration passed in yields its enclosing
		// type, not itself. A null node gives null. Other declaration kinds, such as annotation
		// type declarations, are passed over.
		for (ASTNode parent = node == null ? null : node.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof TypeDeclaration || parent instanceof AnonymousClassDeclaration
					|| parent instanceof EnumDeclaration) {
				return parent;
			}
		}
		return null;
	}

	/**
	 * Maps ASTModifier codes to JDT Modifier bits. A return of 0 means the code has no bit.
	 */
	private static int toFlag(int code) {
		switch (code) {
		case ASTModifier.TYPE_ABSTRACT:
			return Modifier.ABSTRACT;
		case ASTModifier.TYPE_FINAL:
			return Modifier.FINAL;
		case ASTModifier.TYPE_NATIVE:
			return Modifier.NATIVE;
		case ASTModifier.TYPE_PUBLIC:
			return Modifier.PUBLIC;
		case ASTModifier.TYPE_PROTECTED:
			return Modifier.PROTECTED;
		case ASTModifier.TYPE_PRIVATE:
			return Modifier.PRIVATE;
		case ASTModifier.TYPE_SYNCHRONIZED:
			return Modifier.SYNCHRONIZED;
		case ASTModifier.TYPE_STATIC:
			return Modifier.STATIC;
		case ASTModifier.TYPE_TRANSIENT:
			return Modifier.TRANSIENT;
		case ASTModifier.TYPE_VOLATILE:
			return Modifier.VOLATILE;
		default:
			return 0;
		}
	}
}
