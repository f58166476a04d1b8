package com.ibm.rsaz.analysis.codereview.cpp.rules.declaration;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.SimpleDeclarationCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * <p>
 * Checks for multiple variable declaration in a single declaration statement
 * 
 */
public class RuleDeclarationMutipleDeclarations extends AbstractAnalysisRule
{

  /**
   * The filters apply in order: keep simple declarations, then drop those with 0 declarators, then
   * those with 1, leaving declarations such as "int a, b;".
   */
  private static IRuleFilter[] simpleDecCount = new IRuleFilter[]
  {
  // get all simple declarations in the source code
  new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),

  // remove found the ones with zero declarators
          new SimpleDeclarationCountRuleFilter(0, false),
          // remove the ones with a single declarator
          new SimpleDeclarationCountRuleFilter(1, false) };

  @Override
  public void analyze(AnalysisHistory history)
  {
    // Gather required data and process the rule.
    CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");

    // Type 12 nodes are gathered from the whole compilation unit, not only from one scope.
    List<IASTNode> list = resource.getTypedNodeList((IASTNode)resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);

    // keep only simple declarations with more than one declarator
    ASTHelper.satisfy(list, simpleDecCount);

    // Every remaining declaration is reported once, whatever the number of declarators.
    resource.generateResultsForASTNodes(this, history.getHistoryId(), list);
  }

}
