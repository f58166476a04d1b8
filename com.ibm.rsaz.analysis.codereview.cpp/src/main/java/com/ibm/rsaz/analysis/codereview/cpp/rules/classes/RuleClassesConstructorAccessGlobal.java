/*
 * Reports constructor definitions in a C++ compilation unit that reference a global variable. Two
 * filtered lists are built from the unit's declarations: one holds constructor definitions and the
 * other holds global variable declarations. For each declarator of each global, the references to
 * its binding are collected across the unit, and the function definition enclosing each reference
 * is looked up in the constructor list. A matching constructor is reported on its declarator and
 * removed from the list, so it is reported at most once.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ConstructorFunctionDefinitionRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.GlobalVariableRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;

/*
    Reports constructors that access global variables.
 */ 

public class RuleClassesConstructorAccessGlobal extends AbstractAnalysisRule
{
	/**
	 * The trailing comma is legal in a Java array initializer. This filter keeps function
	 * definitions that the constructor filter accepts.
	 */
	private static IRuleFilter[] ctrFncDefFilter = new IRuleFilter[] {
        new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true),
        new ConstructorFunctionDefinitionRuleFilter(true),
    };

	private static IRuleFilter[] globalVarFilter = new IRuleFilter[] {
        new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
        new GlobalVariableRuleFilter(true),
    };
   
	public void analyze(AnalysisHistory history)
	{
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
        
		if(resource.getResourceType() == CodeReviewResource.CPP_RESOURCE)
		{
			IASTTranslationUnit tUnit = resource.getResourceCompUnit();

			List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(list, ctrFncDefFilter);
	        
			// This is a second fetch of the same declarations, because each filter narrows its own
			// list and the constructor list must stay separate.
			List<IASTNode> globalDecList = resource.getTypedNodeList(tUnit, CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(globalDecList, globalVarFilter);
	        
			for(Iterator<IASTNode> it = globalDecList.iterator(); it.hasNext(); )
			{
				IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)it.next();

				IASTDeclarator[] declarators = sDec.getDeclarators();
				for(int iCtr = 0; iCtr < declarators.length; iCtr++)
				{
					IBinding binding = declarators[iCtr].getName().resolveBinding();
					// Only names inside tUnit are returned, so uses of the global in other
					// compilation units are not seen.
					IASTName[] references = tUnit.getReferences(binding);
					for(int jCtr = 0; jCtr < references.length; jCtr++)
					{
						IASTFunctionDefinition parent = RulesHelper.getParentFunctionDefinition(references[jCtr]);
						// A reference outside any listed constructor, such as one in a plain
						// function or one already reported, fails this check and is skipped.
						if(list.contains(parent))
						{
							resource.generateResultsForASTNode( this, history.getHistoryId(), parent.getDeclarator() );
							// The removal prevents duplicates. For example, a constructor that
							// uses globals g1 and g2 is reported at its first matching reference,
							// and later matches find it gone. This is safe during iteration
							// because the loops run over globalDecList and the reference array,
							// not over list.
							list.remove(parent);
						}
					}
				}
			}
		}
	}

}
