package com.ibm.rsaz.analysis.core.reporting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out a number per file name, so results in an XML export name their file by a short id.
 */
public class UniqueFileManager {

	/**
	 * Linked, so getFiles gives the files in the order of their ids.
	 */
	private final Map<String, Integer> files = new LinkedHashMap<String, Integer>();

	/**
	 * @return the id of the file name, the same for the same name; ids start at 1
	 */
	public int addFile(String resourceName) {
		Integer id = files.get(resourceName);
		if (id == null) {
			// The next id is the size plus one: names "A", then "B", then "A" get 1, 2, 1. Names
			// match exactly, case included.
			id = Integer.valueOf(files.size() + 1);
			files.put(resourceName, id);
		}
		return id.intValue();
	}

	/**
	 * @return the file names by their ids, in the order they were added
	 */
	public Map<String, Integer> getFiles() {
		return files;
	}
}
