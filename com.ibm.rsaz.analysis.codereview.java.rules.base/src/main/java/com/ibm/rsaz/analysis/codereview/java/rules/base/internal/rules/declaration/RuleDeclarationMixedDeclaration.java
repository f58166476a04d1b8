package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.declaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * Rule: Do not mix arrays and simple variables in the same declaration.
 * <p>
 * <strong>Example</strong>
 * 
 * <pre>
 * class Foo {
 * 
 * 	//problem
 * 	int <b>myArray[],i</b>; 
 * 
 * 	void bar() {
 * 
 * 		//<b>problem</b>
 * 		int <b>myArray[],i</b>;
 * 
 * 		//<b>no problem</b>
 * 		int thisArray[]; int i;
 * 
 * 		//<b>no problem</b>
 * 		int a[];
 * 		int b[];
 * 
 * 		//<b>problem</b>
 * 		int <b>foo,bar[]</b>; 
 * 	}
 * }
 * </pre>
 */
public class RuleDeclarationMixedDeclaration extends AbstractCodeReviewRule {

	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		//get all the variable declaration statements
		List<ASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.VARIABLE_DECLARATION_STATEMENT);
	
		
		for (Iterator<ASTNode> iter = nodes.iterator(); iter.hasNext();) {
			VariableDeclarationStatement vds=(VariableDeclarationStatement)iter.next();
			//get the fragments and find a match
			List<ASTNode> vdaNodes = resource.getTypedNodeList(vds, ASTNode.VARIABLE_DECLARATION_FRAGMENT, false);
			findMatch(resource, history, vdaNodes, vds);						
		}
		
		//get all the field declarations.
		nodes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.FIELD_DECLARATION);
	
		
		for (Iterator<ASTNode> iter = nodes.iterator(); iter.hasNext();) {
			FieldDeclaration fd=(FieldDeclaration)iter.next();	
			//get the fragments and find a match
			List<ASTNode> vdaNodes = resource.getTypedNodeList(fd, ASTNode.VARIABLE_DECLARATION_FRAGMENT, false);
			findMatch(resource, history, vdaNodes, fd);						
		}
	}

	/**
	 * Flags the display node for each fragment whose array-ness differs from the first fragment.
	 * @param resource
	 * @param history
	 * @param vdaNodes 
	 * @param displayNode
	 */
	private void findMatch(CodeReviewResource resource, AnalysisHistory history, List<ASTNode> vdaNodes, ASTNode displayNode) {
		// An empty fragment list reports nothing.
		if (vdaNodes.size()>0){
			VariableDeclarationFragment vda= (VariableDeclarationFragment)vdaNodes.get(0);
			IVariableBinding binding =vda.resolveBinding();			
			// Without a resolved type for the first fragment there is no reference point, so the
			// whole declaration is skipped.
			if (binding== null || binding.getType() == null){
				return;
			}
			// The first fragment sets the reference; "int a[], i" gives true, then i differs.
			boolean isArr = binding.getType().isArray();
			
			for (Iterator<ASTNode> iter2 = vdaNodes.iterator(); iter2.hasNext();) {
				vda= (VariableDeclarationFragment)iter2.next();
				binding =vda.resolveBinding();
				// Unresolved fragments are skipped, not counted as a mismatch.
				if (binding== null){
					continue;
				}
				if (isArr != binding.getType().isArray()){
					// The whole declaration is reported once per differing fragment, so "int a[],
					// b, c" yields two results.
					resource.generateResultsForASTNode(this, history.getHistoryId(), displayNode);
				}
			}
		}
	}
}
