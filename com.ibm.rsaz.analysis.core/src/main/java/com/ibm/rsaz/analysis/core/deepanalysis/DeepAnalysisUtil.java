package com.ibm.rsaz.analysis.core.deepanalysis;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.Platform;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.logging.Log;

/**
 * The classes the deep analysis leaves out of its scope: regular expressions over class names in
 * slash form (e.g. java/awt/.*), one per line of EXCLUDED_FILENAME, or the defaults.
 */
public class DeepAnalysisUtil {

	/** The folder of the exclusion file: the core plug-in's state location */
	public static final String EXCLUDED_FOLDERNAME = getStateFolder();

	public static final String EXCLUDED_FILENAME = EXCLUDED_FOLDERNAME + File.separator + "deepAnalysisExcludedPackages.txt"; //$NON-NLS-1$

	private static final String[] DEFAULT_EXCLUDED = { "java/awt/.*", "javax/swing/.*", "sun/.*", "com/sun/.*", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"jdk/.*", "apple/.*", "org/omg/.*" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static Set<String> excludedSet;

	/**
	 * If the state location cannot be got, the system temporary folder is used instead.
	 */
	private static String getStateFolder() {
		try {
			return Platform.getStateLocation(Platform.getBundle(AnalysisCorePlugin.getPluginId())).toOSString();
		} catch (RuntimeException e) {
			return System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		}
	}

	/**
	 * @return the excluded set in use; changes to it apply to the next analysis
	 */
	public static synchronized Set<String> getExcludedSet() {
		// Loaded once. Later edits to the file are not read again, and callers change the returned
		// set itself.
		if (excludedSet == null) {
			excludedSet = new LinkedHashSet<String>();
			File file = new File(EXCLUDED_FILENAME);
			if (file.isFile()) {
				try {
					for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
						// Blank lines are skipped, surrounding spaces are trimmed, and duplicates
						// collapse in the set.
						if (line.trim().length() > 0) {
							excludedSet.add(line.trim());
						}
					}
				} catch (IOException e) {
					Log.severe(EXCLUDED_FILENAME, e);
				}
			}
			// A missing, unreadable or blank file gives the defaults, so the set is never empty
			// after loading.
			if (excludedSet.isEmpty()) {
				excludedSet.addAll(getDefaultExcludedSet());
			}
		}
		return excludedSet;
	}

	/**
	 * @return a new set of the default exclusions
	 */
	public static Set<String> getDefaultExcludedSet() {
		// A fresh copy on each call, so callers may change it without touching the defaults.
		Set<String> set = new LinkedHashSet<String>();
		for (String s : DEFAULT_EXCLUDED) {
			set.add(s);
		}
		return set;
	}
}
