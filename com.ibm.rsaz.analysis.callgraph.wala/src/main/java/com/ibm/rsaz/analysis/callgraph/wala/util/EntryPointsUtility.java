package com.ibm.rsaz.analysis.callgraph.wala.util;

import com.ibm.icu.text.UTF16;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Utility class to get the entry points through which a program can be entered.
 *
 */
public class EntryPointsUtility {
	
	/**
	 * This API is responsible for returning back signatures of all the 
	 * methods and constructors that are invoked from the methods of the given resource.
	 * @param resource
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Set<String> getPublicallyInokedMethodsSignature(CodeReviewResource resource) {
		
		Set<String> methodsSignature = new HashSet<String>(2);
		
		CompilationUnit compUnit = resource.getResourceCompUnit();
		//Get all the methods
		List list = resource.getTypedNodeList(compUnit, ASTNode.METHOD_DECLARATION);
		Iterator methodIterator = list.iterator();
		
		while (methodIterator.hasNext()) {
			// get the next method declaration
			MethodDeclaration methodDecl = (MethodDeclaration) methodIterator.next();

			IMethodBinding methodBinding = methodDecl.resolveBinding();

			// get the list of method invocations
			List listOfMethodInvocations = resource.getTypedNodeList(methodDecl,
					ASTNode.METHOD_INVOCATION);

			// get the list of all class instance creations
			List creations = resource.getTypedNodeList(methodDecl,
					ASTNode.CLASS_INSTANCE_CREATION);

			Iterator invocationIterator = listOfMethodInvocations.iterator();

			while (invocationIterator.hasNext()) {
				MethodInvocation methodInvokation = (MethodInvocation) invocationIterator
						.next();
				IMethodBinding invokedBinding = methodInvokation.resolveMethodBinding();
				// If resolved binding is equal to the declared binding then skip this invocation.
				if(invokedBinding != null && !invokedBinding.equals(methodBinding)){

					// An empty string comes back when any argument type is unresolved, and it is
					// still added to the set.
					String methodSignature = getMethodSignature(methodInvokation, invokedBinding);    			
					//Now keep adding to the list. No harm in adding already present signature
					//as the Set will take care of it
					methodsSignature.add(methodSignature);    			
				}
			}
			// Iterate through all the class instance creations that are not anonymous classes
			Iterator creationIterator = creations.iterator();
			while (creationIterator.hasNext()) {
				ClassInstanceCreation classInstCreation = (ClassInstanceCreation) (creationIterator
						.next());
				// Anonymous class creations are left out here.
				if (classInstCreation.getAnonymousClassDeclaration() == null) {
					String methodSignature = getMethodSignature(classInstCreation);
					methodsSignature.add(methodSignature);
				}
			}    		    		
		}// end of while for methodIterator
		return methodsSignature;
	}

	public static String getMethodSignature(MethodInvocation methodInvokation, IMethodBinding methodBinding) {
		String retVal = "";
		StringBuilder stringBuilder = new StringBuilder();
		//First add the name of the class
		if(methodBinding != null){
			ITypeBinding binding = methodBinding.getDeclaringClass();
			getTypeName(stringBuilder, binding);
			//Now get the name of the method and annotate it with paranthesis			
			stringBuilder.append(methodInvokation.getName().getFullyQualifiedName());
			stringBuilder.append("(");
			//Iterate through the arguments to get the arglist
			List args = methodInvokation.arguments();
			//If an argument type cannot be resolved then no point continuing
			//Just bail-out
			if(getArgumentsSignature(stringBuilder, args)){
				//Close the argument list
				stringBuilder.append(")");
				retVal = stringBuilder.toString();
			}	
		}
		return retVal;
	}

	@SuppressWarnings("unchecked")
	public static String getMethodSignature(ClassInstanceCreation classInstCreation) {
		String retVal = "";
		StringBuilder stringBuilder = new StringBuilder();
		//First add the name of the class
		ITypeBinding binding = classInstCreation.resolveTypeBinding();
		if (binding == null) {
			return retVal;
		}
		getTypeName(stringBuilder, binding);

		//Now get the name of the method and annotate it with paranthesis			
		stringBuilder.append("<init>");
		stringBuilder.append("(");
		//Iterate through the arguments to get the arglist
		List args = classInstCreation.arguments();
		//If an argument type cannot be resolved then no point continuing
		//Just bail-out
		if(getArgumentsSignature(stringBuilder, args)){
			//Close the argument list
			stringBuilder.append(")");
			retVal = stringBuilder.toString();
		}

		return retVal;
	}

	@SuppressWarnings("unchecked")
	public static boolean getArgumentsSignature(StringBuilder stringBuilder,
			List<Expression> args) {
		// The first argument with no resolvable type makes the whole signature invalid, so the
		// partial text is left unused and false is returned.
		for (Iterator iterator = args.iterator(); iterator.hasNext();) {
			Expression expression = (Expression) iterator.next();
			ITypeBinding typeBinding = expression.resolveTypeBinding();
			if(typeBinding != null){
				// Type names use '/' instead of '.', matching the form built by getTypeName; e.g.
				// java.lang.String becomes java/lang/String.
				stringBuilder.append(typeBinding.getQualifiedName().replace('.', '/'));
				if(iterator.hasNext()){
					stringBuilder.append(",");
				}
			} else {
				return false;
			}
		}
		return true;
	}
	
	public static boolean getArgumentsSignature1(StringBuilder stringBuilder,
			List<String> args) {
		// Unlike the Expression variant, this cannot fail, so the signature is always closed by
		// the caller.
		for (Iterator<String> iterator = args.iterator(); iterator.hasNext();) {
			String typeBinding = iterator.next();
			stringBuilder.append(typeBinding.replace('.', '/'));
			if(iterator.hasNext()){
				stringBuilder.append(",");
			}
		}
		return true;
	}

	public static void getTypeName(StringBuilder stringBuilder,
			ITypeBinding binding) {
		String qualifiedName = binding.getQualifiedName();
		qualifiedName = qualifiedName.replace('.','/');
		stringBuilder.append(qualifiedName);
		// "#" separates the type name from the method name, e.g.
		// "java/util/List#add(java/lang/Object)".
		stringBuilder.append("#");
	}
	
	public static void getTypeName(StringBuilder stringBuilder,
			IType iType) {
		String qualifiedName = iType.getFullyQualifiedName();
		qualifiedName = qualifiedName.replace('.','/');
		stringBuilder.append(qualifiedName);
		stringBuilder.append("#");
	}

	public static String getMethodSignature(IMethod method) {
		String retVal = "";
		StringBuilder stringBuilder = new StringBuilder();
		//First add the name of the class
		if(method != null){
			IType iType = method.getDeclaringType();
			getTypeName(stringBuilder, iType);
			
			//Now get the name of the method and annotate it with paranthesis			
			try {
				if(method.isConstructor()){
					stringBuilder.append("<init>");
				} else {
					stringBuilder.append(method.getElementName());
				}
				stringBuilder.append("(");
				//Iterate through the arguments to get the arglist
				List<String > args = getParameterTypes(method);
				if(getArgumentsSignature1(stringBuilder, args)){
					//Close the argument list
					stringBuilder.append(")");
					retVal = stringBuilder.toString();
				}	
			} catch (JavaModelException e) {				
			}

		}
		return retVal;
	}
	
	static List<String> extractMethodArguments(IMethod method) {
		List<String> argumentsSignatures = new ArrayList<String>(5);
		ITypeParameter[] parameters = (ITypeParameter[]) null;
		try {
			parameters = method.getTypeParameters();
			if (parameters != null) {
				int length = parameters.length;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						argumentsSignatures.add(parameters[i].getElementName());
					}
					// Only a method with at least one type parameter gets the filled list;
					// otherwise the shared empty list is returned.
					return argumentsSignatures;
				}
			}
		} catch (JavaModelException e) {
		}
		return Collections.emptyList();
	}

	public static List<String> getParameterTypes(IMethod iMethod) {
		// The shared empty list is immutable, so a real list is made only when there are
		// parameters to add; with zero parameters the loop never adds to it.
		List<String> typesList = Collections.emptyList();
		try {
			// get the possible parameter types of the passed method
			String[] types = iMethod.getParameterTypes();
			if (types.length > 0) {
				typesList = new ArrayList<String>(types.length);
			}
			for (int index = 0; index < types.length; index++) {
				String paramType = types[index];
				// A parameter whose type cannot be resolved against the declaring type is kept in
				// its raw signature form instead of being dropped, so the argument count stays
				// right.
				String resolvedSignature = getUnResolvedTypeSignature(
						paramType, iMethod.getDeclaringType());
				if (resolvedSignature != null) {
					typesList.add(resolvedSignature);
				} else {
					typesList.add(paramType);
				}
			}
			return typesList;
		} catch (JavaModelException e) {
		}
		// If the parameter types cannot be read, whatever was gathered so far is returned, which
		// may be the empty list.
		return typesList;
	}

	public static String getResolvedTypeName(String refTypeSig,
			IType declaringType) throws JavaModelException,
			IllegalArgumentException {
		int arrayCount = Signature.getArrayCount(refTypeSig);
		return internalGetResolvedTypeName(refTypeSig, declaringType,
				arrayCount);
	}

	public static String getUnResolvedTypeSignature(String refTypeSig, IType declaringType) throws JavaModelException, IllegalArgumentException {
		int arrayCount = Signature.getArrayCount(refTypeSig);
		String typeName = internalGetResolvedTypeName(refTypeSig, declaringType, arrayCount);
		// Array dimensions are dropped by internalGetResolvedTypeName and restored here as "[]"
		// pairs, e.g. "Foo" with arrayCount 2 becomes "Foo[][]".
		if (typeName != null && arrayCount > 0) {
					typeName = appendArraySignature(typeName, arrayCount);
		}
		return typeName;
	}

	/**
	 * Returns the type name for the given signature without array dimensions,
	 * resolving unresolved types against the declaring type
	 * @param refTypeSig
	 * @param declaringType
	 * @param arrayCount
	 * @return
	 * @throws JavaModelException
	 */
	private static String internalGetResolvedTypeName(String refTypeSig,
			IType declaringType, int arrayCount) throws JavaModelException {
		// The char at index arrayCount is the first after the leading '[' markers, so it tells
		// whether the element type is unresolved ('Q') or resolved; e.g. "[[QList;" has arrayCount
		// 2 and 'Q' at index 2.
		int type = UTF16.charAt(refTypeSig, arrayCount);
	    if (type == Signature.C_UNRESOLVED) {
	    	String name = Signature.getSignatureSimpleName(Signature.getTypeErasure(Signature.getElementType(refTypeSig)));
		    String signatureQualifier = Signature.getSignatureQualifier(refTypeSig);
	        // A qualified unresolved name such as "Qjava.util.List;" keeps its qualifier so
	        // resolveType gets the dotted name.
	        if (!signatureQualifier.equals("")) {
	            name = new StringBuffer(signatureQualifier).append('.').append(name).toString();
		    }
	        // Only the first match is used when the name resolves to more than one type; no match
	        // yields null, which callers treat as "keep the raw signature".
	        String[][] resolvedNames = declaringType.resolveType(name);
	        if (resolvedNames != null && resolvedNames.length > 0) {
	        	return concatenateName(resolvedNames[0][0], resolvedNames[0][1]);
		    } else {
		    	return null;
		    }
	    } else {
	    	// Cutting off the array prefix makes the result the bare element type name, so callers
	    	// add any "[]" suffix themselves.
	    	return Signature.toString(refTypeSig.substring(arrayCount));
		}
	}

