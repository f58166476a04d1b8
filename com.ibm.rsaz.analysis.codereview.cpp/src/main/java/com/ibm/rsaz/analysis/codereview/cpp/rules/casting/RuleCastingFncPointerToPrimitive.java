package com.ibm.rsaz.analysis.codereview.cpp.rules.casting;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCastExpression;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTPointerOperator;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTypeId;
import org.eclipse.cdt.core.dom.ast.IBinding;

/**
 *  Finds places where a pointer to a function is cast to a primitive type. <p>
 *  <b>Compiler</b>: Only reports situations where the C compiler gives a warning<p>
 *  An example:
 *  <pre>
 *  
 *  typedef int (*FP)(void);	
 *  foo(FP my_fp){
 * 		int * p = 0;
 * 		int i;
 * 		i = my_fp;        //bad Need ((int)my_fp)
 * 		p = my_fp;       //bad Need ((int *)my_fp)
 * 		i = 1;                 //ok
 * }
 * 
 *  </pre>
 * 	
 * @see {@link AbstractAnalysisRule}<br>
 *
 */

public class RuleCastingFncPointerToPrimitive extends AbstractAnalysisRule {


	//Simple declarations, function definitions and cast expressions
	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	private static ASTNodeTypeRuleFilter fDefFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	private static ASTNodeTypeRuleFilter castFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCastExpression, true);
	
	@Override
	public void analyze(AnalysisHistory history) {
		
		final CodeReviewResource resource = (CodeReviewResource)this.getProvider()
				.getProperty(history.getHistoryId(), "codereview.cpp.resource");
	
		//12: declaration nodes
		final List<IASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
		// Only function definitions are kept, so function pointers are gathered separately for
		// each function body.
		ASTHelper.satisfy(list, fDefFilter); 
		
		for (IASTNode node : list) {		
			IASTFunctionDefinition fDef = (IASTFunctionDefinition) node;
			List<IBinding> fPointerList = getFncPointerNamesInFunction(resource, fDef);
			// With no function pointers declared in this function, none of its casts can match, so
			// its expressions are not searched.
			if(fPointerList.isEmpty()){
				continue;
			}
			
			//Now go find all cast expressions to primitive type
			List<IASTNode> castList = resource.getTypedNodeList(fDef, CodeReviewVisitor.TYPE_IASTExpression);
			ASTHelper.satisfy(castList, castFilter);
			for (IASTNode castNode : castList) {
				IASTCastExpression castExp = (IASTCastExpression) castNode;
				IASTExpression operand = castExp.getOperand();
				IBinding binding = null;
				if(operand instanceof IASTIdExpression){
					binding = ((IASTIdExpression)operand).getName().resolveBinding();
				}

				//If cast is to a primitive and it is a funct pointer
				if(castToPrimitiveType(castExp.getTypeId()) && fPointerList.contains(binding)){
					resource.generateResultsForASTNode(this, history.getHistoryId(), castExp);
				}
			}
		}
	}
	
	
	
	
	/**
	 * The target counts as primitive only when its simple specifier type is not void; named, class or
	 * void targets return false.
	 */
	private boolean castToPrimitiveType(IASTTypeId typeId){

		IASTDeclSpecifier declSpecifier = typeId.getDeclSpecifier();

		if(declSpecifier instanceof IASTSimpleDeclSpecifier){
			if(((IASTSimpleDeclSpecifier)declSpecifier).getType() != IASTSimpleDeclSpecifier.t_void){
				return true;
			}else{
				return false;
			}			
		}

		return false;
	}
	
	
	
	
	
	/**
	 * A function pointer declaration has exactly one function declarator whose nested declarator
	 * has a pointer operator, as in int (*fp)(void).
	 */
	private List<IBinding> getFncPointerNamesInFunction(CodeReviewResource resource, IASTFunctionDefinition def){
		
		List<IBinding> fPointerList = new ArrayList<IBinding>(5);
		
		//Collect the function pointers declared in the function
		List<IASTNode> list = resource.getTypedNodeList(def, CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(list, simpleDecFilter);
		
		for (IASTNode node : list) {		
			IASTSimpleDeclaration sDec = (IASTSimpleDeclaration) node;
			IASTDeclarator[] declarators = sDec.getDeclarators();		
			// A declaration with several declarators is skipped even if one of them is a function
			// pointer.
			if(declarators.length == 1 && declarators[0] instanceof IASTFunctionDeclarator){
				IASTDeclarator nestedDeclarator = declarators[0].getNestedDeclarator();
				if(nestedDeclarator != null){
					IASTPointerOperator[] pointerOperators = nestedDeclarator.getPointerOperators();
					if(pointerOperators.length > 0)	{
						fPointerList.add(nestedDeclarator.getName().resolveBinding());
					}
				}	
			}
		}
		return fPointerList;
	}

}
