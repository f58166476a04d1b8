package com.ibm.rsaz.analysis.codereview.java.rules.base.templates;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ArgumentTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.TypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Template rule: avoid declaring or accessing the class CLASS.
 */
public class TemplateAvoidClass extends AbstractCodeReviewRule
{
	// Parameter variable names
	private static final String CLASS = "CLASS";

	@Override
	public void analyze(AnalysisHistory history, CodeReviewResource resource)
	{
		// Check if parameters have been set
		if (getParameter(CLASS) == null)
		{
			// Without a CLASS parameter nothing is reported. This differs from the sibling
			// templates, which assume the parameter exists.
			return;
		}

		// Get the rule parameter values
		String className = getParameter(CLASS).getValue();

		// CHECK METHOD DECLARATIONS FOR CLASSNAME RETURN TYPES
		List<ASTNode> mds = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		// satisfy is used here for its side effect of narrowing mds in place. The loop below
		// assumes that only matching declarations remain.
		ASTHelper.satisfy(mds, new ReturnTypeRuleFilter(className, true));
		// Generate the results with the return types of the method declaration as nodes
		List<ASTNode> mdReturnTypes = new ArrayList<ASTNode>(mds.size());
		Iterator<ASTNode> methodIt = mds.iterator();
		while(methodIt.hasNext()) {
			MethodDeclaration md = (MethodDeclaration)methodIt.next();
			// getReturnType2 gives null for constructors. Any constructor left after filtering
			// would add a null entry.
			mdReturnTypes.add(md.getReturnType2());
		}
		// A single method can be reported more than once, for example once for its return type and
		// again for its parameters or its body.
		resource.generateResultsForASTNodes(this, history.getHistoryId(), mdReturnTypes);
		
		// CHECK FOR SPECIFIC MEMBER METHODS
		DeclaringClassRuleFilter declaringClassFilter = new DeclaringClassRuleFilter(className, true);

		// Member Method Invocations with specified declaring class name
		List<ASTNode> mis = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		// The same declaring-class filter is reused for four node kinds, so they all share one
		// match rule for the class name.
		ASTHelper.satisfy(mis, declaringClassFilter);
		Iterator<ASTNode> invocationIt = mis.iterator();
		while(invocationIt.hasNext()) {
			MethodInvocation mi = (MethodInvocation)invocationIt.next();
			// Only the method name is highlighted, not the receiver or the arguments.
			resource.generateResultsForASTNode(this, history.getHistoryId(), mi.getName());
		}

		// Super Method Invocations with specified declaring class name
		List<ASTNode> smis = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SUPER_METHOD_INVOCATION);
		ASTHelper.satisfy(smis, declaringClassFilter);
		Iterator<ASTNode> superInvocationIt = smis.iterator();
		while(superInvocationIt.hasNext()) {
			SuperMethodInvocation smi = (SuperMethodInvocation)superInvocationIt.next();
			resource.generateResultsForASTNode(this, history.getHistoryId(), smi.getName());
		}

		// Class Instance Creations with specified declaring class name
		List<ASTNode> cics = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CLASS_INSTANCE_CREATION);
		// The whole creation expression is reported, including the arguments.
		ASTHelper.satisfy(cics, declaringClassFilter);
		// Generate the results with the instance creation as the node
		resource.generateResultsForASTNodes(this, history.getHistoryId(), cics);
		
		// Super constructor invocations with specified declaring class name
		List<ASTNode> scis = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SUPER_CONSTRUCTOR_INVOCATION);
		ASTHelper.satisfy(scis, declaringClassFilter);
		// Generate the results with the constructor invocation as the node
		resource.generateResultsForASTNodes(this, history.getHistoryId(), scis);

		// CHECK FOR ARGUMENT TYPES IN METHOD INVOCATIONS
		List<IRuleFilter> argumentFilters = new ArrayList<IRuleFilter>(1);
		// Argument at index 0 of the class type
		argumentFilters.add(new ArgumentTypeRuleFilter(className, 0, true));
		// Method Invocations whose first argument matches the specified class
		List<ASTNode> argumentInvocations = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		// This list is fetched again instead of reusing mis, because mis was already narrowed by
		// the declaring-class filter. Only argument 0 is checked, so the class type appearing in a
		// later argument is not reported.
		ASTHelper.satisfy(argumentInvocations, argumentFilters);
		Iterator<ASTNode> argInvocationIt = argumentInvocations.iterator();
		while(argInvocationIt.hasNext()) {
			MethodInvocation mi = (MethodInvocation)argInvocationIt.next();
			resource.generateResultsForASTNode(this, history.getHistoryId(), mi.getName());
		}
		

		// CHECK FOR VARIABLES OF DATA TYPE
		TypeRuleFilter vdFilters = new TypeRuleFilter(className, true);
		// SingleVariableDeclarations with specified class data type
		List<ASTNode> svds = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SINGLE_VARIABLE_DECLARATION);
		// SingleVariableDeclarations include method parameters and catch variables. The type node
		// is what gets reported.
		ASTHelper.satisfy(svds, vdFilters);
		Iterator<ASTNode> paramIt = svds.iterator();
		while(paramIt.hasNext()) {
			SingleVariableDeclaration svd = (SingleVariableDeclaration)paramIt.next();
			resource.generateResultsForASTNode(this, history.getHistoryId(), svd.getType());
		}
		// VariableDeclarationFragments with specified class data type
		List<ASTNode> vdfs = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.VARIABLE_DECLARATION_FRAGMENT);
		// A declaration such as "A a, b;" yields one fragment per variable, so each name is
		// reported separately.
		ASTHelper.satisfy(vdfs, vdFilters);
		Iterator<ASTNode> fragmentIt = vdfs.iterator();
		while(fragmentIt.hasNext()) {
			VariableDeclarationFragment vdf = (VariableDeclarationFragment)fragmentIt.next();
			// Generate the result with the variable name
			resource.generateResultsForASTNode(this, history.getHistoryId(), vdf.getName());
		}

		// Simple names referring to fields declared in the specified class
		List<ASTNode> sns = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SIMPLE_NAME);
		// This scans every simple name in the unit and resolves it, so it is the most expensive
		// pass. Names that do not resolve are ignored.
		Iterator<ASTNode> nameIt = sns.iterator();
		while(nameIt.hasNext()) {
			SimpleName sn = (SimpleName)nameIt.next();
			IBinding b = sn.resolveBinding();
			if (b != null) {
				IVariableBinding vb = null;
				if (b.getKind() == IBinding.VARIABLE)
					vb = (IVariableBinding)b;
				// Only fields declared directly in the class match. Inherited access is matched by
				// the declaring class of the field, not by the receiver type.
				if (vb != null && vb.isField() && vb.getDeclaringClass() != null && Collator.getInstance().equals(vb.getDeclaringClass().getQualifiedName(), className))  {
					// Generate the result with the simple name as the node
					resource.generateResultsForASTNode(this, history.getHistoryId(), sn);
				}
			}
		}
	}// end template method
}// end class
