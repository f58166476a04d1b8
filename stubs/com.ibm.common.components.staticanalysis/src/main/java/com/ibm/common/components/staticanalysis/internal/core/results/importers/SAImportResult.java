/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;

/**
 * The root of a result tree being built.
 */
public class SAImportResult extends SATreeItem implements ISAImportResult {

	private final Map<String, ISAFile> files = new LinkedHashMap<String, ISAFile>();

	public SAImportResult(String name) {
		super(name);
	}

	public Collection<ISAFile> getFiles() {
		return files.values();
	}

	public ISAFile addFile(String path) {
		ISAFile file = files.get(path);
		if (file == null) {
			file = new SAImportFile(path);
			files.put(path, file);
		}
		return file;
	}
}
