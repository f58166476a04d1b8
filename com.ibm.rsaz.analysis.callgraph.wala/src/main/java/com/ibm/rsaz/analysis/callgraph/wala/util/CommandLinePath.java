/*
 * Builds a WALA Java analysis scope from a binary location and a classpath string.
 * makeAnalysisScope creates a fresh scope and stores it in a field that the private helpers read,
 * then adds the application classes before the classpath jars, so the helpers must not run before
 * that field is set. Class files go to the application loader and jars to the primordial loader.
 */
package com.ibm.rsaz.analysis.callgraph.wala.util;

import com.ibm.wala.classLoader.BinaryDirectoryTreeModule;
import com.ibm.wala.classLoader.Module;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.MapUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

/**
 * This class loads all the jars and class files into the scope that is being
 * used for building the call graph
 * 
 * 
 */
@SuppressWarnings("deprecation")
public class CommandLinePath
{

	private String binDirectory;
	private String javaCP;

	/**
	 * Replaced on every makeAnalysisScope call; the helpers add to whatever scope it holds.
	 */
	private AnalysisScope s;

	public enum Loader
	{
		APPLICATION(ClassLoaderReference.Application), PRIMORDIAL(
				ClassLoaderReference.Primordial);

		private ClassLoaderReference ref;

		private Loader(ClassLoaderReference ref)
		{
			this.ref = ref;
		}

	}

	private final Map<Loader, Set<Module>> binaryModules;

	public CommandLinePath(String binDirectory, String javaCP)
	{
		this.binaryModules = HashMapFactory.make();
		this.binDirectory = binDirectory;
		this.javaCP = javaCP;
		for (Loader loader : Loader.values())
		{
			MapUtil.findOrCreateSet(binaryModules, loader);
		}

	}

	/**
	 * @return a new Java analysis scope with the class files and jars added
	 */
	public AnalysisScope makeAnalysisScope()
	{
		s = AnalysisScope.createJavaAnalysisScope();
		addClassFilesToScope();
		addJarsToScope();
		return s;
	}

	/**
	 * Add class files to analysis scope
	 */
	private void addClassFilesToScope()
	{
		if (binDirectory != null)
		{
			ClassLoaderReference loader = s.getLoader(AnalysisScope.APPLICATION);
			File f = new File(binDirectory);
			// A directory is added as a whole tree; any other path counts only if it ends in
			// .class, and anything else is skipped.
			if (f.isDirectory())
			{
				s.addToScope(loader, new BinaryDirectoryTreeModule(f));
			}
			else
			{
				if (binDirectory.endsWith(".class"))
				{
					s.addClassFileToScope(loader, f);
				}
			}
		}
	}

	/**
	 * Add jar files to analysis
	 */
	private void addJarsToScope()
	{
		if(javaCP!=null){
			ClassLoaderReference loader = s.getLoader(AnalysisScope.PRIMORDIAL);
			// Only ';' separates entries, so "a.jar;libs" yields a.jar, added directly, and libs,
			// searched for jars below it, while a ':'-separated list stays one entry.
			String paths[] = javaCP.split(";");

			for (int i = 0; i < paths.length; i++)
			{
				String path = paths[i];

				if (path.endsWith(".jar"))
				{
					try
					{
						// A jar that cannot be opened throws IOException, which is swallowed, so
						// that entry is silently left out of the scope.
						s.addToScope(loader, new JarFile(path));
					}
					catch (IOException e)
					{
					}
				}
				else
				{
					File f = new File(path);
					// Entries that neither end in .jar nor name an existing directory are ignored.
					if (f.exists() && f.isDirectory())
					{
						lookForJarsInDirectory(loader, f);
					}
				}

			}
		}
		
	}

	/**
	 * lookForJarsInDirectory adds all jars from CP 
	 * 
	 * @param loader
	 * @param f
	 */
	private void lookForJarsInDirectory(ClassLoaderReference loader, File f)
	{
		File files[] = f.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			if (file.isDirectory())
			{
				// Recurses into subdirectories, so jars at any depth are added; matching on the
				// .jar suffix is case-sensitive.
				lookForJarsInDirectory(loader, file);
			}
			else
			{
				if (file.getName().endsWith(".jar"))
				{

					try
					{
						s.addToScope(loader, new JarFile(file));
					}
					catch (IOException e)
					{
					}
				}
			}

		}
	}

}
