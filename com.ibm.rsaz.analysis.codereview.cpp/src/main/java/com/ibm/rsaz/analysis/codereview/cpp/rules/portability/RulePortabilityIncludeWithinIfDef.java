package com.ibm.rsaz.analysis.codereview.cpp.rules.portability;

import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.PreprocessorStatementsInFileRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTNodeLocation;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorEndifStatement;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIfStatement;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIfdefStatement;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIfndefStatement;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorIncludeStatement;
import org.eclipse.cdt.core.dom.ast.IASTPreprocessorStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;

/**
 * Check to see that include directives are not used within ifdefs.
 * 
 * 
 */
public class RulePortabilityIncludeWithinIfDef extends AbstractAnalysisRule {

	private static final String INCLUDE = "#include"; //$NON-NLS-1$
	private static final String LINE_SEPARATOR = "line.separator"; //$NON-NLS-1$
	private static final String C_COMMENT = "/*";
	private static final String CPP_COMMENT = "//";
	
	/**
	 * Reports include directives found within ifdef sections of the analyzed source file.
	 * 
	 * @param history The analysis history
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource"); //$NON-NLS-1$
		
		List<IASTNode> tUnits = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTTranslationUnit);
		Iterator<IASTNode> iter = tUnits.iterator();
		while (iter.hasNext())
		{
			IASTTranslationUnit tUnit = (IASTTranslationUnit)iter.next();
			String tUnitFilePath = tUnit.getFilePath();
			IASTPreprocessorStatement[] allPreprocessorStatements = tUnit.getAllPreprocessorStatements();
			// Only the preprocessor statements written in this file are kept, so positions in
			// procList refer to this file alone.
			PreprocessorStatementsInFileRuleFilter preProcStatFilter = new PreprocessorStatementsInFileRuleFilter(tUnit.getFilePath(),true);
			List<IASTNode> procList = ClassMembersHelper.astNodeArrayToList(allPreprocessorStatements);
			ASTHelper.satisfy(procList, preProcStatFilter);
			Iterator<IASTNode> it = procList.iterator();
			while(it.hasNext())
			{
				IASTPreprocessorStatement preProcStat = (IASTPreprocessorStatement)it.next();
				if (preProcStat instanceof IASTPreprocessorIfdefStatement)
				{
					// For a taken branch, the parsed include statements can be walked. For a
					// branch not taken, no include nodes exist for it, so the raw file text is
					// scanned instead.
					if (((IASTPreprocessorIfdefStatement)preProcStat).taken())
					{
						// indexOf gives the first equal element, which here is the ifdef itself.
						findAllIncludesWithinIfdef(history, resource, procList, procList.indexOf(preProcStat));
					}
					else
					{
						if (rawStringOfIfDefStatementHasIncludes(tUnitFilePath, procList, preProcStat))
						{
							// If path taken, look for within statements. Otherwise, scan raw file.
							resource.generateResultsForASTNode(this, history.getHistoryId(), preProcStat);
						}
					}
				}
			}
		}

	}

	/**
	 * Reports every include statement from the given position up to the matching endif.
	 * 
	 * @param history The analysis history
	 * @param resource The resource being analyzed
	 * @param procList The preprocessor statements of the file
	 * @param iCtr The position of the ifdef statement in procList
	 */
	private void findAllIncludesWithinIfdef(AnalysisHistory history, CodeReviewResource resource, List<IASTNode> procList, int iCtr) {
		IASTPreprocessorStatement preProcStat;
		// Stops at the matching endif. Includes within a nested ifdef are left to that ifdef.
		int depth = 0;
		int nestedIfdefDepth = 0;
		while (iCtr < procList.size()){
			preProcStat = (IASTPreprocessorStatement)procList.get(iCtr++);
			if (preProcStat instanceof IASTPreprocessorIfdefStatement || preProcStat instanceof IASTPreprocessorIfndefStatement || preProcStat instanceof IASTPreprocessorIfStatement)
			{
				depth++;
				if (depth > 1 && nestedIfdefDepth == 0 && preProcStat instanceof IASTPreprocessorIfdefStatement)
				{
					nestedIfdefDepth = depth;
				}
			}
			else if (preProcStat instanceof IASTPreprocessorEndifStatement)
			{
				if (depth == nestedIfdefDepth)
				{
					nestedIfdefDepth = 0;
				}
				if (--depth <= 0)
				{
					break;
				}
			}
			else if  (preProcStat instanceof IASTPreprocessorIncludeStatement && nestedIfdefDepth == 0)
			{
				resource.generateResultsForASTNode(this, history.getHistoryId(), preProcStat);
			}
		}
	}

