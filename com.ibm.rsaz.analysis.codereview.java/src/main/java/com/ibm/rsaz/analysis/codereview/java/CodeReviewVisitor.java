/*
 * Walks a JDT syntax tree and gathers each visited node whose node-type constant equals one of the
 * requested types, in the order the traversal reaches them. Each visit overload hands its node to
 * visitAny, which does the matching and also decides whether the walk goes deeper: the first node
 * that reaches visitAny always has its children entered, and after that descent follows the
 * searchChildren flag. Callers build the visitor, pass it to a node's accept method, then read the
 * matches from getAstNodeList. Node kinds with no overload here fall back to ASTVisitor's default,
 * so they are never collected but their children are still visited.
 */
package com.ibm.rsaz.analysis.codereview.java;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;
import org.eclipse.jdt.core.dom.WildcardType;

public class CodeReviewVisitor extends ASTVisitor {
	/**
	 * Cleared the first time visitAny runs and never set again, so only the first root a visitor
	 * meets gets the forced descent; a visitor reused on a second tree applies searchChildren to
	 * that tree's root too.
	 */
	private boolean isFirstVisit = true;
	/**
	 * Node-type constants compared with ASTNode.getNodeType; a type listed twice adds each
	 * matching node twice, and an empty array collects nothing.
	 */
	private int[] astNodeTypes;
	/**
	 * Matches are appended and never cleared, so results from several accept calls on one visitor
	 * pile up in this list.
	 */
	private List<ASTNode> astNodeList;
	/**
	 * Returned by visitAny for every node after the first: true walks whole subtrees, false stops
	 * below the root's direct children.
	 */
	private boolean searchChildren;

	public CodeReviewVisitor(int nodeType) {
		// Passing false to ASTVisitor turns off doc-tag visiting, so Javadoc comments and their
		// tags are neither entered nor collected.
		super(false);
		
		astNodeTypes = new int[1];
		astNodeTypes[0] = nodeType;
		
		// The capacity of 10 only sizes the first backing array; the list grows as more matches
		// are added.
		astNodeList = new ArrayList<ASTNode>(10);
		
		// The single-type form searches the whole tree unless told otherwise.
		searchChildren = true;
	}

	public CodeReviewVisitor(int nodeType, boolean searchChildren) {
		super(false);
		
		astNodeTypes = new int[1];
		astNodeTypes[0] = nodeType;
		
		astNodeList = new ArrayList<ASTNode>(10);
		
		this.searchChildren = searchChildren;
	}

	/**
	 * A null array is not rejected here; the first visitAny call then throws NullPointerException
	 * when it reads the length.
	 */
	public CodeReviewVisitor(int[] nodeTypes) {
		super(false);
		
		// The caller's array is held by reference, so changing its entries later changes what is
		// matched.
		astNodeTypes = nodeTypes;
		
		astNodeList = new ArrayList<ASTNode>(10);		
	}

	public CodeReviewVisitor(int[] nodeTypes, boolean searchChildren) {
		super(false);
		
		astNodeTypes = nodeTypes;
		
		astNodeList = new ArrayList<ASTNode>(10);
		
		this.searchChildren = searchChildren;
	}

    public CodeReviewVisitor(int nodeType, boolean searchChildren, boolean searchJavaDoc) {
        // searchJavaDoc goes to ASTVisitor's doc-tag switch; when true, visit(Javadoc) lets
        // Javadoc nodes and their TagElement children be matched.
        super(searchJavaDoc);
        
        astNodeTypes = new int[1];
        astNodeTypes[0] = nodeType;
        
        astNodeList = new ArrayList<ASTNode>(10);
        
        this.searchChildren = searchChildren;
    }

    public CodeReviewVisitor(int[] nodeTypes, boolean searchChildren,
			boolean searchJavaDoc) {
		super(searchJavaDoc);
		
		astNodeTypes = nodeTypes;
		
		astNodeList = new ArrayList<ASTNode>(10);
		
		this.searchChildren = searchChildren;
	}

	/**
	 * Returns the internal list itself, so callers see matches added by later traversals and can
	 * alter what the visitor holds.
	 */
	public List<ASTNode> getAstNodeList() {
		return astNodeList;
	}

