/*
 * Builds a WALA class hierarchy for the resources gathered by the Java artifact collector and
 * keeps it in a CHAHolder as this collector's analysis data. startCollectingData picks the scope
 * source: command-line "bindirectory" and "javacp" arguments when present, otherwise the Java
 * projects that own the collected resources. Both paths apply the same exclusion set. tearDown
 * clears the stored hierarchy before the base teardown. The hierarchy stays null when the artifact
 * collector is absent, its list is null or empty, or construction throws ClassHierarchyException.
 */
package com.ibm.rsaz.analysis.callgraph.wala.datacollector;

import com.ibm.rsaz.analysis.callgraph.wala.util.CommandLinePath;
import com.ibm.rsaz.analysis.commandline.core.util.CommandLineArgumentUtil;
import com.ibm.rsaz.analysis.core.data.AbstractDataCollector;
import com.ibm.rsaz.analysis.core.data.AnalysisData;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.data.DataCollector;
import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;
import com.ibm.rsaz.analysis.core.deepanalysis.DeepAnalysisUtil;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.java.core.AnalysisJavaArtifactCollector;
import com.ibm.wala.eclipse.util.EclipseProjectPath;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.ipa.cha.ClassHierarchy;
import com.ibm.wala.ipa.cha.ClassHierarchyException;
import com.ibm.wala.util.debug.Assertions;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * This class defines a data collector which calculates the class hierarchy.
 *
 */
@SuppressWarnings("restriction")
public class CHADataCollector extends AbstractDataCollector
{
	//******************************************************************************************************************//
	//************************************************** Static Fields *************************************************//
	//******************************************************************************************************************//
	// The Data Collector Id
	public static final String DEFINED_ID = "com.ibm.rsaz.analysis.callgraph.wala.datacollector.CHADataCollector";
	/**
	 * Total work units for the stage; the whole scale is handed to the sub-monitor passed to
	 * ClassHierarchy.make, so hierarchy construction drives all reported progress.
	 */
	private static final int PROGRESS_SCALE = 10;
	
	/**
	 * Mutable holder returned as this collector's analysis data: createAnalysisData makes it with
	 * a null hierarchy, startCollectingData fills it, and tearDown resets it.
	 */
	public static class CHAHolder implements AnalysisData
	{
		private ClassHierarchy cha = null;

		public ClassHierarchy getClassHierarchy()
		{
			return cha;
		}
		
		/**
		 * Returns its argument, so a caller can store and use the hierarchy in one expression.
		 */
		public ClassHierarchy setClassHierarchy(ClassHierarchy _cha)
		{
			cha = _cha;
			return _cha;
		}
	}


	protected void startCollectingData(IProgressMonitor progressMonitor)
	{
		try
		{
			DataCollector dc = AnalysisDataCollectorsManager.getDataCollector(AnalysisJavaArtifactCollector.DEFINED_ID);
			if (dc != null)
			{
				AbstractArtifactDataCollector.ResourcesList files = (AbstractArtifactDataCollector.ResourcesList)dc.getAnalysisData();
				if (files != null)
				{//Begin stage
					// beginTask runs only when a resource list exists, but done in the finally
					// block runs on every path, including an absent collector.
					progressMonitor.beginTask(getLabel(), PROGRESS_SCALE);
					if (!files.isEmpty())
					{
						/*
						 * Command-line runs supply the binary directory and Java class path directly.
						 */
						AnalysisScope scope = null;
						// A non-null "bindirectory" argument selects the command-line scope;
						// "javacp" may be null and is passed through unchanged.
						String argument = CommandLineArgumentUtil.getArgument("bindirectory"); //$NON-NLS-1$
						if (argument != null)
						{
							String cp = CommandLineArgumentUtil.getArgument("javacp"); //$NON-NLS-1$
							scope = createAnalysisScope(cp, argument);
						}
						else
						{
							scope = createAnalysisScope(files);
						}
						progressMonitor.subTask(Messages.getString("ClassHierarchyBuilding.LABEL")); //$NON-NLS-1$
						
						try
						{
							// The cast holds because createAnalysisData always supplies a
							// CHAHolder.
							ClassHierarchy c = ClassHierarchy.make(scope, new LocalizedSubProgressMonitor(progressMonitor, PROGRESS_SCALE));
							((CHAHolder) getAnalysisData()).setClassHierarchy(c);
						} catch (ClassHierarchyException e)
						{
							// The class hierarchy is left unset
						}
					}
				}
			}//if dc != null
		}
		finally
		{
			progressMonitor.done();
		}
	}

	@Override
	public void tearDown()
	{
		// The null check lets teardown proceed even when no analysis data was ever created.
		CHAHolder cha = ((CHAHolder) getAnalysisData());
		if (cha != null)
		{
			cha.setClassHierarchy(null);
		}

		super.tearDown();
	}


	/**
	 * Create an AnalysisScope based on the given ResourcesList.
	 * 
	 * @param resources	ResourcesList from which to create an AnalysisScope.
	 * @return	The created AnalysisScope.
	 */
	protected AnalysisScope createAnalysisScope(AbstractArtifactDataCollector.ResourcesList resources)
	{
		// The HashSet removes duplicates, so many resources from one project add that project's
		// path only once.
		Set<IJavaProject> projects = getProjects(resources);
		try
		{
			AnalysisScope scope = AnalysisScope.createJavaAnalysisScope();
			for (IJavaProject p : projects)
			{
				EclipseProjectPath path = EclipseProjectPath.make(p);
				// Each project's path is folded into the same scope object, so the final scope
				// accumulates the entries of every project.
				scope = path.toAnalysisScope(scope);
			}
			// Exclusions are set after all projects are added, and they apply to the whole
			// combined scope.
			scope.setExclusions(new RSAZSetOfClasses(DeepAnalysisUtil.getExcludedSet()));
			return scope;
		} catch (IOException e)
		{
			Log.severe("IOException from EclipseProjectPath"); //$NON-NLS-1$
			Assertions.UNREACHABLE();
			return null;
		} catch (CoreException e)
		{
			Log.severe("CoreException from EclipseProjectPath");
			Assertions.UNREACHABLE();
			return null;
		}
	}


	public AnalysisData createAnalysisData()
	{
		return new CHAHolder();
	}


	public String getLabel()
	{
		return Messages.getString("ClassHierarchyBuilding.LABEL");
	}


	/**
	 * Given a resources list, determine the Java projects containing its resources.
	 * 
	 * @param files	Resources to look up.
	 * @return	The set of corresponding IJavaProjects.
	 */
	private Set<IJavaProject> getProjects(AbstractArtifactDataCollector.ResourcesList files)
	{
		Set<IJavaProject> projects = new HashSet<IJavaProject>();
		Iterator<IResource> i = files.iterator();
		while (i.hasNext())
		{
			IResource current = i.next();
			IProject next = current.getProject();
			// JavaCore.create wraps the workspace project as a Java project, so EclipseProjectPath
			// can read its class path.
			IJavaProject iJavaProject = JavaCore.create(next);
			projects.add(iJavaProject);
		}
		return projects;
	}
	
	
	private AnalysisScope createAnalysisScope(String cpString, String binDirectory)
	{
		// The scope comes from the binary directory plus the class path string. The same exclusion
		// set as the workspace path is applied, so command-line and workspace runs leave out the
		// same classes.
		CommandLinePath clp = new CommandLinePath(binDirectory, cpString);
		AnalysisScope scope = clp.makeAnalysisScope();
		scope.setExclusions(new RSAZSetOfClasses(DeepAnalysisUtil.getExcludedSet()));
		return scope;
	}
}
