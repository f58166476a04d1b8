/*
 * Stand-in for WALA's AnalysisScope (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.ipa.callgraph;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import com.ibm.wala.classLoader.ClassFileModule;
import com.ibm.wala.classLoader.JarFileModule;
import com.ibm.wala.classLoader.Module;
import com.ibm.wala.ipa.callgraph.impl.SetOfClasses;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.util.strings.Atom;

/** The modules to analyse, per class loader, and the classes to leave out. */
public class AnalysisScope {
	public static final Atom PRIMORDIAL = ClassLoaderReference.Primordial.getName();
	public static final Atom EXTENSION = ClassLoaderReference.Extension.getName();
	public static final Atom APPLICATION = ClassLoaderReference.Application.getName();
	private final Map<ClassLoaderReference, List<Module>> modules = new LinkedHashMap<ClassLoaderReference, List<Module>>();
	private SetOfClasses exclusions;

	/**
	 * The scope made here holds only the primordial, extension and application loaders, whereas
	 * WALA's Java scope also sets up a synthetic loader.
	 */
	protected AnalysisScope() {
		modules.put(ClassLoaderReference.Primordial, new ArrayList<Module>());
		modules.put(ClassLoaderReference.Extension, new ArrayList<Module>());
		modules.put(ClassLoaderReference.Application, new ArrayList<Module>());
	}

	public static AnalysisScope createJavaAnalysisScope() {
		return new AnalysisScope();
	}

	public ClassLoaderReference getLoader(Atom name) {
		for (ClassLoaderReference loader : modules.keySet()) {
			if (loader.getName() == name) {
				return loader;
			}
		}
		return new ClassLoaderReference(name);
	}

	public ClassLoaderReference getApplicationLoader() {
		return ClassLoaderReference.Application;
	}

	public void addToScope(ClassLoaderReference loader, Module module) {
		getModules(loader).add(module);
	}

	public void addToScope(ClassLoaderReference loader, JarFile jar) {
		addToScope(loader, new JarFileModule(jar));
	}

	public void addClassFileToScope(ClassLoaderReference loader, File file) {
		addToScope(loader, new ClassFileModule(file));
	}

	public List<Module> getModules(ClassLoaderReference loader) {
		List<Module> list = modules.get(loader);
		if (list == null) {
			list = new ArrayList<Module>();
			modules.put(loader, list);
		}
		return list;
	}

	public Iterable<ClassLoaderReference> getLoaders() {
		return modules.keySet();
	}

	public SetOfClasses getExclusions() {
		return exclusions;
	}

	public void setExclusions(SetOfClasses exclusions) {
		this.exclusions = exclusions;
	}
}
