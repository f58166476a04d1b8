package com.ibm.rsaz.analysis.codereview.cpp.rules.memory;

import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ConstructorDestructor;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTBinaryExpression;
import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTCompoundStatement;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTExpressionStatement;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTDeleteExpression;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTNewExpression;

/**
 * V. Dynamic Memory Allocation
 * 
 * Pointers should always be released by the constructor that allocated it or 
 * by the destructor.
 * 
 * Implementation:
 * This rule covers memory allocated by 'new'. A sample code for which the errors
 * will be generated is given below.
 * 
 * Wrong Code:
 * class foo{
 * 	private:
 *	int* p1;
 *	int* p2;
 * 	public:
 *	foo(){ p1=new int; cout<<"foo"; p2 = new int; } 
 *	~foo(){ delete p1; }
 * };
 * 
 * Right Code:
 * class foo{
 * 	private:
 *	int* p1;
 *	int* p2;
 * 	public:
 *	foo(){ p1=new int; cout<<"foo"; p2 = new int; } 
 *	~foo(){ delete p1; delete p2; }
 * };
 * 
 * The error is generated at the declarator of the destructor.
 * 
 * Also there are practical aspects that were ignored due to the complexity 
 * of the scenarios they present.
 * 
 * 1. Memory allocation in the constructor may not be returned when they 
 * are supposed to be returned.
 * e.g.: 
 * if(test){
 * delete i1;
 * }
 * 2. Functions called within the destructor to return the allocated memory. 
 * after this operation they need to be deleted and set to NULL.the NULL
 * has also not been considered.
 */
public class RuleMemoryDeletePointers extends AbstractAnalysisRule{