	private static String appendArraySignature(String typeName, int arrayCount) {
		StringBuilder stringBuilder = new StringBuilder(typeName);
		for (int index = 0; index < arrayCount; index++) {
			stringBuilder.append("[]");
		}
		return stringBuilder.toString();
	}

	/**
	 * Concatenates the given names with a dot.
	 * @param name1 the first name
	 * @param name2 the second name
	 * @return the concatenated name or the empty string if both names are <code>null</code> or of zero length.
	 */
	public static String concatenateName(String name1, String name2) {
		StringBuffer buf= new StringBuffer();
		if (name1 != null && name1.length() > 0) {
			buf.append(name1);
		}
		if (name2 != null && name2.length() > 0) {
			// The dot is added only between two non-empty parts, so one empty or null name never
			// leaves a stray '.'.
			if (buf.length() > 0) buf.append('.');
			buf.append(name2);
		}
		return buf.toString();
	}

	public static String getWalaMethodSignature(IMethod method) throws JavaModelException {
		StringBuilder sb = new StringBuilder();
		IType type = method.getDeclaringType();
		sb.append(type.getFullyQualifiedName());
		sb.append('.');
		if (method.isConstructor()) {
			sb.append("<init>");
		} else {
			sb.append(method.getElementName());
		}
		// Binary members already carry a resolved descriptor, so only source members need a parsed
		// binding.
		if (method.isBinary()) {
			sb.append(method.getSignature().replace('.', '/'));
		} else {
			// No parameter or return part is added when the binding cannot be created, leaving
			// just "Type.name".
			IMethodBinding methodBinding = (IMethodBinding) getBindingForJavaMember(method);
			if (methodBinding != null) {
				sb.append("(");
				getArgumentsSignature(sb, methodBinding.getParameterTypes());
				sb.append(")");
				// The return type is added after the closing parenthesis, so the result reads like
				// a descriptor, e.g. "(Ljava/lang/String;)V".
				sb.append(Signature.createTypeSignature(methodBinding.getReturnType().getQualifiedName().replace('.', '/'), true));
			}
		}
		return sb.toString();
	}
	
	public static IBinding getBindingForJavaMember(IMember member) {
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		if (member.isBinary()) {
			parser.setSource(member.getClassFile());
		} else {
			parser.setSource(member.getCompilationUnit());
		}
		// One member is passed, so the single result sits at index 0.
		return parser.createBindings(new IMember[] { member }, new NullProgressMonitor())[0];
	}

	public static void getArgumentsSignature(StringBuilder stringBuilder, ITypeBinding[] typeBindings) {
		for (int i = 0; i < typeBindings.length;i++) {
			ITypeBinding typeBinding = typeBindings[i];
			// Null parameter bindings are skipped without a separator, since these signatures are
			// written back to back with no commas.
			if (typeBinding != null) {
				stringBuilder.append(Signature.createTypeSignature(typeBinding.getQualifiedName().replace('.', '/'), true));
			}
		}
	}

}
