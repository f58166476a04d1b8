package com.ibm.rsaz.analysis.deepanalysis.java.internal.util;

import com.ibm.rsaz.analysis.callgraph.wala.datacollector.MethodPair;
import com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.DetailedMustReferenceMethodOptions;
import com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.ExactMethodMatchOption;
import com.ibm.rsaz.analysis.callgraph.wala.datacollector.options.MustReferenceMethodOptions;
import com.ibm.rsaz.analysis.callgraph.wala.util.EntryPointsUtility;
import com.ibm.rsaz.analysis.core.data.DataCollectionOptions;
import com.ibm.rsaz.deepanalysis.java.compatability.TypeSearchCompatability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Util class to convert the options to the data collection format
 *
 */
public class DataCollectorOptionsUtil {
	

	/**
	 * Creates options which can be used to create the instruments
	 * @param options
	 * @param startingSignatures
	 * @param endingSignatures
	 * @param ruleID
	 */
	public static void populateDetailedMustReferenceOptions(Set<DataCollectionOptions> options,  
			List<String> startingSignatures, List<String> endingSignatures, 
			String ruleID){
		
		// Start and end signatures are paired by index, so both lists must be non-null, non-empty
		// and of equal length; otherwise no option is added at all.
		if (startingSignatures == null || startingSignatures.isEmpty() || endingSignatures == null ||
				endingSignatures.isEmpty() || startingSignatures.size() != endingSignatures.size()) {
			return ;
		}
		List<MethodPair> methodPairs = new ArrayList<MethodPair>(startingSignatures.size());

		for (int i = 0; i < startingSignatures.size(); i++){

			//obtain the methods to be searched for.
			Set<IMethod> startMethods = new HashSet<IMethod>(1);
			getMethods(startingSignatures.get(i), startMethods); 
			
			Set<IMethod> endMethods = new HashSet<IMethod>(1);
			getMethods(endingSignatures.get(i), endMethods);

			for(IMethod startMethod:startMethods) {
				for(IMethod endMethod:endMethods) {
					try {
						// For a constructor the pair uses its declaring type; for other methods
						// the type comes from the resolved return type, giving one pair per
						// matching type.
						if(startMethod.isConstructor()) {
							methodPairs.add(new MethodPair(startMethod, startMethod.getDeclaringType(), endMethod));
						} else {
							String resolvedName = EntryPointsUtility.getResolvedTypeName(startMethod.getReturnType(), startMethod.getDeclaringType());
		
							Collection<IType> types = findType(resolvedName);
							for(IType type:types){
								methodPairs.add(new MethodPair(startMethod,type, endMethod));
							}
						}
					} catch (JavaModelException e){
						// A start/end combination whose model lookup fails is skipped and the
						// other pairs are still built.
						continue;
					}	
				}
			}
		}
		// The option is added even when no pairs were resolved, so it may carry an empty list.
		options.add(new DetailedMustReferenceMethodOptions(methodPairs, ruleID));
	}
	
	/**
	 * Populates the options for MustReferenceMethod using the Java Signature (signatures as returned from IMethod.getSignature() are supported)
	 * '/' separators in the parameter types are replaced with '.'
	 * 
	 * The provided signature must have the complete type qualified with the package. 
	 * @param options
	 * @param methodSignature
	 * @param ruleID
	 */
	public static void populateMustReferenceOptions(Set<DataCollectionOptions> options,  
			String methodSignature, 
			String ruleID){
		
		//obtain the methods to be searched for.
		Set<IMethod> methodsToConsider = new HashSet<IMethod>(1);
		getMethods(methodSignature, methodsToConsider);

		options.add(new MustReferenceMethodOptions(methodsToConsider, ruleID));
	}
	
	/**
	 * Populates the options for MustReferenceMethod using the Java Signature (signatures as returned from IMethod.getSignature() are supported)
	 * '/' separators in the parameter types are replaced with '.'
	 * 
	 * The provided signature must have the complete type qualified with the package. 
	 * @param options
	 * @param methodSignatures - setup of signatures
	 * @param ruleID
	 */
	public static void populateMustReferenceOptions(Set<DataCollectionOptions> options,  
			Set<String> methodSignatures, 
			String ruleID){
		
		//obtain the methods to be searched for.
		Set<IMethod> methodsToConsider = getMethods(methodSignatures);

		options.add(new MustReferenceMethodOptions(methodsToConsider, ruleID));
	}
	
