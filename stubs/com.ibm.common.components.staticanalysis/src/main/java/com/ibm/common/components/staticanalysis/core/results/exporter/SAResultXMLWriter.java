/*
 * Stand-in for the static analysis results model (com.ibm.common.components.staticanalysis), which is not
 * to be had: only the members its callers use.
 */
package com.ibm.common.components.staticanalysis.core.results.exporter;

import java.io.IOException;
import java.io.Writer;

import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.ISASource;
import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;
import com.ibm.common.components.staticanalysis.core.results.rules.ISACodeRuleLineHitInfo;
import com.ibm.common.components.staticanalysis.core.results.rules.ISACodeRuleResult;
import com.ibm.common.components.staticanalysis.core.results.rules.ISARule;

/**
 * Writes a result tree as XML: files, then rules with their results and line hits.
 */
public class SAResultXMLWriter {

	public void write(ISAResult result, Writer writer) throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		writer.write("<result name=\"" + xml(result.getName()) + "\">\n");
		int id = 0;
		java.util.Map<ISAFile, Integer> ids = new java.util.HashMap<ISAFile, Integer>();
		for (ISAFile file : result.getFiles()) {
			ids.put(file, Integer.valueOf(++id));
			writer.write("  <file id=\"" + id + "\" path=\"" + xml(file.getPath()) + "\"/>\n");
		}
		for (ISATreeItem item : result.getChildren()) {
			writeItem(item, writer, ids, "  ");
		}
		writer.write("</result>\n");
	}

	private void writeItem(ISATreeItem item, Writer writer, java.util.Map<ISAFile, Integer> ids, String indent)
			throws IOException {
		if (item instanceof ISARule) {
			writer.write(indent + "<rule name=\"" + xml(item.getName()) + "\" label=\"" + xml(((ISARule) item).getLabel()) + "\">\n");
		} else {
			writer.write(indent + "<item name=\"" + xml(item.getName()) + "\">\n");
		}
		if (item instanceof ISACodeRuleResult) {
			ISACodeRuleResult codeResult = (ISACodeRuleResult) item;
			for (ISASource source : codeResult.getSourceFiles()) {
				Integer fileId = ids.get(source.getSourceFile());
				for (ISACodeRuleLineHitInfo info : codeResult.getLines(source)) {
					writer.write(indent + "  <hit file=\"" + (fileId != null ? fileId.toString() : xml(source.getPath()))
							+ "\" line=\"" + info.getLine() + "\" start=\"" + info.getStartSymbol() + "\" end=\""
							+ info.getEndSymbol() + "\" nodeType=\"" + info.getASTNodeType() + "\" visible=\""
							+ info.isVisible() + "\"/>\n");
				}
			}
		}
		for (ISATreeItem child : item.getChildren()) {
			writeItem(child, writer, ids, indent + "  ");
		}
		writer.write(indent + (item instanceof ISARule ? "</rule>\n" : "</item>\n"));
	}

	private static String xml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
