package com.ibm.rsaz.analysis.codereview.java.rules.internal.threads;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTModifier;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Make sure for any method implementing Runnable interface that it is always using synchronize while updating the instance variables.
 * Make sure the shared object that is being modifed is using the same object for synch block.
 * 
 * 
 */
@SuppressWarnings({ "boxing", "unchecked" })
public class RuleAlwaysUseSynchronizeForRunImplementingMethods extends AbstractCodeReviewRule {
	
	private final static String RUNNABLE = "java.lang.Runnable"; //$NON-NLS-1$
	private final static String RUN = "run"; //$NON-NLS-1$
	private final static String RETURN_TYPE = "void"; //$NON-NLS-1$

	
	private static final IRuleFilter filter_interface = new ImplementedInterfaceRuleFilter(RUNNABLE, true);
    private static final IRuleFilter filter_method[] = { 
	    new ModifierRuleFilter(ASTModifier.TYPE_SYNCHRONIZED, false),
	    new ParameterCountRuleFilter(0, true),  		
	    new ReturnTypeRuleFilter(RETURN_TYPE, true),
    };
	
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
        // the id to use on the problems
        String history_id = history.getHistoryId(); 
       		
		// find all types whcih implment runnable
        List<ASTNode> listOfTypeDeclaration = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        ASTHelper.satisfy(listOfTypeDeclaration, filter_interface);
        if (listOfTypeDeclaration.size() > 0) {
        	// Maps each Runnable type to the field names visible to it. checkMethod relies on a
        	// null lookup to skip methods of any other type.
        	Map<TypeDeclaration, Set<String>>  filedsMap = new HashMap (listOfTypeDeclaration.size());
        	for (Iterator iterator = listOfTypeDeclaration.iterator(); iterator.hasNext();) {
				TypeDeclaration typeDecl = (TypeDeclaration) iterator.next();
				
				Set<String> fieldsIdentifiers = getFields(typeDecl);
				
				filedsMap.put(typeDecl, fieldsIdentifiers);
			}
	       	
			// Get all methods from the compilation unit
        	List<ASTNode> list_method = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
        	// The modifier filter is negated: methods matching code 18 are removed before
        	// checking.
        	ASTHelper.satisfy(list_method, filter_method);
        	for (Iterator it_method = list_method.iterator(); it_method.hasNext();) {
        		MethodDeclaration md = (MethodDeclaration) it_method.next();
        		checkMethod(resource, history_id, md, filedsMap);
				
			}

        	
        }
		
	}

	/**
	 * @param resource
	 * @param history_id
	 * @param md
	 * @param filedsMap
	 */
	private void checkMethod(CodeReviewResource resource, String history_id, MethodDeclaration md, Map<TypeDeclaration, Set<String>> filedsMap) {
		boolean generatedResult;

		generatedResult = false;
		// The nearest enclosing TypeDeclaration is the owner. A method inside an anonymous class,
		// which is not a TypeDeclaration, resolves to the outer type.
		TypeDeclaration typeDecleration = getParentType(md);
		Set<String> fieldsIdentifiers = filedsMap.get(typeDecleration);
		// methods of types that do not implement Runnable have no entry
		if (fieldsIdentifiers == null) {
			return;
		}
		SimpleName name = md.getName();
		String method_name = name.getFullyQualifiedName();
		// Only methods named exactly run are inspected. Other methods that pass the filters are
		// ignored.
		if (RUN.equals(method_name)) {

			// find the set of simple names in this set of methods
			List<ASTNode> simpleNames =	resource.getTypedNodeList(md, ASTNode.SIMPLE_NAME);
			//if it does the modify any field
			for (Iterator simpleNameIterator = simpleNames.iterator(); simpleNameIterator
					.hasNext() && ! generatedResult;) {
				ASTNode simpleName = (SimpleName) simpleNameIterator.next();
				String id = ((SimpleName) simpleName).getIdentifier();			

				generatedResult = checkSimpleName(resource, history_id, md, fieldsIdentifiers,
						name, simpleName, id);
			}

		}
	}

	/**
	 * @param resource
	 * @param history_id
	 * @param md
	 * @param fieldsIdentifiers
	 * @param name
	 * @param simpleName
	 * @param id
	 * @return
	 */
	private boolean checkSimpleName(CodeReviewResource resource, String history_id, MethodDeclaration md,
			Set<String> fieldsIdentifiers, SimpleName name, ASTNode simpleName, String id) {
		boolean generatedResult = false;
		// Matching is by identifier only. A local variable or parameter that shares a field's name
		// also counts as a field use.
		if (fieldsIdentifiers.contains(id)) {
			// #TODO - We need to handle to handle a variable like Object[] v = []; in
			// in the run method the we are changing the whole array.
			// if it does the modify any field then
			// make sure it is protected
			ASTNode synch = findSyncBlock(simpleName, md);					
			if (synch != null ) {
				SynchronizedStatement syncStatment = (SynchronizedStatement)synch;
				// The third argument false is passed to getTypedNodeList when collecting names
				// under the synchronized statement.
				List<ASTNode> listOfTypeDeclaration = resource.getTypedNodeList(syncStatment, ASTNode.SIMPLE_NAME, false);
				// check to make sure the identifier is used in the synch statement
				boolean foundMatch = handleSynchUseCase(id,
						listOfTypeDeclaration);
				if ( ! foundMatch ) {
					resource.generateResultsForASTNode(this, history_id, name);
					generatedResult = true;
				}
				// else it is ok
			}		
			else {
				// A field use with no enclosing synchronized statement inside this method is
				// reported.
				resource.generateResultsForASTNode(this, history_id, name);
				generatedResult = true;
			}

		}
		return generatedResult;
	}

	/**
	 * @param id
	 * @param listOfTypeDeclaration
	 * @return
	 */
	private boolean handleSynchUseCase(String id, List listOfTypeDeclaration) {
		boolean foundMatch=false;
		for (Iterator iterator = listOfTypeDeclaration.iterator(); iterator.hasNext() && !foundMatch;) {
			SimpleName synchSimpleName = (SimpleName) iterator.next();
			if (id.equals(synchSimpleName.getIdentifier())) {
				foundMatch=true;
			}  
		}
		
		return foundMatch;
	}

	/**
	 * @param simpleName
	 * @param md 
	 * @return
	 */
	private ASTNode findSyncBlock(ASTNode simpleName, MethodDeclaration md) {
		// Walks up the tree until it reaches a synchronized statement, the method itself, or the
		// root. Reaching the method counts as not found, so it returns null.
		ASTNode parent = simpleName.getParent(); 
		// need to handle the cae where it is used in a new
		// instance creation expression
		while(parent != null && 
				parent != md && 
				parent.getNodeType() != ASTNode.SYNCHRONIZED_STATEMENT) {
			parent = parent.getParent();
		}
		if (parent == md) {
			parent = null;
		}
		return parent;
	}

	/**
	 * @param typeDecleration
	 * @return
	 */
	private Set<String> getFields(TypeDeclaration typeDecleration) {
		// Collects every declared fragment name, so int a, b; adds both a and b.
		Set <String>fieldsIdentifiers = new HashSet(0);

		FieldDeclaration[] fields = typeDecleration.getFields();
		for (int fieldsIndex = 0; fieldsIndex < fields.length; fieldsIndex++) {
			FieldDeclaration decleration = fields[fieldsIndex];
			List fragments = decleration.fragments();
			for (Iterator iterator = fragments.iterator(); iterator.hasNext();) {
				VariableDeclarationFragment fragment = (VariableDeclarationFragment) iterator.next();
				fieldsIdentifiers.add(fragment.getName().getIdentifier());
				
			}
		}
		// Names of fields from lexically enclosing types are added recursively, so an inner
		// Runnable's run also checks accesses to outer fields.
		TypeDeclaration parentType = getParentType(typeDecleration);
		if (parentType!= null) {
			fieldsIdentifiers.addAll(getFields(parentType));
		}
		
		return fieldsIdentifiers;
		
	}

	// The search starts at the node's parent, so passing a TypeDeclaration yields its enclosing
	// type, or null at top level.
	private TypeDeclaration getParentType(ASTNode typeDecleration) {
		ASTNode parent = typeDecleration.getParent(); 
		while (parent != null && parent.getNodeType() != ASTNode.TYPE_DECLARATION) {
			parent = parent.getParent();
		}
		
		return (TypeDeclaration) parent;
	}

}
