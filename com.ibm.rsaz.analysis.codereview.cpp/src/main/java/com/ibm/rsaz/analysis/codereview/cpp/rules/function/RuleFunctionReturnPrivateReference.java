package com.ibm.rsaz.analysis.codereview.cpp.rules.function;

import com.ibm.rsaz.analysis.cdt.compatability.CPPASTVisibility;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.RulesHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.VoidReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTReturnStatement;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTUnaryExpression;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTQualifiedName;

/**
 * <p>
 * Rule to find the functions which returns reference to the private data structure
 * Returning reference to private data is a major security flaw, a function returns
 * a reference or pointer value to a private (or protected) member of the object
 * it is calling from.
 * </p>
 * <p>
 * This is more of a problem if a public function returns a non-const reference
 * to a private member. This allows all clients of the class to obtain a non-const
 * handle on the inner state of the object.
 * </p>
 * <p>
 * Make sure the inner private store of data is not non-const exposed. If it is
 * absolutely necessary to return a reference from a function that is publicly
 * accessible, make sure that the data is returned as const.
 * </p>
 */
public class RuleFunctionReturnPrivateReference extends AbstractAnalysisRule {

	//filter for selecting the classes
	private static IRuleFilter[] classFilter= { 
		new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration,true),
		new ClassRuleFilter(true)
	};
	//filter to find the return statement
	private static  ASTNodeTypeRuleFilter returnStatFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTReturnStatement,true);
	
	//Rule filter to find the non void return Type function.
	private static  VoidReturnTypeRuleFilter returnVoidFilter = new VoidReturnTypeRuleFilter(false);
	
	/**
	 * Public Constructor
	 */
	public RuleFunctionReturnPrivateReference() {
		
	}
	
	/**
	 * Analysis method for Rule <CODE>RuleFunctionReturnPrivateReference</CODE>.
	 * 
	 * @param history
	 *            {@link AnalysisHistory}
	 */
	public void analyze(AnalysisHistory history) {
		
		// The resource is read from the provider under the history id, and it is assumed to be a
		// CodeReviewResource, so any other type makes this cast throw.
		CodeReviewResource resource = (CodeReviewResource)getProvider()
				.getProperty(history.getHistoryId(), "codereview.cpp.resource");
		
		// Only resources of type 0 are checked, and any other type ends the analysis without
		// results.
		if(resource.getResourceType()==CodeReviewResource.CPP_RESOURCE) // is a CPP Resource 
		{
			//get the list of all the classes
			List<IASTNode> classList = resource.getTypedNodeList(
					resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			
			//filter out the classes
			ASTHelper.satisfy(classList,classFilter);
			
			//iterate through the classes
			Iterator<IASTNode> it=classList.iterator();
			while(it.hasNext()){
				// The class filter has already kept only class declarations, so every node here
				// can be cast to a simple declaration whose specifier is a composite type.
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration) it.next();				
				IASTCompositeTypeSpecifier classSpecifier = 
					(IASTCompositeTypeSpecifier) sdec.getDeclSpecifier();
				//get the class members
				IASTDeclaration[] members = classSpecifier.getMembers();
				//get the class binding
				IBinding classNameBinding = classSpecifier.getName().resolveBinding();
				
				//get all the public functions in the class that have return values
				List<IASTNode> publicFunctions = getClassFunctionsWithReturn(
						resource, classNameBinding, members, CPPASTVisibility.v_public);
				
				//collect the protected functions and fields
				List<IASTNode> protectedFunctions = getClassFunctionsWithReturn(
						resource, classNameBinding, members, CPPASTVisibility.v_protected);					
				// Protected fields are gathered separately because the protected functions are
				// checked against private fields only, before the protected fields are merged in.
				List<IBinding> protectedFields = getClassMemberNames(
						members, CPPASTVisibility.v_protected);
				// This list is changed further down when the protected fields are appended to it,
				// so it must be built fresh for each class.
				List<IBinding> privateFields = getClassMemberNames(members, CPPASTVisibility.v_private);
				
				//initial check to see if the protected functions return reference to any of the private fields
				checkForFunctionReturningPrivateReference(history, resource,
						protectedFunctions,privateFields);
				
				// The merge has to come after the protected-function check; otherwise a protected
				// function returning a protected field would be reported.
				Iterator<IBinding> it2=protectedFields.iterator();
				while(it2.hasNext()){
					// After this, public functions are reported for exposing either private or
					// protected fields.
					privateFields.add(it2.next());
				}
				
				//final check to see if the public functions return the private fields
				checkForFunctionReturningPrivateReference(history, resource,
						publicFunctions,privateFields);
			}
			
		}
	}
	
	/**
	 * Reports the functions whose return statements expose one of the given fields.
	 * 
	 * @param history the analysis history
	 * @param resource the resource being inspected
	 * @param publicFunctions the function definitions to check
	 * @param privateFields the bindings of the fields that must not be exposed
	 */
	private void checkForFunctionReturningPrivateReference(AnalysisHistory history,
			CodeReviewResource resource, List<IASTNode> publicFunctions, 
			List<IBinding> privateFields) {
		// Each function can be reported once for every matching return statement, and once more
		// when one return matches both the address check and the reference check.
		Iterator<IASTNode> it = publicFunctions.iterator();
		while(it.hasNext()){
			//get a function definition
			IASTFunctionDefinition currentfunc = (IASTFunctionDefinition)it.next();
			// Statements of type 68 are taken from the body, and only the return statements are
			// kept by the filter.
			List<IASTNode> statlist = resource.getTypedNodeList(
					currentfunc.getBody(), CodeReviewVisitor.TYPE_IASTStatement);
			//get all the return statements
			ASTHelper.satisfy(statlist,returnStatFilter);
			Iterator<IASTNode> it2 = statlist.iterator();
			while(it2.hasNext()){
				//get the return statement and then the return value
				IASTExpression returnValue = ((IASTReturnStatement) it2.next()).getReturnValue();
				
				//check if the return expression is address of a object
				if(returnValue instanceof IASTUnaryExpression){
					// This first check handles a return of the form &Class::field, that is, a
					// qualified name with the address-of operator, whatever the declared return
					// type.
					IASTExpression operand = ((IASTUnaryExpression)returnValue).getOperand();
					if(operand instanceof IASTIdExpression ){
						IASTName name = ((IASTIdExpression)operand).getName();
						if(name instanceof ICPPASTQualifiedName){
							// Other unary operators on a qualified name, such as * or -, are not
							// counted as exposing the field.
							if(((IASTUnaryExpression) returnValue).getOperator()
									== IASTUnaryExpression.op_amper){
								if(privateFields.contains(((ICPPASTQualifiedName) name).resolveBinding()))
									resource.generateResultsForASTNode(this, history.getHistoryId(), currentfunc);
							}
						}
					}
				}
				
				//check if the function returns a reference
				if(functionReturnsReference(currentfunc)){
					
					// Any unary operator is accepted here, so return *p and return &x both reach
					// the lookup when the function returns a pointer or reference.
					if(returnValue instanceof IASTUnaryExpression){
						IASTExpression operand = ((IASTUnaryExpression)returnValue).getOperand();
						if(operand instanceof IASTIdExpression ){
							IASTName name = ((IASTIdExpression)operand).getName();
							IASTDeclarator vDec = RulesHelper.getDeclaratorOfVariable(resource,name,true);
							
							// A declarator found by the lookup is taken to mean a variable local
							// to the function, so only names with no declarator there are compared
							// with the fields.
							if (vDec == null) {
								if (privateFields
										.contains(name.resolveBinding())) {
									resource
											.generateResultsForASTNode(
													this, history
															.getHistoryId(),
													currentfunc);
								}
							}
							
						
						}
					}else if(returnValue instanceof IASTIdExpression){
						// This covers a plain return of the field, as in return m_data, from a
						// function declared with * or &.
						if(privateFields.contains(((IASTIdExpression)returnValue).getName().resolveBinding())){
							resource.generateResultsForASTNode(this, history.getHistoryId(), currentfunc);
						}
					}//check if the operand is field reference
					else if(returnValue instanceof IASTFieldReference){
						// Only the owner of the field reference is compared, so return m_obj.x is
						// reported when m_obj is one of the protected fields.
						IASTExpression fieldOwner = ((IASTFieldReference)returnValue).getFieldOwner();
						if(fieldOwner instanceof IASTIdExpression){
							if(privateFields.contains(((IASTIdExpression)fieldOwner).getName().resolveBinding())){
								resource.generateResultsForASTNode(this, history.getHistoryId(), currentfunc);
							}
						}
					}
					
										
					
				}									
			}
		}
	}
	
	/**
	 * @param definition
	 * @return true if function definition has pointers(reference) as its return value
	 */
	private boolean functionReturnsReference(IASTFunctionDefinition definition){
		
		// Any pointer operator on the declarator counts, so both T* and T& return types return
		// true.
		if(definition.getDeclarator().getPointerOperators().length > 0){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * This function returns a list of all the functions that return a value.
	 * 
	 * @param resource The C++ code review resource which is being inspected
	 * @param classNameBinding The binding on the name of the class to find all the functions
	 * @param members the class' list of members(functions & fields)
	 * @param visibility such as Public, Protected, Private
	 * @return list of functions having return type
	 */
	private List<IASTNode> getClassFunctionsWithReturn(CodeReviewResource resource,
											IBinding classNameBinding,
											IASTDeclaration[] members,
											int visibility){
		//list of declarations
		List<IASTNode> functions = new ArrayList<IASTNode>(5);
		//get the members list with the given visibility
		List visibleMembers = 
			ClassMembersHelper.getMembersListWithVisibility(members,visibility, false);
		//iterate through the list and collect functions
		Iterator it = visibleMembers.iterator();
		
		// The member list is untyped, so each item is cast to IASTDeclaration.
		while(it.hasNext()){
			IASTDeclaration dec = (IASTDeclaration)it.next();
			//if a simple declaration
			if( dec instanceof IASTSimpleDeclaration){
				
				IASTDeclarator[] declarators = 
					(((IASTSimpleDeclaration)dec).getDeclarators());
				
				//if only one declarator exists check if it is a function Declarator
				if(declarators.length == 1){
					// A declaration with more than one declarator is skipped even if one of them
					// is a function.
					if(declarators[0] instanceof IASTFunctionDeclarator)
					{
						// For a declaration in the class, the body is looked up by the class
						// binding; when no definition is found, the function is left out because
						// it has no return statements to check.
						IASTFunctionDefinition fDef = RulesHelper.getDefinitionOfFucntionDeclared(resource,
																	classNameBinding,
																	(IASTSimpleDeclaration)dec);
						//only if the function is non-const add it to the list
						if((fDef!=null) 
								&& !fDef.getDeclSpecifier().isConst()){
							// Only functions whose declaration specifier is not const are kept, so
							// a function returning const data is never reported.
							functions.add(fDef);
						}												
					}
				}
			}//if it is a function definition
			else if (dec instanceof IASTFunctionDefinition){
				// Functions defined inside the class body are checked with the same const rule.
				if(!((IASTFunctionDefinition)dec).getDeclSpecifier().isConst()){
					functions.add((IASTFunctionDefinition)dec);
				}
			}
		}
		
		//filter out the functions that return void
		ASTHelper.satisfy(functions,returnVoidFilter);
		// Functions with a void return type are dropped, since they return nothing that could
		// expose a field.
		return functions;				
	}
	
	
	/**
	 * This function returns a list of declarator's names in a class
	 * @param members the class' list of members 
	 * @param visibility such as Public, Protected, Private
	 * @return a list of Binding of member variables
	 */
	private List<IBinding> getClassMemberNames(IASTDeclaration[] members, int visibility){
		//list of declarators
		List<IBinding> sectionMembers = new ArrayList<IBinding>(5);
		//members of the input visibility
		List visibleMembers = ClassMembersHelper.getMembersListWithVisibility(
							members, visibility, false);
		Iterator it = visibleMembers.iterator();
		
		
		//iterate through the members list
		while(it.hasNext()){
			// This binding is reset for each member and is set only for function definitions,
			// while declarators add their bindings straight away.
			IBinding binding=null;
			IASTDeclaration dec = (IASTDeclaration)it.next();
			//if it is a declaration, get the binding from each declarator
			if( dec instanceof IASTSimpleDeclaration){
				
				IASTDeclarator[] declarators = 
					(((IASTSimpleDeclaration)dec).getDeclarators());
				for(int jCtr=0;jCtr<declarators.length;jCtr++){
					// Functions that are only declared are collected here too, because every
					// declarator of a simple declaration is added.
					IBinding declaratorBinding = declarators[jCtr].getName().resolveBinding();
					if (declaratorBinding!=null){
						// Bindings that could not be resolved are skipped, so a field whose name
						// cannot be resolved is never reported.
						sectionMembers.add(declaratorBinding);
					}
				}
			}
			//if a function definition, then get the binding of the name from the declarator
			else if(dec instanceof IASTFunctionDefinition){
				binding = ((IASTFunctionDefinition)dec).getDeclarator().getName().resolveBinding();
			}
			
			if (binding!=null){
				sectionMembers.add(binding);
			}
		}
		// The result may hold bindings of both functions and fields, in the order the members
		// appear.
		return sectionMembers;				
	}
	
	
}
