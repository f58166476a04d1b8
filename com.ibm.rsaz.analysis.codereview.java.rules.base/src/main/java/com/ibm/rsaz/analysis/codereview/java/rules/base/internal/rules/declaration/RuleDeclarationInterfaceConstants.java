package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.declaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Rule: Avoid putting constants in interfaces.
 * <p><strong>Example</strong>
 * <pre>
 * public interface aConstantInterface {
 *    // Bad: Should not be placing constants in interfaces.
 *    static final <b>pi</b> = 3.14159;
 *    
 *    // Good: Use a class instead.
 *    float aConstant2 = 1.414;
 *    
 *    int getApple();
 * }
 * 
 * public class aConst implements aConstantInterface {
 *    
 *    // Some error handling hints about the referencing the constant
 *    int function(){
 *       int apple = getApple();
 *       //some hints
 *       if(apple > aConstantInterface.pi){
 *       }
 *    }
 * }
 *  
 * <b>Note</b>: The rule doesn't flag interfaces with no methods that are also annotations.
 * </pre>
 */
public class RuleDeclarationInterfaceConstants extends AbstractCodeReviewRule {
	//filter for the type declaration that are interfaces
	private static IRuleFilter TD1FILTERS[] = {
		new ModifierRuleFilter(ASTModifier.TYPE_INTERFACE, true)
	};
	
	//filter for interfaces that have no sub type (annotations)
	private static IRuleFilter TD2FILTERS[] = {
		new ModifierRuleFilter(ASTModifier.TYPE_ABSTRACT, true)
	};
	//filter for field declarations in intreface 
	//TODO: include reserved exception for eclipse constraint checkers 
	private static IRuleFilter FDFILTERS[] = {
		new ModifierRuleFilter(ASTModifier.TYPE_FINAL, true)
	};

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
			
		
			// First pass: interfaces, per filter 6.
			List<ASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.TYPE_DECLARATION);

			//Get all interfaces
			ASTHelper.satisfy(nodes, TD1FILTERS);
			//find the ones that we should include the field declaration
			findMatch(history, resource, nodes);
			
			// Second pass starts from a fresh list because satisfy narrowed the first one; a type
			// matching both filters can be reported twice.
			nodes = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.TYPE_DECLARATION);
			//Get all annotations
			ASTHelper.satisfy(nodes, TD2FILTERS);
			//find the ones that we should include the field declaration
			findMatch(history, resource, nodes);
	}

	/**
	 * Flags the types that have no methods and no nested types but have matching fields.
	 */
	private void findMatch(AnalysisHistory history, CodeReviewResource resource, List<ASTNode> nodes) {
		for (Iterator<ASTNode> iter = nodes.iterator(); iter.hasNext();) {
			TypeDeclaration tDeclaration = (TypeDeclaration)iter.next();	
			//check if it has no methods and no subtypes -> annotation
			List<ASTNode> mNodes = resource.getTypedNodeList(tDeclaration, ASTNode.METHOD_DECLARATION);
			// Any method declaration under the type, nested ones included, excludes it.
			if (mNodes.size()==0){
				List<ASTNode> tNodes = resource.getTypedNodeList(tDeclaration, ASTNode.TYPE_DECLARATION);
				if (tNodes.size()==0){
					List<ASTNode> fNodes = resource.getTypedNodeList(tDeclaration, ASTNode.FIELD_DECLARATION);
					//get the fields that are not final or static
					ASTHelper.satisfy(fNodes, FDFILTERS);
					//found a match
					if(fNodes.size()>0){
						resource.generateResultsForASTNode(this, history.getHistoryId(), tDeclaration.getName());
					}
				}
			}
		}
	}
}
