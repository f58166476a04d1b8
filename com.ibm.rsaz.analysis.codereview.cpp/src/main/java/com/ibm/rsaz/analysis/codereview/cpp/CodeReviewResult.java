package com.ibm.rsaz.analysis.codereview.cpp;

import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.core.resources.IResource;

/**
 * Contains basic information regarding the C\C++ code review analysis result. This class will
 * contain all the information regarding the result. Note: Any C\C++ code review specific elements
 * will need to be within this object.
 * 
 */
public class CodeReviewResult extends BasicCodeReviewResult
{
	/**
	 * The type id.
	 */
	public final static String TYPE_ATTRIBUTE = "nodeType";
	/**
	 * QuickFix Attribute.
	 */
	public final static String QUICKFIX_ATTRIBUTE = "ruleQuickfixes";
	/**
	 * History Attribute.
	 */
	public final static String HISTORY_ATTRIBUTE = "historyId";
	
	/** 
	 * Name of the rule that generated this result.
	 */
	public final static String RULE_ATTRIBUTE = "analysisRule";
	
	/**
	 * The full OS path is kept here and shortened only when the label is built.
	 */
	private String resourceName = null;
	private static final char LINE_SEP = ':';
	
	
	public CodeReviewResult(String resName, int p_lineNumber, int p_startPosSelection, int p_lengthSelection
			,IASTNode node,IResource resource, AbstractAnalysisRule rule, String historyId) 
	{
		super(resName, p_lineNumber, p_startPosSelection, p_lengthSelection,
				IASTNodeTypes.getNodeID(node),resource,rule,historyId,true);
		resourceName = resName;
	}
	
	
	/**
	 * Get the label of this result
	 * 
	 * @return The result label.
	 */
	public String getLabel() {
		StringBuffer sb = new StringBuffer();
		// The label has the form name:line text; for example, "/p/src/a.cpp" at line 12 gives
		// "a.cpp:12 " followed by the rule text.
		sb.append(shortName(resourceName,'/')).append(LINE_SEP).append(getLineNumber()).append(' ')
				.append(getLabelWithVariables());
		return sb.toString();
	}
	
	public String getResourceName()
	{
		return resourceName;
	}

	
	/** Shorten a name by removing everything up to and including the last separator
	 * 
	 * @param sFile
	 *            Name to shorten
	 * @param cSep
	 *            The separator character
	 * @return The shortened name.
	 */
	private String shortName(String sFile, char cSep) {
		final int idx = sFile.lastIndexOf(cSep);
		// With no separator the whole name is kept; a trailing separator gives an empty string.
		return (idx == -1) ? sFile : sFile.substring(idx+1);
	}
	
}
