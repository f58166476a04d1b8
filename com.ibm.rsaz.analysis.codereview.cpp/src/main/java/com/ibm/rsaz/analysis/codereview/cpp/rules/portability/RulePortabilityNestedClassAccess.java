/*
 * Flags nested classes that use the private members of the class that encloses them. For each
 * class declared in a C++ resource, analyze gathers the bindings of the class's private members.
 * It then passes them to checkNestedClasses, which walks the class composites found inside the
 * class, skipping the class itself and any class named as a friend. For each remaining nested
 * class, it asks nestedClassUsesParentClassPrivateVariable whether the nested body refers to one
 * of those bindings or declares something of a private member type. Each nested class that does is
 * reported on its name.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules.portability;

import com.ibm.icu.text.Collator;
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
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTElaboratedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFieldReference;
import org.eclipse.cdt.core.dom.ast.IASTFunctionDefinition;
import org.eclipse.cdt.core.dom.ast.IASTIdExpression;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNamedTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTElaboratedTypeSpecifier;

public class RulePortabilityNestedClassAccess extends AbstractAnalysisRule 
{

	private static ASTNodeTypeRuleFilter compositeTypeFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTCompositeTypeSpecifier, true);
	private static ASTNodeTypeRuleFilter simpleDecFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	private static ASTNodeTypeRuleFilter idExpFilter = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTIdExpression, true);
	/**
	 * Passed as one array to ASTHelper.satisfy; the casts in analyze rely on the surviving nodes
	 * being simple declarations whose specifier is a C++ class composite.
	 */
	private static IRuleFilter[] classFilter = { new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true), new ClassRuleFilter(true)};

	@Override
	public void analyze(AnalysisHistory analysisHistory)
	{
		CodeReviewResource providedCodeResource = (CodeReviewResource) getProvider().getProperty(analysisHistory.getHistoryId(), "codereview.cpp.resource");
		// Any other resource type yields no results at all.
		if (providedCodeResource.getResourceType() == CodeReviewResource.CPP_RESOURCE) 
		{
			// find all classes in the translation unit
			IASTTranslationUnit resourceAccessTranslationUnit = providedCodeResource.getResourceCompUnit();
			
			// get all simple declarations, then keep only the class declarations
			List<IASTNode> classList = providedCodeResource.getTypedNodeList(resourceAccessTranslationUnit, CodeReviewVisitor.TYPE_IASTDeclaration);
			
			// The return value is ignored, so the loop below relies on satisfy pruning classList
			// in place.
			ASTHelper.satisfy(classList, classFilter);
			// Reassigned for every class, so each nested-class check compares against its own
			// enclosing class's private members only.
			List<IBinding> fields;
			Iterator<IASTNode> it = classList.iterator();
			while(it.hasNext())
			{
				IASTSimpleDeclaration sDec = (IASTSimpleDeclaration)it.next();				
				ICPPASTCompositeTypeSpecifier parentClassSpec = (ICPPASTCompositeTypeSpecifier)sDec.getDeclSpecifier();
				//get pvt fields in parent class
				fields = getClassMemberNamesAndTypes(parentClassSpec.getMembers(), CPPASTVisibility.v_private);
				//For each class find what nested classes there are.
				checkNestedClasses(analysisHistory, providedCodeResource, parentClassSpec, fields);
			}						
		}
	}
	
	/**
	 * Collects the parent's friends first, then the composite specifiers under the parent, a list
	 * that can hold the parent itself; the raw-signature comparison below drops that entry.
	 */
	private void checkNestedClasses(AnalysisHistory analysisHistory, CodeReviewResource resource, ICPPASTCompositeTypeSpecifier parentClass, List<IBinding> parentFields)
	{			
		List<IBinding> friendClassList = getFriendsInClass(parentClass);
		List<IASTNode> classList = resource.getTypedNodeList(parentClass, CodeReviewVisitor.TYPE_IASTDeclSpecifier);
		ASTHelper.satisfy(classList, compositeTypeFilter);
		
		Iterator<IASTNode> it = classList.iterator();
		while(it.hasNext())
		{
		  Object object = it.next();
		  // Guards the cast; nodes of any other kind are ignored.
		  if(object instanceof ICPPASTCompositeTypeSpecifier)
		  {
			  ICPPASTCompositeTypeSpecifier spec = (ICPPASTCompositeTypeSpecifier)object;
			  IBinding binding = spec.getName().resolveBinding();
			  // Only process classes that aren't the parent class itself
			  if(!Collator.getInstance().equals(spec.getRawSignature(), parentClass.getRawSignature()))
			  {
				  //check if this is a friend class.  Only interested in nested classes.
				  if(binding != null && !friendClassList.contains(binding))
				  {
					  // One hit is enough, so a nested class is reported once on its name however
					  // many private members it uses.
					  if(nestedClassUsesParentClassPrivateVariable(resource, parentFields, spec))				  				  
							resource.generateResultsForASTNode(this, analysisHistory.getHistoryId(), spec.getName());					 
				  }
			  }			  
		  }//only interested in 'Composite type specifier'
		}
	}
	
	/**
	 * Returns the bindings of classes the parent declares as friends with an elaborated specifier,
	 * e.g. friend class Helper;. An unresolved name adds null, which never matches because callers
	 * test contains only with non-null bindings.
	 */
	private List<IBinding> getFriendsInClass(ICPPASTCompositeTypeSpecifier parentClass)
	{
		IBinding binding;
		List<IBinding> friendList = new ArrayList<IBinding>(5);
		
		IASTDeclaration[] members = parentClass.getMembers();
		
		for(int iCtr = 0; iCtr < members.length; iCtr++)
		{
			if(members[iCtr] instanceof IASTSimpleDeclaration)
			{
				IASTDeclSpecifier spec = ((IASTSimpleDeclaration)members[iCtr]).getDeclSpecifier();
				// Friend functions are declared through a function declarator with a simple
				// specifier, not an elaborated one, so they never enter this list.
				if(spec instanceof ICPPASTElaboratedTypeSpecifier && ((ICPPASTElaboratedTypeSpecifier)spec).isFriend())
				{
					 binding = ((ICPPASTElaboratedTypeSpecifier) spec).getName().resolveBinding();
					 friendList.add(binding);	
				}
			}
		}		
		return friendList;
	}
		
	//check if any declaration or ID expression in a nested class matches a field in the parent class.
	private boolean nestedClassUsesParentClassPrivateVariable(CodeReviewResource resource, List<IBinding> parentFields, ICPPASTCompositeTypeSpecifier spec)
	{
		// First pass: every identifier expression anywhere inside the nested class.
		List<IASTNode> varList = resource.getTypedNodeList(spec, CodeReviewVisitor.TYPE_IASTExpression);
		ASTHelper.satisfy(varList, idExpFilter);
	
		Iterator<IASTNode> it = varList.iterator();
		while(it.hasNext())
		{
			IASTIdExpression exp = (IASTIdExpression)it.next();
			IASTName name = exp.getName();
			IASTNode parent = exp.getParent();
			// For p.count the identifier expression is p and its parent is the field reference, so
			// the accessed member count is checked rather than the object p.
			if(parent instanceof IASTFieldReference)
				name = ((IASTFieldReference)parent).getFieldName();
			IBinding binding = name.resolveBinding();
			// A match against a private binding is not enough on its own;
			// RulesHelper.variableIsGlobal must also accept the name before the method answers
			// true.
			if(binding != null && parentFields.contains(binding))
				if(RulesHelper.variableIsGlobal(resource, name))
					return true;
		}				
		
		// Second pass: a private nested type declared in the parent as class Node {}; is recorded
		// by its type binding, so a declaration Node n; here resolves to that binding and counts
		// as a use.
		varList = resource.getTypedNodeList(spec, CodeReviewVisitor.TYPE_IASTDeclaration);
		ASTHelper.satisfy(varList, simpleDecFilter);
		
		it = varList.iterator();
		while(it.hasNext())
		{
			IASTDeclSpecifier declSpecifier = ((IASTSimpleDeclaration)it.next()).getDeclSpecifier();
			if (declSpecifier instanceof IASTNamedTypeSpecifier)
			{
				IBinding typeBinding = ((IASTNamedTypeSpecifier)declSpecifier).getName().resolveBinding();
				if(typeBinding != null && parentFields.contains(typeBinding))
				{
					return true;
				}				
			}
		}
		// No private member was reached by name or by declared type.
		return false;
	}

	
	/**
	 * Builds the bindings declared at the given visibility: declarator names for variables and
	 * typedefs, the type name for a declaration with no declarator, and the declarator name for
	 * function definitions written in the class body.
	 */
	private List<IBinding> getClassMemberNamesAndTypes(IASTDeclaration[] members, int visibility)
	{
		List<IBinding> sectionMembers = new ArrayList<IBinding>(5);		
		//get all fields with visibility from the class
		List<IASTNode> visibleMembers = ClassMembersHelper.getMembersListWithVisibility(members, visibility, false);
		IASTDeclarator[] declarators;
		
		Iterator<IASTNode> it = visibleMembers.iterator();
		while(it.hasNext()){
			IASTDeclaration dec = (IASTDeclaration)it.next();
			if(dec instanceof IASTSimpleDeclaration)
			{
				declarators = ((IASTSimpleDeclaration)dec).getDeclarators();
				
				//handle case where there is a declspecifier, but no declarator.
				if(declarators.length == 0)
				{
					IASTDeclSpecifier declSpecifier = ((IASTSimpleDeclaration)dec).getDeclSpecifier();
					// Stays null for any other kind of specifier, and that null is still added;
					// lookups only test non-null bindings, so it never matches.
					IBinding typeName = null;
					
					if (declSpecifier instanceof IASTNamedTypeSpecifier)
						typeName = ((IASTNamedTypeSpecifier)declSpecifier).getName().resolveBinding();
					// Not chained to the test above with else, but a named specifier is neither
					// elaborated nor composite, so its binding is kept.
					if (declSpecifier instanceof IASTElaboratedTypeSpecifier)
						typeName = ((IASTElaboratedTypeSpecifier)declSpecifier).getName().resolveBinding();
					else if (declSpecifier instanceof IASTCompositeTypeSpecifier)
						typeName = ((IASTCompositeTypeSpecifier)declSpecifier).getName().resolveBinding();
					sectionMembers.add(typeName);
				}
				
				// Runs zero times after the no-declarator branch; for int a, b; it adds two
				// bindings.
				for(int jCtr = 0; jCtr < declarators.length; jCtr++)
				{
					sectionMembers.add(declarators[jCtr].getName().resolveBinding());					
				}				
			}
			else if(dec instanceof IASTFunctionDefinition)
			{
				sectionMembers.add(((IASTFunctionDefinition)dec).getDeclarator().getName().resolveBinding());
			}  	  			
		} 
		// Declarations of other kinds, such as template declarations, fall through both branches
		// and add nothing.
		return sectionMembers;
	}
}
