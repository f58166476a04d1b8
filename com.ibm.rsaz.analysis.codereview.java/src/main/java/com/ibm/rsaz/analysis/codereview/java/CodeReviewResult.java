package com.ibm.rsaz.analysis.codereview.java;

import com.ibm.rsaz.analysis.core.result.BasicCodeReviewResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Result of code review analysis for a single resource
 *
 */
public class CodeReviewResult extends BasicCodeReviewResult
{
   /**
    * Constructs new code review result represented by <code>ASTNode</code> object.
    * @param resName Helper String needed for <code>ResourceAnalysisResult</code> constructor
    * @param p_lineNumber Line number where the result should be placed
    * @param startPos Where highlight the result should start
    * @param length Length of the highlighted range
    * @param node <code>ASTNode</code> instance needed for the code review rule
    * @param resource Resource for <code>ResourceAnalysisResult</code>
    * @param rule Code review <code>AbstractAnalysisRule</code> 
    * @param historyId <code>AnalysisHistory</code> id of currently running analysis
    * @param isVisible Boolean representing the result shall be displayed
    */
   public CodeReviewResult(String resName, int p_lineNumber, int startPos, int length,
         ASTNode node, IResource resource, AbstractAnalysisRule rule, String historyId, boolean isVisible)
   {
      super(resName, p_lineNumber, startPos, length, node.getNodeType(), resource, rule, historyId, isVisible);
   }
  
   /**
    * Constructs new code review result based on the nodeType
    * @param resName Helper String needed for <code>ResourceAnalysisResult</code> constructor
    * @param p_lineNumber Line number where the result should be placed
    * @param startPos Where highlight the result should start
    * @param length Length of the highlighted range
    * @param nodeType Type of the <code>ASTNode</code> represented by the result
    * @param resource Resource for <code>ResourceAnalysisResult</code>
    * @param rule Code review <code>AbstractAnalysisRule</code> 
    * @param historyId <code>AnalysisHistory</code> id of currently running analysis
    * @param isVisible Boolean representing the result shall be displayed
    */
   public CodeReviewResult(String resName, int p_lineNumber, int startPos, int length,
         int nodeType, IResource resource, AbstractAnalysisRule rule, String historyId, boolean isVisible)
   {
      super(resName, p_lineNumber, startPos, length, nodeType, resource, rule, historyId, isVisible);
   }
  
   /**
    * Constructs new code review result
    * @param resName Helper String needed for <code>ResourceAnalysisResult</code> constructor
    * @param p_lineNumber Line number where the result should be placed
    * @param startPos Where highlight the result should start
    * @param length Length of the highlighted range
    * @param resource Resource for <code>ResourceAnalysisResult</code>
    * @param rule Code review <code>AbstractAnalysisRule</code> 
    * @param historyId <code>AnalysisHistory</code> id of currently running analysis
    * @param isVisible Boolean representing the result shall be displayed
    */
   public CodeReviewResult(String resName, int p_lineNumber,
         int startPos, int length, IResource resource,
         AbstractAnalysisRule rule, String historyId, boolean isVisible)
   {
      super(resName, p_lineNumber, startPos, length, resource, rule, historyId, isVisible);
   }
   
   /**
    * Method used to obtain the <code>ICompilationUnit</code> of the result's resource
    * @return <code>ICompilationUnit</code> instance representing this result.
    */
   public ICompilationUnit getCompilationUnit()
   {
      // The resource must be an IFile, otherwise this cast throws.
      return JavaCore.createCompilationUnitFrom((IFile)getResource());
   }
   
   /**
    * Returns the node type of the result, read from the marker info or
    * from the text marker.
    *
    * @return int The AST node type for this result.
    */
   public int getNodeType()
   {
      // Prefers the in-memory marker info. Otherwise the "nodeType" attribute is read from the
      // marker, with 76 as the default when the attribute is absent.
      if(markerInfo != null)
      {
         return markerInfo.getNodeType();
      }
      else
      {
         return marker.getAttribute("nodeType", 76);         
      }
   }
}
