/*
 * Flags calls in a C++ translation unit whose argument is a new-expression when the call encloses
 * a template id named auto_ptr or shared_ptr. analyze gathers the name nodes from the resource and
 * keeps only template ids. It compares each template name against the smartPointers list, then
 * climbs to the nearest enclosing function call. That call is reported when the helper's parameter
 * expression for it is a new-expression. Resources that are not C++ are skipped.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.memory;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTFunctionCallExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNewExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTTemplateId;

public class RuleMemoryNewSmartPointers extends AbstractAnalysisRule{
	
	private static ASTNodeTypeRuleFilter templateIdFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTTemplateId, true);
	private static final String[] smartPointers = {"auto_ptr", "shared_ptr"};

	@Override
	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(history.getHistoryId(),"codereview.cpp.resource");
		if(resource.getResourceType() == CodeReviewResource.CPP_RESOURCE){
			// look for specific type ids
			List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTName);
			ASTHelper.satisfy(list,templateIdFilter);
			
			Iterator<IASTNode> it = list.iterator();
			while(it.hasNext()){
				// check if the name is a smart pointer 
				ICPPASTTemplateId tid = (ICPPASTTemplateId) it.next();
				String name = tid.getTemplateName().getRawSignature(); 
				for (int iCtr = 0; iCtr < smartPointers.length; iCtr++) {
					// Collator equality follows the default locale's collation rules rather than
					// plain String.equals.
					if (Collator.getInstance().equals(smartPointers[iCtr], name)) {// its a smart ptr
						// get any function parent
						IASTFunctionCallExpression fCall = getParentFunctionCall(tid);
						if(fCall != null){
							if(com.ibm.rsaz.analysis.codereview.cpp.RulesHelper.getParameterExpression(fCall) instanceof ICPPASTNewExpression){
								// add result
								resource.generateResultsForASTNode(this, history.getHistoryId(), fCall);
							}
						}
					}
				}
			}
			
		}
	}

	/**
	 * Walks up the parent chain from the template id and returns the first function call
	 * expression it meets, or null when it reaches the root without one. The call found need not
	 * be the direct parent.
	 */
	private IASTFunctionCallExpression getParentFunctionCall(ICPPASTTemplateId tid){
		IASTNode parent = tid.getParent();
		while( parent != null && !(parent instanceof IASTFunctionCallExpression))
			parent = parent.getParent();
		
		return (IASTFunctionCallExpression) parent;
		
	}

}