	public boolean visit(AnonymousClassDeclaration node) {
		// Each overload returns visitAny's answer unchanged, so matching and descent rules live in
		// that one method.
		return visitAny(node);
	}
	public boolean visit(ArrayAccess node) {
		return visitAny(node);
	}
	public boolean visit(ArrayCreation node) {
		return visitAny(node);
	}
	public boolean visit(ArrayInitializer node) {
		return visitAny(node);
	}
	public boolean visit(ArrayType node) {
		return visitAny(node);
	}
	public boolean visit(AssertStatement node) {
		return visitAny(node);
	}
	public boolean visit(Assignment node) {
		return visitAny(node);
	}
	public boolean visit(Block node) {
		return visitAny(node);
	}
	public boolean visit(BooleanLiteral node) {
		return visitAny(node);
	}
	public boolean visit(BreakStatement node) {
		return visitAny(node);
	}
	public boolean visit(CastExpression node) {
		return visitAny(node);
	}
	public boolean visit(CatchClause node) {
		return visitAny(node);
	}
	public boolean visit(CharacterLiteral node) {
		return visitAny(node);
	}
	public boolean visit(ClassInstanceCreation node) {
		return visitAny(node);
	}
	public boolean visit(ConditionalExpression node) {
		return visitAny(node);
	}
	public boolean visit(ConstructorInvocation node) {
		return visitAny(node);
	}
	public boolean visit(ContinueStatement node) {
		return visitAny(node);
	}
	public boolean visit(DoStatement node) {
		return visitAny(node);
	}
	public boolean visit(EmptyStatement node) {
		return visitAny(node);
	}
	public boolean visit(EnhancedForStatement node) {
		return visitAny(node);
	}
	public boolean visit(ExpressionStatement node) {
		return visitAny(node);
	}
	public boolean visit(FieldAccess node) {
		return visitAny(node);
	}
	public boolean visit(FieldDeclaration node) {
		return visitAny(node);
	}
	public boolean visit(ForStatement node) {
		return visitAny(node);
	}
	public boolean visit(IfStatement node) {
		return visitAny(node);
	}
	public boolean visit(ImportDeclaration node) {
		return visitAny(node);
	}
	public boolean visit(InfixExpression node) {
		return visitAny(node);
	}
	public boolean visit(Initializer node) {
		return visitAny(node);
	}
	public boolean visit(InstanceofExpression node) {
		return visitAny(node);
	}
	public boolean visit(Javadoc node) {
		// ASTVisitor.visit(Javadoc) returns the doc-tag switch from the constructor; when that is
		// false the && short-circuits, so the Javadoc is neither collected nor entered and
		// isFirstVisit is left as it was.
		return super.visit(node) && visitAny(node);
	}
	public boolean visit(LabeledStatement node) {
		return visitAny(node);
	}
	public boolean visit(MarkerAnnotation node) {
		return visitAny(node);
	}
	public boolean visit(MethodDeclaration node) {
		return visitAny(node);
	}
	public boolean visit(MethodInvocation node) {
		return visitAny(node);
	}
	public boolean visit(Name node) {
		return visitAny(node);
	}
	public boolean visit(NormalAnnotation node) {
		return visitAny(node);
	}
	public boolean visit(NullLiteral node) {
		return visitAny(node);
	}
	public boolean visit(NumberLiteral node) {
		return visitAny(node);
	}
	public boolean visit(ParameterizedType node) {
		return visitAny(node);
	}
	public boolean visit(PackageDeclaration node) {
		return visitAny(node);
	}
	public boolean visit(ParenthesizedExpression node) {
		return visitAny(node);
	}
	public boolean visit(PostfixExpression node) {
		return visitAny(node);
	}
	public boolean visit(PrefixExpression node) {
		return visitAny(node);
	}
	public boolean visit(PrimitiveType node) {
		return visitAny(node);
	}
	public boolean visit(QualifiedName node) {
		return visitAny(node);
	}
	public boolean visit(QualifiedType node) {
		return visitAny(node);
	}
	public boolean visit(ReturnStatement node) {
		return visitAny(node);
	}
	public boolean visit(SimpleName node) {
		return visitAny(node);
	}
	public boolean visit(SimpleType node) {
		return visitAny(node);
	}
	public boolean visit(SingleMemberAnnotation node) {
		return visitAny(node);
	}
	public boolean visit(SingleVariableDeclaration node) {
		return visitAny(node);
	}
	public boolean visit(Statement node) {
		return visitAny(node);
	}
	public boolean visit(StringLiteral node) {
		return visitAny(node);
	}
	public boolean visit(SuperConstructorInvocation node) {
		return visitAny(node);
	}
	public boolean visit(SuperFieldAccess node) {
		return visitAny(node);
	}
	public boolean visit(SuperMethodInvocation node) {
		return visitAny(node);
	}
	public boolean visit(SwitchCase node) {
		return visitAny(node);
	}
	public boolean visit(SwitchStatement node) {
		return visitAny(node);
	}
	public boolean visit(SynchronizedStatement node) {
		return visitAny(node);
	}
	public boolean visit(TagElement node) {
		return visitAny(node);
	}
	public boolean visit(ThisExpression node) {
		return visitAny(node);
	}
	public boolean visit(ThrowStatement node) {
		return visitAny(node);
	}
	public boolean visit(TryStatement node) {
		return visitAny(node);
	}
	public boolean visit(Type node) {
		return visitAny(node);
	}
	public boolean visit(TypeDeclarationStatement node) {
		return visitAny(node);
	}
	public boolean visit(TypeDeclaration node) {
		return visitAny(node);
	}
	public boolean visit(TypeLiteral node) {
		return visitAny(node);
	}
	public boolean visit(VariableDeclarationFragment node) {
		return visitAny(node);
	}
	public boolean visit(VariableDeclaration node) {
		return visitAny(node);
	}
	public boolean visit(VariableDeclarationExpression node) {
		return visitAny(node);
	}
	public boolean visit(VariableDeclarationStatement node) {
		return visitAny(node);
	}
	public boolean visit(WhileStatement node) {
		return visitAny(node);
	}
	public boolean visit(WildcardType node) {
		return visitAny(node);
	}
	
	/**
	 * Adds the node once per matching entry in astNodeTypes, then returns whether the traversal
	 * should visit the node's children.
	 */
	private boolean visitAny(ASTNode node) {
		int nodeType = node.getNodeType();
		for (int iCtr=0; iCtr<astNodeTypes.length; iCtr++) {
			if (astNodeTypes[iCtr] == nodeType) {
				// Visits happen before children, so a parent is added ahead of any of its matching
				// descendants.
				astNodeList.add(node);
			}
		}
		
		// the root node's children are always visited
		if (isFirstVisit) {
			// Cleared before returning so only this first node bypasses searchChildren.
			isFirstVisit = false;
			return true;
		}

		// Example: types {ASTNode.METHOD_INVOCATION}, searchChildren false, accepted on a
		// MethodDeclaration. The declaration does not match but returns true above, so its name,
		// parameters and body Block are checked; the Block then returns false here, so invocations
		// inside the body are never reached.
		return searchChildren; 
	}
}
