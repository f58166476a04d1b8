/*
 * Fills a TypesDataMap with one JavaTypeData for each type found in the Java files that the Java
 * artifact collector lists. startCollectingData reads that collector's resource list, turns each
 * file into a JDT compilation unit, and maps each of its types to its fully qualified name. The
 * artifact collector's data must already exist when this runs; if it does not, nothing is
 * collected.
 */
package com.ibm.rsaz.analysis.architecture.java.collector;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

import com.ibm.rsaz.analysis.architecture.core.data.collections.TypesDataMap;
import com.ibm.rsaz.analysis.architecture.java.data.JavaTypeData;
import com.ibm.rsaz.analysis.core.data.AbstractDataCollector;
import com.ibm.rsaz.analysis.core.data.AnalysisData;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.java.core.AnalysisJavaArtifactCollector;

/**
 * Collects the types of the Java source files of the analysed projects (JDT model): a TypesDataMap
 * keyed by IType, each a JavaTypeData named by its fully qualified name (member types with '$',
 * as in class files).
 */
public class TypeDataCollector extends AbstractDataCollector {

	public static final String DEFINED_ID = "com.ibm.rsaz.analysis.architecture.java.collector.TypeDataCollector"; //$NON-NLS-1$

	public AnalysisData createAnalysisData() {
		return new TypesDataMap(16);
	}

	public String getLabel() {
		return "Java type data"; //$NON-NLS-1$
	}

	@Override
	protected void startCollectingData(IProgressMonitor monitor) {
		TypesDataMap types = (TypesDataMap) getAnalysisData();
		DataCollector artifacts = AnalysisDataCollectorsManager.getDataCollector(AnalysisJavaArtifactCollector.DEFINED_ID);
		// Returns quietly when either data set is missing, for example when the artifact collector
		// is not registered or has not built its list yet, so the map stays empty.
		if (types == null || artifacts == null || artifacts.getAnalysisData() == null) {
			return;
		}
		Iterator<IResource> it = ((AbstractArtifactDataCollector.ResourcesList) artifacts.getAnalysisData()).iterator();
		while (it.hasNext()) {
			IResource resource = it.next();
			// Only files can become compilation units, so folders and projects in the list are
			// skipped.
			if (!(resource instanceof IFile)) {
				continue;
			}
			ICompilationUnit unit = JavaCore.createCompilationUnitFrom((IFile) resource);
			try {
				// getAllTypes gives the top-level and nested member types of the unit. Keying by
				// IType keeps same-named types from different files apart, and putting the same
				// IType again replaces its entry.
				for (IType type : unit.getAllTypes()) {
					types.put(type, new JavaTypeData(type.getFullyQualifiedName(), type));
				}
			} catch (JavaModelException e) {
				// A unit that fails to open is logged under its workspace path and skipped. The
				// loop goes on with the next resource, and types already added stay in the map.
				Log.severe(resource.getFullPath().toString(), e);
			}
		}
	}
}
