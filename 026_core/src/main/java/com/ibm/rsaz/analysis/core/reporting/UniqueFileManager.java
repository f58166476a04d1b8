package com.ibm.rsaz.analysis.core.reporting;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one number per resource name, so that report data names each file once.
 */
public class UniqueFileManager {

	private final Map<String, Integer> files = new HashMap<String, Integer>();

	/**
	 * @return the id of the resource name; the same name always gets the same id
	 */
	public int addFile(String resourceName) {
		Integer id = files.get(resourceName);
		if (id == null) {
			id = Integer.valueOf(files.size() + 1);
			files.put(resourceName, id);
		}
		return id.intValue();
	}

	public Map<String, Integer> getFiles() {
		return files;
	}
}