	/**
	 * The filter keeps simple declarations, which hold class definitions; the numeric code is the
	 * node type understood by ASTNodeTypeRuleFilter.
	 */
	private static ASTNodeTypeRuleFilter simpleDec = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true);
	private static ClassRuleFilter classes = new ClassRuleFilter(true);
	
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		CodeReviewResource res = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource");
		int rsrctype = res.getResourceType();
		// Only resource type 0 is analyzed; other resources produce no results.
		if(rsrctype==0){
		
			List<IASTNode> classList = res.getTypedNodeList(res.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			ASTHelper.satisfy(classList, simpleDec);
			// The two filters run in order, leaving simple declarations that define classes, so
			// the cast to a composite type specifier below holds.
			ASTHelper.satisfy(classList, classes);
			
			Map<String,ConstructorDestructor> classNameToConstructorAndDestructor = res.getAllConstructorsAndDestructors();
			
			//iterate over classList
			Iterator<IASTNode> it = classList.iterator();
			while(it.hasNext()){
				
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
				IASTCompositeTypeSpecifier type = (IASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
				// The raw class name is the key into the constructor and destructor map; a class
				// missing from the map is skipped.
				String className = type.getName().getRawSignature();
				ConstructorDestructor constDest = classNameToConstructorAndDestructor.get(className);
				if (constDest != null) {
					// The bindings from all constructors of the class are merged into one list
					// shared by every destructor check.
					List<IBinding> memoryAllocated = getMemoryAllocatedInConstructors(constDest.getConstructors());
					List<IASTNode> destructorList = constDest.getDestructors();
					checkForNonDeletedMemory(history, res, destructorList, memoryAllocated);
				}
				
			}//end while
			
			
		}//end if
	}//end analyze()
	
	

	/**
	 * This method identifies memory released with an explicit delete
	 * operator in the destructor.
	 * The memory so identified is removed from memoryAllocated.
	 * Generates errors if any allocated pointers remain afterwards.
	 * @param history the analysis history
	 * @param res the resource being analyzed
	 * @param destructorList the destructors of the class
	 * @param memoryAllocated bindings of the memory allocated in the constructors
	 */
	private void checkForNonDeletedMemory(AnalysisHistory history,
			CodeReviewResource res, List<IASTNode> destructorList, List<IBinding> memoryAllocated) {
		// memoryAllocated is changed in place, so deletes found in an earlier destructor also
		// count for later ones.
		Iterator<IASTNode> it = destructorList.iterator();
		while(it.hasNext()){
			IASTFunctionDefinition destructor = (IASTFunctionDefinition)it.next();
			IASTStatement body = destructor.getBody();
			// Only top-level statements of the body are inspected; a delete inside an if block or
			// a helper call does not count.
			if (body instanceof IASTCompoundStatement) {
				IASTStatement[] statements = ((IASTCompoundStatement)body).getStatements();
				for (int iCtr = 0; iCtr < statements.length; iCtr++) {
					if (statements[iCtr] instanceof IASTExpressionStatement) {
					IASTExpression exp=((IASTExpressionStatement)statements[iCtr]).getExpression();
					if(exp instanceof ICPPASTDeleteExpression){
						IASTExpression operand = ((ICPPASTDeleteExpression)exp).getOperand();
						if(operand instanceof IASTIdExpression){
							IBinding binding = ((IASTIdExpression)operand).getName().resolveBinding();
							// remove drops one occurrence, so a pointer allocated twice in
							// constructors needs two deletes to clear.
							memoryAllocated.remove(binding);
						}//end if
					}//end if
					}//end if
				}//for
			}//end if
			
			//generate result for remaining bindings
			if (memoryAllocated.size()>0) {
				res.generateResultsForASTNode(this, history.getHistoryId(), destructor.getDeclarator());
			}
		}//end while
	}

	/**
	 * Collects the bindings of variables assigned memory allocated by 'new' in the constructors.
	 * @param constructorList the constructors of the class
	 * @return list of bindings of the allocated variables
	 */
	private List<IBinding> getMemoryAllocatedInConstructors(List<IASTNode> constructorList) {
		List<IBinding> list = new ArrayList<IBinding>(5);
		Iterator<IASTNode> it = constructorList.iterator();
		while(it.hasNext()){
			IASTFunctionDefinition constructor = (IASTFunctionDefinition)it.next();
			IASTStatement body = constructor.getBody();
			// Only top-level expression statements in a constructor body are scanned; allocations
			// in member initializers or nested blocks are not collected.
			if(body instanceof IASTCompoundStatement){
				IASTStatement[] statements = ((IASTCompoundStatement)body).getStatements();
				for (int iCtr = 0; iCtr < statements.length; iCtr++) {
				if(statements[iCtr] instanceof IASTExpressionStatement){
					IASTExpression exp=((IASTExpressionStatement)statements[iCtr]).getExpression();
					addBindingOfMemoryAllocatedByNew(list, exp);
				}//end if
				}//end for
			}//end if
		}//end while
		return list;
	}//end getMemoryAllocatedInConstructors()

	
	/**
	 * Adds the binding of the left-hand side of an assignment from a 'new' expression to the list.
	 * @param list the list of allocated bindings
	 * @param exp the expression to inspect
	 */
	private void addBindingOfMemoryAllocatedByNew(List<IBinding> list, IASTExpression exp) {
		if(exp instanceof IASTBinaryExpression){
			IASTExpression operand = ((IASTBinaryExpression)exp).getOperand2();
			// Only a plain assignment whose right side is a new expression and whose left side is
			// a name counts, such as "p1 = new int".
			if(operand instanceof ICPPASTNewExpression){
				operand = ((IASTBinaryExpression)exp).getOperand1();
				if(operand instanceof IASTIdExpression){
					IBinding binding = ((IASTIdExpression)operand).getName().resolveBinding();
					if(binding!=null){
						list.add(((IASTIdExpression)operand).getName().resolveBinding());
					}//end if
				}//end if
			}//end outer if
		}//end outermost if
	}//end addBindingOfMemoryAllocatedByNew()
	
}//end rule
