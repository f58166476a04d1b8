package com.ibm.rsaz.analysis.codereview.cpp.core;

import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Helper class 
 *
 */
public class CPPProjectUtility {

	// prevent instantiation
	private CPPProjectUtility() {}
	
	/**
	 * If the resource is not in one of the source folders, it 
	 * is filtered out.
	 * @param resources the resources to filter
	 * @param cProjectNatureIds IDs of the C/C++ Project natures
	 */
	public static void filterResourcesNotInSourceFolder(final AbstractArtifactDataCollector.ResourcesList resources, Collection<String> cProjectNatureIds){
		
		// map of "this c/c++ project (CProject) -> set of that projects paths for the source folders"
		Map<IProject, Set<IPath>> cProjects = new HashMap<IProject, Set<IPath>>(10);
		// Shared empty set that is cached for projects whose nature or source-root lookup threw,
		// so the lookup is not tried again.
		Set<IPath> empty = Collections.emptySet();
		
		// loop over all the potential "c/c++ resources" and filter out those that are not in source folders
		for(Iterator<IResource> iterator=resources.iterator(); iterator.hasNext();){
			IResource resource = iterator.next();
			IProject iproject = resource.getProject();
			
			// retrieve the list of c/c++ source folder paths from the c/c++ extensible project 
			Set<IPath> sourceFolders = cProjects.get(iproject);
	
			// The source roots are looked up once per project and then reused from the cache. A
			// project with neither nature is never cached, so the check runs again for each of its
			// resources.
			if(sourceFolders == null){
				try{
				    for(String natureId : cProjectNatureIds){
				    	if(iproject.hasNature(natureId)){
							ICProject cproject = CoreModel.getDefault().create(iproject);
							ISourceRoot[] sourceRoots = cproject.getSourceRoots();
							// If getSourceRoots returns null, nothing is cached and sourceFolders
							// stays null.
							if(sourceRoots != null){
								sourceFolders = new HashSet<IPath>(5);
								for(int i = 0; i < sourceRoots.length; ++i){
							  		sourceFolders.add(sourceRoots[i].getPath());
								}
								cProjects.put(iproject, sourceFolders);
							}
							// The first matching nature is enough, because both natures lead to
							// the same CProject.
							break;
				    	}
				    }
				}catch(CoreException ce){
					sourceFolders = empty;
					cProjects.put(iproject, sourceFolders);
				}
			}
			
			boolean found = false;
			
			// With null or empty source folders, found stays false and the resource is removed.
			if(sourceFolders != null && !sourceFolders.isEmpty()){
				
				IPath resourcePath = resource.getFullPath();
				
				for(Iterator<IPath> iterPath = sourceFolders.iterator(); iterPath.hasNext() && !found;){
					IPath sourceFolderPath = iterPath.next();
					// Matching is by path prefix, so a file anywhere under a source root, at any
					// depth, is kept.
					if(sourceFolderPath.isPrefixOf(resourcePath)){
						found = true;
					}
				}
			}
			
			if(!found){
				iterator.remove();
			}
		}
	}
}
