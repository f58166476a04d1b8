/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.common.components.staticanalysis.core.results.ISASource;
import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportCodeRuleResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.rules.ISACodeRuleLineHitInfo;
import com.ibm.common.components.staticanalysis.core.results.rules.ISARule;

/**
 * The line hits of one code rule, per source file; its rule is the item it is added to.
 */
public class SAImportCodeRuleResult extends SATreeItem implements ISAImportCodeRuleResult {

	private final ISAImportResult result;

	private final Map<ISASource, List<ISACodeRuleLineHitInfo>> lines = new LinkedHashMap<ISASource, List<ISACodeRuleLineHitInfo>>();

	public SAImportCodeRuleResult(String name, ISAImportResult result) {
		super(name);
		this.result = result;
	}

	public ISAImportResult getResult() {
		return result;
	}

	public ISARule getRule() {
		ISATreeItem parent = getParent();
		return parent instanceof ISARule ? (ISARule) parent : null;
	}

	public Collection<ISASource> getSourceFiles() {
		return lines.keySet();
	}

	public List<ISACodeRuleLineHitInfo> getLines(ISASource source) {
		List<ISACodeRuleLineHitInfo> list = lines.get(source);
		return list == null ? new ArrayList<ISACodeRuleLineHitInfo>() : list;
	}

	public void addHitLine(ISASource source, ISACodeRuleLineHitInfo info) {
		List<ISACodeRuleLineHitInfo> list = lines.get(source);
		if (list == null) {
			list = new ArrayList<ISACodeRuleLineHitInfo>();
			lines.put(source, list);
		}
		list.add(info);
	}
}
