package com.ibm.rsaz.analysis.deepanalysis.java.util;

import com.ibm.rsaz.analysis.architecture.core.data.TypeData;
import com.ibm.rsaz.analysis.architecture.core.data.collections.TypesDataMap;
import com.ibm.rsaz.analysis.callgraph.wala.util.EntryPointsUtility;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.types.TypeName;
import com.ibm.wala.util.strings.Atom;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.IBinding;

/**
 * A class containing utility methods for the deep analysis.
 */
public class DeepAnalysisJavaUtil {

	public static final int DEEP_ANALYSIS_PROGRESS_SCALE = 100;

	/**
	 * Returns the IResource corresponding to the IClass passed in parameter
	 * 
	 * @param klass
	 *            The IClass
	 * @return The IResource if it is found in the type data.
	 */
	public static IResource findIResource(IClass klass) {
		IResource resource = null;

		// The type data collector must already be registered and populated, because its result is
		// cast to TypesDataMap and used without a null check.
		DataCollector dataCollector = AnalysisDataCollectorsManager
				.getDataCollector("com.ibm.rsaz.analysis.architecture.java.collector.TypeDataCollector");
		TypesDataMap types = (TypesDataMap) dataCollector.getAnalysisData();

		StringBuffer sb = new StringBuffer();

		// WALA type names use '/' as the package separator, so the package and simple class name
		// are joined with '.' here and every remaining '/' is turned into '.' below, giving a
		// dotted name such as "a.b.C" to look up in the type data.
		TypeName name = klass.getName();
		Atom pckg = name.getPackage();
		// Types in the default package have no package atom or an empty one; skipping the prefix
		// then avoids a leading '.' in the lookup name.
		if (pckg != null && pckg.length() != 0) {
			sb.append(pckg.toString());
			sb.append('.');
		}
		sb.append(name.getClassName().toString());
		String s = sb.toString().replace('/', '.');

		TypeData typeData = types.getTypeDataByName(s);

		// A class that the type collector did not record gives null here, so the method returns
		// null rather than throwing.
		if (typeData != null) {
			IType iType = (IType) typeData.getData();
			resource = iType.getResource();
		}
		return resource;
	}

	/**
	 * Returns the IBinding from the IMember passed in parameter
	 * 
	 * @param member
	 *            The IMember
	 * @return The IBinding linked to the IMember
	 */
	public static IBinding getBindingForJavaMember(IMember member) {
		return EntryPointsUtility.getBindingForJavaMember(member);
	}

	/**
	 * Returns the fully qualified WALA method signature for the IMethod passed
	 * in parameter
	 * 
	 * @param method
	 *            The IMethod
	 * @return The fully qualified method signature
	 * @throws JavaModelException
	 */
	public static String getFullyQualifiedMethodSignature(IMethod method)
			throws JavaModelException {
		return EntryPointsUtility.getWalaMethodSignature(method);
	}
}