	/**
	 * Checks the raw file text between an ifdef and its endif for include directives.
	 * 
	 * @param tUnitFilePath The path of the file to read
	 * @param procList The preprocessor statements of the file
	 * @param preProcStat The ifdef statement
	 * @return true if the section has an include and no comments
	 */
	private boolean rawStringOfIfDefStatementHasIncludes(String tUnitFilePath, List<IASTNode> procList, IASTPreprocessorStatement preProcStat) {
		// Both marks stay null unless each directive maps to exactly one file location. A null
		// mark skips the scan and yields false.
		IASTFileLocation nullTest = null;
		IASTFileLocation mark1 = nullTest;
		IASTFileLocation mark2 = nullTest;
		IASTNodeLocation[] nodeLocations = preProcStat.getNodeLocations();
		if (nodeLocations.length == 1)
		{
			mark1 = nodeLocations[0].asFileLocation();
		}
			
		// The search starts just after the ifdef and takes its matching endif, skipping the
		// endifs of nested conditionals.
		int jCtr = procList.indexOf(preProcStat)+1;
		int depth = 0;
		while (mark2 == nullTest && jCtr < procList.size())
		{
			IASTPreprocessorStatement s = (IASTPreprocessorStatement)procList.get(jCtr++);
			if (s instanceof IASTPreprocessorIfdefStatement || s instanceof IASTPreprocessorIfndefStatement || s instanceof IASTPreprocessorIfStatement)
			{
				depth++;
			}
			else if (s instanceof IASTPreprocessorEndifStatement && depth-- == 0)
			{
				nodeLocations = s.getNodeLocations();
				if (nodeLocations.length == 1)
				{
					mark2 = nodeLocations[0].asFileLocation();
				}
			}
		}
		if (mark1 != nullTest && mark2 != nullTest)
		{
			// Sections with comments are skipped, so commented-out includes are not reported.
			String ifDefSection = getLinesFromFile(new File(tUnitFilePath), mark1.getEndingLineNumber(), mark2.getStartingLineNumber()-1);
			if (RulesHelper.stringIndexOf(ifDefSection, INCLUDE, 0) != -1)
			{
				// Any comment marker anywhere in the section suppresses the result, even one in
				// code that is not commented out.
				if (RulesHelper.stringIndexOf(ifDefSection, C_COMMENT, 0) == -1 &&
					RulesHelper.stringIndexOf(ifDefSection, CPP_COMMENT, 0) == -1)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reads in specified line range from a file.
	 * 
	 * @param file The file to be read from.
	 * @param start The starting line.
	 * @param end The end line - 1.
	 * @return  The specified range of lines.
	 */
	public String getLinesFromFile( File file, int start, int end ) 
	{
		StringBuffer buffer = new StringBuffer();
		InputStreamReader inputStreamReader = null;
		BufferedReader in = null;
		try {
			inputStreamReader = new InputStreamReader(new FileInputStream(file));
			in = new BufferedReader(inputStreamReader); 

			String line = null;
			int count = 0;
			while( (line = in.readLine()) != null ) 
			{ 
				// count is zero based while the given line numbers are one based
				if( (count >= start) && (count < end) ) 
				{
					buffer.append(line);
					buffer.append( System.getProperty(LINE_SEPARATOR) );
				}
				else if( count >= end) 
				{
					// Stops reading once past the range rather than scanning the rest of the file.
					break;
				}
				count++;
			}
		} 
		catch (IOException e) {
			// ignored, the lines read so far are returned
		}   
		finally{
			try {
				if( in != null) 
				{
					in.close();
				}
				if( inputStreamReader != null) 
				{
					inputStreamReader.close();
				}
			} catch (IOException e) {
				// ignored
			}
		}
       // If the file cannot be opened or read, the lines read before the error are returned,
       // possibly an empty string, which makes the caller report nothing.
       return buffer.toString();
	}
	
}