	/**
	 * Populates the options for ExactMethodMatchOption using the Java Signature (signatures as returned from IMethod.getSignature() are supported)
	 * '/' separators in the parameter types are replaced with '.'
	 * 
	 * The provided signature must have the complete type qualified with the package. 
	 * @param options
	 * @param methodSignatures - setup of signatures
	 * @param ruleID
	 */
	public static void populateExactMethodMatchOptions(Set<DataCollectionOptions> options,  
			Set<String> methodSignatures, 
			String ruleID){
		
		//obtain the methods to be searched for.
		Set<IMethod> methodsToConsider = getMethods(methodSignatures);

		options.add(new ExactMethodMatchOption(methodsToConsider, ruleID));
	}
	
	/**
	 * Merges the methods found for every signature into one set, so duplicates across signatures
	 * collapse.
	 */
	private static Set<IMethod> getMethods(Set<String> methodSignatures){
		Set<IMethod> methodsToConsider = new HashSet<IMethod>(1);
		//obtain the methods to be searched for.
		for(String methodSignature:methodSignatures){
			getMethods(methodSignature, methodsToConsider);
		}
		
		return methodsToConsider;
	}
	
	/**
	 * Populates the options for ExactMethodMatchOption using the Java Signature (signatures as returned from IMethod.getSignature() are supported)
	 * '/' separators in the parameter types are replaced with '.'
	 * 
	 * The provided signature must have the complete type qualified with the package. 
	 * @param options
	 * @param methodSignature
	 * @param ruleID
	 */
	public static void populateExactMethodMatchOptions(Set<DataCollectionOptions> options,  
			String methodSignature, 
			String ruleID){
		
		//obtain the methods to be searched for.
		Set<IMethod> methodsToConsider = new HashSet<IMethod>(1);
		getMethods(methodSignature, methodsToConsider);

		options.add(new ExactMethodMatchOption(methodsToConsider, ruleID));
	}
	
	@SuppressWarnings("nls")
	private static void getMethods(String methodSignature, Set<IMethod> methodsToConsider){
		if(methodSignature != null){
			// The text before the last '.' is taken as the qualified type; a signature with no '.'
			// yields no methods.
			int index = methodSignature.lastIndexOf('.');
			if(index != -1){
				String typeString = methodSignature.substring(0, index);
				Collection<IType> iTypes = findType(typeString);
				for(IType iType:iTypes) {
					// Assumes the signature contains '(' after the last '.'; otherwise substring
					// throws.
					int methodStart = methodSignature.indexOf("(");
					String methodName = methodSignature.substring(index+1, methodStart); 
					// "<init>" denotes a constructor, which the Java model names after its type.
					if(methodName.equals("<init>")) {
						methodName = iType.getElementName();
					}
					String[] parameters = Signature.getParameterTypes(methodSignature);
					
					replaceBackSlashToDot(parameters);
					
					IMethod method = iType.getMethod(methodName, parameters);
					
					// When the exact handle does not exist, a similar method found by findMethods
					// is used instead, and only the first match is kept.
					if(method != null && !method.exists()) {
						IMethod[]  methods = iType.findMethods(method);
						if(methods!= null && methods.length > 0) {
							method = methods[0];
						}
					}
					
					if(method != null && method.exists()) {
						methodsToConsider.add(method);
					}
				}
			}
		}
	}

	/**
	 * Finds the types represented by typeString
	 * 
	 * @param typeString - qualified type name
	 * @return the types matching the name
	 */
	public static Collection<IType> findType(String typeString){
		
		// A name without '.' is searched in the default package, with an empty package name.
		int index = typeString.lastIndexOf('.');
		String packageName = "";
		String typeName = typeString;
		if(index != -1){
			packageName = typeString.substring(0, index);
			typeName = typeString.substring(index+1);
		}	
		return TypeSearchCompatability.findType(packageName, typeName);
	}
	
	/**
	 * replaces / with . in each string in the array
	 * @param parameters
	 */
	@SuppressWarnings("nls")
	private static void replaceBackSlashToDot(String[] parameters) {
		for(int i = 0; i<parameters.length;i++) {
			String parameter = parameters[i];
			
			parameter = parameter.replace('/', '.');
			
			parameters[i] = parameter;
		}
	}
}
