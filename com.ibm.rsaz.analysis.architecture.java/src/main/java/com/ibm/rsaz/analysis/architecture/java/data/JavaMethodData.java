/*
 * Wraps a JDT method element and answers analysis questions about it. Each modifier query reads
 * the element's flags, logs any JavaModelException and then returns false. Type questions take the
 * parameter or return type signature and resolve it to a fully qualified name with
 * JavaTypeData.getResolvedTypeName, in the context of the owning type. They then look that name up
 * in a TypesDataMap. This needs getTypeData() to be set first, which JavaTypeData.setMethods does
 * for every method it creates. isTheSameMethod combines these lookups to decide whether two
 * methods match by name, return type and parameter types.
 */
package com.ibm.rsaz.analysis.architecture.java.data;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.architecture.core.data.MethodData;
import com.ibm.rsaz.analysis.architecture.core.data.TypeData;
import com.ibm.rsaz.analysis.architecture.core.data.collections.TypesDataMap;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Encapsulates information about an Java method
 */
public class JavaMethodData extends MethodData {

	/**
	 * Creates a new java method data
	 * 
	 * @param name
	 *            name of the method
	 * @param data
	 *            java method element
	 */
	public JavaMethodData(String name, Object data) {
		super(name,data);
		// The element type tag is set after the super constructor runs, so any value the base
		// class chose is replaced.
		setElementType(JAVA_METHODDATA_TYPE);
	}

	public boolean isConstructor() {
		boolean bRetVal = false;
		IMethod data = (IMethod) getData();
		try {
			bRetVal = data.isConstructor();
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	public boolean isPrivate() {
		boolean bRetVal = false;
		IMethod data = (IMethod) getData();
		try {
			bRetVal = Flags.isPrivate(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	public boolean isPublic() {
		boolean bRetVal = false;
		IMethod data = (IMethod) getData();
		try {
			bRetVal = Flags.isPublic(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	public boolean isStatic() {
		boolean bRetVal = false;
		IMethod data = (IMethod) getData();
		try {
			bRetVal = Flags.isStatic(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}
	
	public boolean isVirtual()
	{
		// Java methods are always treated as virtual here.
		return true;
	}

	public boolean isAbstract() {
		boolean bRetVal = false;
		IMethod data = (IMethod)getData();
		try	{
			bRetVal = Flags.isAbstract(data.getFlags());
		}
		catch (JavaModelException e){
			Log.severe("", e);
		}
		return bRetVal;
	}	
	
	public int getNumberOfParameters() {
		int numParams = 0;		
		String[] params = ( (IMethod)getData()).getParameterTypes();
		if (params != null){
			numParams = params.length;
		}
		return numParams;
	}
	
	/**
	 * Returns null when the position is out of range, when the signature cannot be resolved, or
	 * when the map holds no type with that name.
	 */
	public TypeData getParamType(int paramPos, TypesDataMap map) {
		
		TypeData paramTypeData = null;
		try {
			String[] params = ( (IMethod) getData()).getParameterTypes();
			// The last test keeps paramPos below the array length: with 2 parameters, paramPos 2
			// gives 2 >= 3, which is false, so the result is null.
			if (params != null && paramPos >= 0 && params.length >= paramPos + 1){
				String paramType = params[paramPos];
				// The owning type's IType supplies the imports and scope, so that a simple name
				// such as String can be resolved.
				IType methodDeclType = (IType)getTypeData().getData();
				String paramFullyQualifiedName =JavaTypeData.getResolvedTypeName(paramType, methodDeclType);
				if(paramFullyQualifiedName != null) {
					paramTypeData = map.getTypeDataByName(paramFullyQualifiedName);
				}
			}
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return paramTypeData;
	}

	
	/**
	 * The result is null for primitive or void returns that the map does not hold, and for return
	 * types that cannot be resolved.
	 */
	public TypeData getReturnTypeData(TypesDataMap map) {
		TypeData retType = null;
		IMethod data = (IMethod) getData();
		try {
			// resolves the qualified name of the return type
			String returnTypeQualifiedName = JavaTypeData.getResolvedTypeName(data.getReturnType(),(IType)getTypeData().getData());
			if(returnTypeQualifiedName != null) {
				retType = map.getTypeDataByName(returnTypeQualifiedName);
			}
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return retType;
	}
	
	/**
	 * Two methods match only if neither is a constructor, their names are equal under the
	 * Collator, and both return types resolve to the same TypeData instance. They must also have
	 * the same number of parameters, with each parameter resolving to an equal qualified name.
	 */
	public boolean isTheSameMethod(MethodData method, TypesDataMap map) {
		try {
			
			if(isConstructor() || method.isConstructor()) {
				return false;
			}
			
			if(!Collator.getInstance().equals(getName(),method.getName())) {
				return false;
			}
			
			TypeData thisReturnType = getReturnTypeData(map);
			TypeData otherReturnType = method.getReturnTypeData(map);
			// The return types are compared by reference, so this relies on the map handing back
			// one shared instance per type name.
			if(thisReturnType == null || otherReturnType == null || thisReturnType != otherReturnType) {
				return false;
			}
			
			// Checking the counts first keeps the loop below in bounds for params2.
			if(getNumberOfParameters() != method.getNumberOfParameters()) {
				return false;
			}

			String[] params1 = ( (IMethod) getData()).getParameterTypes();
			String[] params2 = ( (IMethod) method.getData()).getParameterTypes();
			
			for (int i=0; i< params1.length; i++) {
				String methodOneParamType = params1[i];
				String methodTwoParamType = params2[i];
				// Parameter names are resolved in the context of each method's declaring type.
				String resolvedMethodOneParamType = JavaTypeData.getResolvedTypeName(methodOneParamType,(IType)getTypeData().getData());
				String resolvedMethodTwoParamType = JavaTypeData.getResolvedTypeName(methodTwoParamType,(IType)method.getTypeData().getData());
				// If either parameter cannot be resolved, the methods are treated as different, so
				// unresolvable signatures never count as a match.
				if(resolvedMethodOneParamType == null || resolvedMethodTwoParamType == null || !Collator.getInstance().equals(resolvedMethodOneParamType, resolvedMethodTwoParamType)) {
					return false;
				}
			}
			return true;
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return false;		
	}
	
	
	
	public boolean isDeconstructor() {
		return false;
	}

	public boolean isProtected() {
		boolean bRetVal = false;
		IMethod data = (IMethod) getData();
		try {
			bRetVal = Flags.isProtected(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}
	
}
