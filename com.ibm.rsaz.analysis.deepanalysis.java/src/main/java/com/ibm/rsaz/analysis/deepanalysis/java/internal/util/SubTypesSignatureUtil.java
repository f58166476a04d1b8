package com.ibm.rsaz.analysis.deepanalysis.java.internal.util;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.MethodSearchRequestor;
import com.ibm.rsaz.analysis.callgraph.wala.util.EntryPointsUtility;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;

/**
 * Utils to compute the list of signatures to be filtered 
 */
public class SubTypesSignatureUtil {
	
	/**
	 * Collects the given method signature together with the signatures of
	 * the methods declaring it in the subtypes of its type
	 * 
	 * @param signature
	 * @return the collected signatures
	 */
	public static Set<String> getSubSignatures(String signature){
		Set<String> signatures = new HashSet<String>(1);
		signatures.add(signature);

		String methodString = Signature.getSimpleName(signature);
		// Removes ".name(params)" from the signature to leave the qualified type name.
		String typeString = signature.replace(new StringBuilder().append('.').append(methodString).toString(), "");
		
		Collection<IType> types = DataCollectorOptionsUtil.findType(typeString);
		
		int index = methodString.indexOf("(");
		String methodName = methodString.substring(0, index);
		String[] parameters = Signature.getParameterTypes(methodString);
		
		SearchEngine engine = new SearchEngine();
		for(IType type:types) {
			IMethod iMethod = getIMethod(methodName, parameters, type);
			
			//if found get all subtypes and analyze them
			if(iMethod != null && iMethod.exists()) {
				try {
					// Builds the hierarchy to find subtypes; only declarations inside those
					// subtypes are searched, not in the type itself.
					ITypeHierarchy typeHierarchy = type.newTypeHierarchy(new NullProgressMonitor());
					IType[] subTypes = typeHierarchy.getAllSubtypes(type);
					if(subTypes.length > 0){ 
						IJavaSearchScope searchScope = createSearchScope(typeHierarchy.getAllSubtypes(type));
	
						SearchPattern pattern = SearchPattern.createPattern(iMethod, IJavaSearchConstants.DECLARATIONS);
						//Search
						MethodSearchRequestor requestor = new MethodSearchRequestor();
						// A null progress monitor is passed to the search.
						engine.search(pattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() }, searchScope, 
								requestor, null);
						Set<IMethod> declaredMethods = requestor.getMethods();
						convertToWalaSignatures(signatures, declaredMethods);
					}	
				} catch (JavaModelException e) {
				} catch (CoreException e){					
				}
			}	
		}	
		return signatures;	
	}
	
	/**
	 * Method to convert a list of methods to Wala signatures and add them to signatures
	 * @param signatures
	 * @param declaredMethods
	 */
	private static void convertToWalaSignatures(Set<String> signatures, Set<IMethod> declaredMethods){
		for(IMethod method:declaredMethods) {
			try {
				// Methods whose signature cannot be computed are skipped.
				signatures.add(EntryPointsUtility.getWalaMethodSignature(method));
			} catch (JavaModelException e) {
				continue;
			}
		}
	}
	
	/**
	 * Method to get the IMethod for a give type
	 * @param methodName
	 * @param parameters
	 * @param type
	 * @return
	 */
	private static IMethod getIMethod(String methodName, String[] parameters, IType type){
		// Falls back to the first similar method from findMethods when the exact handle is absent;
		// the result may still not exist.
		IMethod iMethod = type.getMethod(methodName, parameters);
		if(iMethod != null && !iMethod.exists()) {
			IMethod[]  methods = type.findMethods(iMethod);
			if(methods!= null && methods.length > 0) {
				iMethod = methods[0];
			}
		}
		return iMethod;
	}
	
	/**
	 * Creates search scope from types
	 * @param theTypes
	 * @return
	 */
	private static IJavaSearchScope createSearchScope(IType[] theTypes)  {
		return SearchEngine.createJavaSearchScope(theTypes);
	}
}
