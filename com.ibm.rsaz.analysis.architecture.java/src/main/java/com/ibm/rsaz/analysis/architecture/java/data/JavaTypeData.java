/*
 * Wraps a JDT IType and answers questions about the type, such as its kind, its modifiers and its
 * resource. Failures in the Java model are logged and turn into false. setMethods and setFields
 * fill the base collections with JavaMethodData and JavaFieldData wrappers that point back to this
 * type. The method wrappers use that back-link as the context for resolving names.
 * hasGetInstanceMethod parses the type's compilation unit, finds the declaration of each public
 * static method and inspects its return statements. getResolvedTypeName and concatenateName turn
 * JDT type signatures into qualified names for the other data classes.
 */
package com.ibm.rsaz.analysis.architecture.java.data;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.UTF16;
import com.ibm.rsaz.analysis.architecture.core.data.FieldData;
import com.ibm.rsaz.analysis.architecture.core.data.MethodData;
import com.ibm.rsaz.analysis.architecture.core.data.TypeData;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewVisitor;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Encapsulates information about an Java type
 */
public class JavaTypeData extends TypeData {

	public JavaTypeData(String name,Object data) {
		super(name,data);
		setElementType(JAVA_TYPEDATA_TYPE);
	}

	public boolean isAbstract() {
		boolean bRetVal = false;
		IType data = (IType) getData();
		try {
			bRetVal = Flags.isAbstract(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	@Override
	public boolean isInterface() {
		boolean bRetVal = false;
		IType data = (IType) getData();
		try {
			bRetVal = data.isInterface();
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	public boolean isClass() {
		boolean bRetVal = false;
		IType data = (IType) getData();
		try {
			bRetVal = data.isClass();
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	public boolean isPrivate() {
		boolean bRetVal = false;
		IType data = (IType) getData();
		try {
			bRetVal = Flags.isPrivate(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	public boolean isProtected() {
		boolean bRetVal = false;
		IType data = (IType) getData();
		try {
			bRetVal = Flags.isProtected(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	public boolean isPublic() {
		boolean bRetVal = false;
		IType data = (IType) getData();
		try {
			bRetVal = Flags.isPublic(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	/**
	 * Each method wrapper gets this type as its owner, because JavaMethodData resolves parameter
	 * and return types through getTypeData(). Calling this twice adds the wrappers again.
	 */
	public void setMethods() {
		IType data = (IType) getData();
		try {
			IMethod[] javaMethods = data.getMethods();
			for (int i = 0; i < javaMethods.length; i++) {
				MethodData md = new JavaMethodData(javaMethods[i].getElementName(), javaMethods[i]);
				md.setTypeData(this);
				addMethod(md);
			}
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
	}

	/**
	 * The type must be a class without the abstract flag, so interfaces always give false.
	 */
	public boolean isConcrete() {
		boolean bRetVal = false;
		IType data = (IType) getData();
		try {
			bRetVal = data.isClass() && !Flags.isAbstract(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	public boolean isEnum() {
		boolean bRetVal = false;
		IType data = (IType) getData();
		try {
			bRetVal = data.isEnum();
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	public void setFields() {
		IType data = (IType) getData();
		try {
			IField[] javaFields = data.getFields();
			for (int i = 0; i < javaFields.length; i++) {
				FieldData fd = new JavaFieldData(javaFields[i].getElementName(), javaFields[i]);
				addField(fd);
				// The owner is linked after the field is added, so the field carries this type
				// once the loop ends.
				fd.setType(this);
			}
		} catch (JavaModelException e) {
			Log.severe("", e);
		}

	}

	/**
	 * Checks whether a public static method of this type returns the type's instance field
	 */
	public boolean hasGetInstanceMethod() {
		// The method list is filled lazily the first time if it has not been built yet.
		Collection<MethodData> methods = getMethods();
		if (methods == null) {
			setMethods();
			methods = getMethods();
		}
		boolean retVal = false;
		if (methods != null) {
			Iterator<MethodData> iterator = methods.iterator();
			// The loop stops at the first method whose checked returns set retVal to true.
			while (iterator.hasNext() && !retVal) {
				MethodData methodData = iterator.next();
				if (methodData.isStatic() && methodData.isPublic() && !methodData.isConstructor()) {
					IMethod method = (IMethod) methodData.getData();

					// Parse the compilation unit and locate the method's declaration
					ASTParser astParser = ASTParser.newParser(AST.JLS8);
					ICompilationUnit cu = ((IType) getData()).getCompilationUnit();
					astParser.setSource(cu);
					// Binding resolution is needed so that MethodDeclarationVisitor can match
					// declarations through resolveBinding. Without it, every binding is null and
					// no declaration is found.
					astParser.setResolveBindings(true);
					CompilationUnit compilationUnitAST = (CompilationUnit) astParser.createAST(null);
					MethodDeclarationVisitor visitor = new MethodDeclarationVisitor(compilationUnitAST, method);
					MethodDeclaration md = visitor.getMethodDeclaration();
					if (md != null) {
						CodeReviewVisitor code_visitor = new CodeReviewVisitor(ASTNode.RETURN_STATEMENT);
						md.accept(code_visitor);
						List<ASTNode> returnStatements = code_visitor.getAstNodeList();
						// Every return statement overwrites retVal, so within one method the last
						// return that yields a plain name decides the outcome. Returns of other
						// expressions leave the value unchanged.
						for (ASTNode node : returnStatements) {
							ReturnStatement returnStmt = (ReturnStatement) node;
							Expression exp = returnStmt.getExpression();
							if (exp != null && exp.getNodeType() == ASTNode.SIMPLE_NAME) {
								retVal = Collator.getInstance().equals(((SimpleName) exp).getFullyQualifiedName(), getInstanceField().getName());
							}
						}
					}
				}
			}
		}
		return retVal;
	}

	protected boolean isInSameResource(TypeData typeData) {
		IType iType = (IType) getData();
		IType iOtherType = (IType) typeData.getData();
		return iType.getResource().equals(iOtherType.getResource());
	}

	/********************************************************************
	 * Helper classes
	 ********************************************************************/

	private static class MethodDeclarationVisitor extends ASTVisitor {

		/**
		 * The constructor runs the traversal right away, so getMethodDeclaration can be called as
		 * soon as the visitor is built. The result is null if nothing matched.
		 */
		private IMethod theMethod = null;
		private MethodDeclaration theMethodDecl = null;

		public MethodDeclarationVisitor(ASTNode node, IMethod theMethod) {
			super(true);
			this.theMethod = theMethod;
			node.accept(this);
		}

		/**
		 * A match returns false so the matched body is not visited. Otherwise the visitor keeps
		 * descending, so methods of nested and local types are searched as well.
		 */
		public boolean visit(MethodDeclaration node) {
			IMethodBinding binding = node.resolveBinding();
			if (binding != null) {
				IJavaElement iMethod = binding.getJavaElement();
				if (iMethod != null && iMethod.equals(theMethod)) {
					theMethodDecl = node;
					return false;
				}
			}
			return true;
		}

		public MethodDeclaration getMethodDeclaration() {
			return theMethodDecl;
		}
	}

	/**
	 * Resolves a type signature to a fully qualified type name in the context of the declaring type
	 * @param refTypeSig
	 * @param declaringType
	 * @return the resolved type name, or null if an unresolved type cannot be resolved
	 * @throws JavaModelException
	 * @throws IllegalArgumentException
	 */
	public static String getResolvedTypeName(String refTypeSig, IType declaringType) throws JavaModelException, IllegalArgumentException {
		// For example, "[[QList<QString;>;" has arrayCount 2, and the character at index 2 is 'Q',
		// so it takes the unresolved path. The erased element type gives the simple name "List",
		// which is resolved against the declaring type. The array dimensions are never part of the
		// result.
		int arrayCount = Signature.getArrayCount(refTypeSig);
		int type = UTF16.charAt(refTypeSig, arrayCount);
		if (type == Signature.C_UNRESOLVED) {
			String name = Signature.getSignatureSimpleName(Signature.getTypeErasure(Signature.getElementType(refTypeSig)));
			String signatureQualifier = Signature.getSignatureQualifier(refTypeSig);
			// A qualified signature such as "Qjava.util.List;" puts its qualifier back in front,
			// so the lookup runs on "java.util.List" and not on "List".
			if(!signatureQualifier.equals("")) {
				name = new StringBuilder(signatureQualifier).append('.').append(name).toString();
			}
			
			// Only the first candidate is used when resolveType returns several. A null or empty
			// result means the name is unknown in that scope, so the method returns null.
			String[][] resolvedNames= declaringType.resolveType(name);
			if (resolvedNames != null && resolvedNames.length > 0) {
				return concatenateName(resolvedNames[0][0],resolvedNames[0][1]);
			}else {
				return null;
			}
		}
		// Resolved signatures are converted directly: "[I" gives arrayCount 1, and the substring
		// "I" becomes "int".
		return Signature.toString(refTypeSig.substring(arrayCount));
	}


	/**
	 * Joins the package and type names with a dot, skipping empty parts. For example,
	 * ("java.lang", "String") gives "java.lang.String", ("", "Foo") gives "Foo", and (null, null)
	 * gives "".
	 */
	public static String concatenateName(String name1, String name2) {
		StringBuilder buf= new StringBuilder();
		if(name1 != null && name1.length()>0) {
			buf.append(name1);
		}
		if(name2 != null && name2.length()>0) {
			if(buf.length()>0) {
				buf.append('.');
			}
			buf.append(name2);
		}
		return buf.toString();
	}
	
	public IResource getResource()
	{
		IType data = (IType) getData();
		return data.getResource();
	}

}
