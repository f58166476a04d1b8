package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.declaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * Rule to find in-text constants that need to be declared as constants.
 * <p>
 * 
 * <strong>Example</strong>
 * 
 * <pre>
 * public class constant {
 * 	private String var = &quot;myVariable&quot;;
 * 
 * 	public boolean setName(String name) {
 * 		if (!name.equals(var)) { // problem
 * 			var = <b>&quot;myVariable&quot;</b>;
 * 			return true;
 * 		} else
 * 			return false;
 * 	}
 * }
 * </pre>
 * 
 * <strong>Should be </strong>
 * 
 * <pre>
 * public class constant {
 * 	// good practice to put the name of the constant before its value
 * 	private static final String MYVARIABLE = &quot;myVariable&quot;;
 * 	private String var = MYVARIABLE;
 * 
 * 	public boolean setName(String name) {
 * 		if (!name.equals(var)) {
 * 			var = MYVARIABLE;
 * 			return true;
 * 		} else
 * 			return false;
 * 	}
 * }
 * </pre>
 */
public class RuleDeclarationDeclareConstants extends AbstractCodeReviewRule{
		
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		
		// Every string literal in the unit is a candidate until its ancestors show it is inside a
		// final declaration or an annotation.
		List<ASTNode> nodes = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.STRING_LITERAL);
				
		for (Iterator<ASTNode> iter = nodes.iterator(); iter.hasNext();) {
			StringLiteral sl = (StringLiteral)iter.next();
			//Climb the parents until we get to the Type Declaration
			ASTNode parent = sl.getParent();
			if (parent == null){
				continue;
			}
			int type = parent.getNodeType();
			boolean hasConst=false;
			boolean isAnn=false;			
			
			VariableDeclarationStatement para=null;
			VariableDeclarationExpression paraExp=null;
			FieldDeclaration para2=null;
			
			// Walks up until the enclosing type declaration, the root, or the first non-final
			// declaration; literals in anonymous or nested bodies stop at the nearest type
			// declaration.
			while( parent!= null && type!=ASTNode.TYPE_DECLARATION && !hasConst){
				// Annotation values are never flagged, whatever declaration encloses them.
				if (isAnnotation(type)){
					isAnn=true;
					break;
				}
				if (type==ASTNode.VARIABLE_DECLARATION_STATEMENT){
					para=(VariableDeclarationStatement)parent;
					if (para!=null && !Modifier.isFinal(para.getModifiers())){
						hasConst=true;
					}
				} else if (type==ASTNode.VARIABLE_DECLARATION_EXPRESSION){
					paraExp=(VariableDeclarationExpression)parent;
					if (paraExp!=null && !Modifier.isFinal(paraExp.getModifiers())){
						hasConst=true;
					}
				} else if (type==ASTNode.FIELD_DECLARATION){
					para2=(FieldDeclaration)parent;
					if (para2!=null && !Modifier.isFinal(para2.getModifiers())){
						hasConst=true;
					}
				}
				// A null parent leaves type unchanged but the loop condition then ends the walk.
				parent = parent.getParent();
				if (parent!=null){
					type = parent.getNodeType();
				}
			}
			// Not flagged only when a final declaration encloses the literal or it sits in an
			// annotation; a literal in a plain method call, with no declaration around it, is
			// flagged.
			if (!((!hasConst && (para!=null || paraExp!=null || para2!=null)) || isAnn )){ 
				resource.generateResultsForASTNode(this, history.getHistoryId(), sl);
			}
			//final or annotations are fine
		}
	}
	
	/**
	 * Tells whether the node type is a normal or single member annotation.
	 */
	private static boolean isAnnotation(int type){
		// Marker annotations take no value, so only these two kinds can hold a literal.
		if (type==ASTNode.SINGLE_MEMBER_ANNOTATION || type==ASTNode.NORMAL_ANNOTATION){
			return true;
		}
		return false;
	}

}
