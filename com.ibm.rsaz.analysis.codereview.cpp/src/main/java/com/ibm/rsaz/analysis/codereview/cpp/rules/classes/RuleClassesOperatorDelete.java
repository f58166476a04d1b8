package com.ibm.rsaz.analysis.codereview.cpp.rules.classes;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;

/**
 * 
 * RuleClassesOperatorDelete:
 * Check for matching operator new and operator delete. <br/>
 * The operator delete() functions must be declared as follows: <br/>
<pre><code>
void operator delete( void * ) <br/>
void operator delete( void *, size_t ) <br/>
</code></pre>
 *
 */
@SuppressWarnings("nls")
public class RuleClassesOperatorDelete extends AbstractAnalysisRule {
	private static final String OPERATOR_NEW = "operator new";
	private static final String OPERATOR_DELETE = "operator delete";
	
	private static IRuleFilter classFilter[] = {
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true), // Find simple declarations
		new ClassRuleFilter(true) // Find class definitions
	};

	public void analyze(AnalysisHistory history) {
		CodeReviewResource resource = (CodeReviewResource)this.getProvider().getProperty(history.getHistoryId(),"codereview.cpp.resource");

		if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE)
		{
			// composite type specifiers
			List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);

			ASTHelper.satisfy(classList, classFilter);

			for(Iterator<IASTNode> it = classList.iterator(); it.hasNext(); ) {
				// Fresh lists for each class, so operators are only ever matched within the same
				// class.
				List<IASTDeclaration> newList = new ArrayList<IASTDeclaration>(3);
				List<IASTDeclaration> deleteList = new ArrayList<IASTDeclaration>(3);
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();
				IASTCompositeTypeSpecifier classSpec = 
					(IASTCompositeTypeSpecifier) sdec.getDeclSpecifier();

				IASTDeclaration[] members = classSpec.getMembers();
				for(int iCtr = 0; iCtr < members.length; iCtr++) {
					IASTName fName = ClassMembersHelper.getMemberFunctionName(members[iCtr]);
					if(fName != null) {
						String fNameString = fName.getRawSignature();
						// Names are matched on raw text, so only the exact spelling "operator new"
						// or "operator delete", with one space, is recognised; "operator new[]"
						// and spacing variants are skipped.
						if(Collator.getInstance().equals(OPERATOR_NEW, fNameString)) {
							newList.add(members[iCtr]);
						}
						else if(Collator.getInstance().equals(OPERATOR_DELETE, fNameString)) {
							deleteList.add(members[iCtr]);
						}
					}
				}
				
				// Generate results -- if the matching delete is not present
				for(IASTDeclaration member : newList) {
					if(!classHasMatchingDeleteFunctionFor(member, deleteList))
						resource.generateResultsForASTNode(this, history.getHistoryId(), member);
				}
			}
		}
	}

	/**
	 * A matched delete is removed from the list, so each delete can satisfy only one operator new;
	 * with two one-parameter operator new overloads and one delete, the second new is reported.
	 */
	private boolean classHasMatchingDeleteFunctionFor(IASTDeclaration newFuncDec, List<IASTDeclaration> deleteList) {
		IASTParameterDeclaration[] newParams = ClassMembersHelper.getMemberFunctionParameters(newFuncDec);
		// For plain operator new(size_t), either the one-parameter delete or a two-parameter
		// delete whose second type text equals new's first parameter type counts as a match.
		if(newParams.length == 1) {
			// Find matching void operator delete(void *);
			for(Iterator<IASTDeclaration> it = deleteList.iterator(); it.hasNext(); ) {
				IASTDeclaration member = it.next();
				IASTParameterDeclaration[] deleteParams = ClassMembersHelper.getMemberFunctionParameters(member);
				// The first one-parameter delete in member order is taken right away, before any
				// two-parameter delete listed after it is considered.
				if(deleteParams.length == 1) {
					it.remove();
					return true;
				}
				else if(deleteParams.length == 2) {
					// two arguments -- the second one must have the type of the operator new parameter
					if(Collator.getInstance().equals(deleteParams[1].getDeclSpecifier().getRawSignature(),
							                         newParams[0].getDeclSpecifier().getRawSignature())) {
						it.remove();
						return true;
					}
				}
			}
			// no matching functions found
			return false;
		}
		else if (newParams.length > 1){
			// find matching overload
			for(Iterator<IASTDeclaration> it = deleteList.iterator(); it.hasNext(); ) {
				IASTDeclaration member = it.next();
				IASTParameterDeclaration[] deleteParams = ClassMembersHelper.getMemberFunctionParameters(member);
				if(deleteParams.length > 1) {
					// For placement forms, delete must have the same parameter count, and
					// parameters from index 1 on must match by raw type text; parameter 0 is
					// skipped because it is size_t for new but void* for delete.
					if(deleteParams.length == newParams.length) {
						// this is a candidate for matching -- if all parameters except the first one
					    // are identical, we are in good shape
						boolean allMatch = true;
						for(int iCtr = 1; iCtr < deleteParams.length; iCtr++) {
							if(!Collator.getInstance().equals(
									deleteParams[iCtr].getDeclSpecifier().getRawSignature(), 
									newParams[iCtr].getDeclSpecifier().getRawSignature())) {
								allMatch = false;
								break;
							}
						}
						
						if(allMatch) {
							it.remove();
							return true;
						}
					}
				}
			}
			// we failed to find any function!!
			return false;
		}
		else {
			// this function does not have any parameters -- fall through
			return false;
		}
	}
}
