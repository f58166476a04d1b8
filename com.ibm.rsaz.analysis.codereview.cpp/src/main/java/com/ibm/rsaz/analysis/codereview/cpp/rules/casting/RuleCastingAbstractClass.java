package com.ibm.rsaz.analysis.codereview.cpp.rules.casting;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.AbstractClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTypeId;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 * Finds cast expressions that attempt to cast to a pointer to an abstract class. <p>
 * An example:
 * <pre>
 * class cl{
 * public: 
 * 	 virtual void cl1(void)=0; 
 * 	 void cl2(void); 
 * 	 };
 * 
 * 	 void cl::cl2(void)
 * 	 {
 * 	 cl X1, *pcl1; 
 * 	 cl * pcl2 = &X1; //not a bad practice
 *   pcl1 = (cl *) pcl2;  //bad 
 * 	 }
 * 
 * </pre>
 * 
 * @see {@link AbstractAnalysisRule}<br>
 *
 */
public class RuleCastingAbstractClass extends AbstractAnalysisRule {

	//Simple declarations of abstract classes
	private static IRuleFilter[] abstractClassFilter =	{	
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
		new AbstractClassRuleFilter(true)
	};
	
	//Cast expressions
	private static ASTNodeTypeRuleFilter castExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCastExpression, true);

	
	public void analyze(AnalysisHistory history) {
		final CodeReviewResource resource = (CodeReviewResource)this.getProvider()
				.getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// Only resource type 0 is checked; every other resource type leaves this rule without
		// results.
		if(resource.getResourceType() != CodeReviewResource.CPP_RESOURCE){	
			return;
		}
		
		List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTExpression);
		// After filtering, only cast expressions remain, so the cast on the next loop line holds.
		ASTHelper.satisfy(list, castExpFilter); 
		
		// Abstract class bindings are gathered once per resource and then matched against every
		// cast, rather than being looked up for each cast.
		List<IBinding> abstractClassBindings = getAbstractClassBindings(resource);
		
		for (IASTNode node : list) {	
			IASTCastExpression castExp = (IASTCastExpression) node;
			IASTDeclSpecifier sDecSpecifier = null;
			IASTExpression operand = castExp.getOperand();
			
			// Only a bare variable operand is resolved; for any other operand the specifier stays
			// null and the cast is skipped.
			if(operand instanceof IASTIdExpression){
				IASTDeclarator varDec = RulesHelper.getDeclaratorOfVariable(resource, ((IASTIdExpression)operand).getName(), false);
				sDecSpecifier = RulesHelper.getDeclSpecifierOfParentDeclaration(varDec);
			}
		
			// A named type specifier means the operand was declared with a class or typedef name,
			// whose binding can be compared with the abstract class list.
			if(sDecSpecifier instanceof IASTNamedTypeSpecifier){	
				IASTTypeId typeId = castExp.getTypeId();
				//Make sure it's a pointer		
				if(typeId.getAbstractDeclarator().getPointerOperators().length > 0 ){
					//Check if the relevant binding is in the abstract class list or not
					if(abstractClassBindings.contains(((IASTNamedTypeSpecifier)sDecSpecifier).getName().resolveBinding())){
						resource.generateResultsForASTNode(this, history.getHistoryId(), castExp);
					}
				}
			}
		}	
	}

		
	//Return list of binding if any in the resource
	private List<IBinding> getAbstractClassBindings (CodeReviewResource resource){
		// The list keeps one binding per abstract class declaration found, in the order of the
		// declarations.
		List<IBinding> abstractClasses = new ArrayList<IBinding>(5);
	
		//12: declaration nodes
		final List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, abstractClassFilter);
		
		for (IASTNode node : list) {		
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) node;
			// The abstract class filter has already kept only declarations whose specifier is a
			// class definition, so this cast relies on that filter running first.
			IASTCompositeTypeSpecifier classSpec = (IASTCompositeTypeSpecifier)sDec.getDeclSpecifier();
			abstractClasses.add(classSpec.getName().resolveBinding());
		}
	
		return abstractClasses;
	}

}
