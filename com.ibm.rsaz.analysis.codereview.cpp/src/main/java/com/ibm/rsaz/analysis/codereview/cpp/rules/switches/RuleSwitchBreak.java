/*
 * Reports switch cases whose code runs on into the next case or default without a statement that
 * leaves the segment. analyze selects every switch statement in the compilation unit and walks the
 * top-level statements of its braced body. getNextCase steps from one case or default label to the
 * next, and findBreak scans the statements between them. A segment counts as closed when
 * statementIsBreak accepts one of its statements, either directly or as a direct child of a nested
 * block.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.switches;

import com.ibm.icu.text.UTF16;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTBreakStatement;
import org.eclipse.cdt.core.dom.ast.IASTCaseStatement;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTContinueStatement;
import org.eclipse.cdt.core.dom.ast.IASTDefaultStatement;
import org.eclipse.cdt.core.dom.ast.IASTGotoStatement;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTSwitchStatement;

/**
 * Rule that finds switch statements in which one case segues into another without an intervening break/return statement.
 *
 */
public class RuleSwitchBreak extends AbstractAnalysisRule
{

   private static final String THROW = "throw";
   private static char SEMICOLON = ';';
   private static ASTNodeTypeRuleFilter switchStatFilter= new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSwitchStatement,true);
   /**
    * Searches for &quot;Switch statement case segues into following case&quot; violations.
    * Each violation is reported as a result for the case statement that falls through.
    * 
    * @param history The handler to a com.ibm.rsaz.analysis.core.history.AnalysisHistory structure
    * 
    */
   public void analyze(AnalysisHistory history)
   {
      CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
      List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTStatement);

      ASTHelper.satisfy(list, switchStatFilter);
      Iterator<IASTNode> i = list.iterator();
	 	while (i.hasNext())
      { 
         IASTSwitchStatement switchStat = (IASTSwitchStatement)i.next();
         IASTCompoundStatement body;
         // The body's top-level statements are scanned as one flat array, so labels inside nested
         // blocks are not treated as segment boundaries.
         body=(IASTCompoundStatement)switchStat.getBody();
         IASTStatement[] stmtsList = body.getStatements();
         // caseCtr is the index of the label whose segment is checked and starts at 0. Example:
         // take case 1: a(); case 2: b(); break; default: c(); at indices 0 to 6. Segment 1 holds
         // no break, so case 1 is reported. Segment 3 to 4 ends in break. The last segment runs
         // from the default to the end, and with only c() in it the default is reported.
         int caseCtr = 0;
         for (int nextCase = getNextCase(stmtsList,caseCtr);nextCase != -1;nextCase = getNextCase(stmtsList,caseCtr))
         {
            // Adjacent labels such as case 1: case 2: share the code that follows, so an empty
            // segment is never reported.
            if (nextCase - caseCtr > 1)
            {
               if (!findBreak(stmtsList,caseCtr,nextCase))
               {
                  resource.generateResultsForASTNode(this, history.getHistoryId(), (IASTNode)stmtsList[caseCtr]);
               } 
            }
            caseCtr = nextCase;
         } 
      }
   }
   
   private boolean findBreak(IASTStatement[] stmtList, int caseCtr,int nextCase)
   {
      if (nextCase - caseCtr == 1)
      {
         return true; //there was no code between the two cases - don't scan for a break!!
      }

      for (int i = caseCtr+1;i < nextCase;i++)
      {
         IASTStatement stmt = stmtList[i];
         // Only the direct children of a braced block are checked, so a break nested deeper, for
         // example inside an if, is not found.
         if (stmt instanceof IASTCompoundStatement)
         {
            IASTStatement[] statements = ((IASTCompoundStatement)stmt).getStatements();
            for (int iCtr = 0;iCtr < statements.length;iCtr++)
            {
               if (statementIsBreak(statements[iCtr]))
               {
                  return true;
               }
            }
         }
         else if (statementIsBreak(stmt))
         {
            return true;
         }
      }//next statement till end of case
         
      return false;
   }
   
   private boolean statementIsBreak(IASTStatement stmt)
   {
      if (stmt instanceof IASTBreakStatement 
         || stmt instanceof IASTReturnStatement
         || stmt instanceof IASTContinueStatement
         || stmt instanceof IASTGotoStatement)
      {
         return true;
      }
      
      // Throw statements are recognised by text: the raw signature must start with throw followed
      // by whitespace or a semicolon at index 5. So throw x; and throw; match, while thrower();
      // does not.
      String sig = stmt.getRawSignature();
      if (sig.startsWith(THROW) 
              && (Character.isWhitespace(UTF16.charAt(sig, 5)) 
              			|| UTF16.charAt(sig, 5) == SEMICOLON))
      {
         return true;
      }

      return false;
   }
   
   private int getNextCase(IASTStatement[] stmtList,int caseCtr)
   {
      // Returns the index of the next case or default after caseCtr. It returns the array length
      // when the rest of the body holds neither, and -1 when caseCtr is already the last
      // statement. Returning the length lets the caller check the final segment before the next
      // call yields -1 and ends the loop.
      int nextCase = caseCtr+1;
      if (nextCase >= stmtList.length)
      {
         return -1; //caseCtr was the last statement in the switch body
      }
      while(nextCase < stmtList.length &&
         !(stmtList[nextCase] instanceof IASTCaseStatement))
      {
         if (stmtList[nextCase] instanceof IASTDefaultStatement)
         {
            return nextCase;
         }
         nextCase++;
      }

      return nextCase;
   }

}
