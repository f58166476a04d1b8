package com.ibm.rsaz.analysis.codereview.cpp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTEnumerationSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTInitializer;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTProblem;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IASTTypeId;

/**
 * Collects every visited AST node whose type code is in the requested set, in visit order; one
 * instance gathers results for one traversal and never clears them.
 */
public class CodeReviewVisitor extends ASTVisitor {

	/**
	 * <p>IASTNode astnode type. See IASTNode for details.</p>
	 *  
	 * @see IASTNode
	 */
	public static final int TYPE_IASTNode = -1;

	/**
	 * <p>IASTDeclaration astnode type. See IASTDeclaration for details.</p>
	 * <p>Deriving from IASTNode the CodeReview rule {@link AbstractCodeReviewRule} is executed for
	 * IASTDeclaration astnodes. And all the children astnodes.</p>
	 *
	 * @see IASTDeclaration
	 * @see IASTNode
	 */
	public static final int TYPE_IASTDeclaration = 12;
	
	/**
	 * <p>IASTDeclarator astnode type. See IASTDeclarator for details.</p>
	 * 
	 * @see IASTDeclarator
	 * @see IASTNode
	 */
	public static final int TYPE_IASTDeclarator = 14;
	
	/**
	 * <p>IASTDeclSpecifier astnode type. See IASTDeclSpecifier for details.</p>
	 *
	 * @see IASTDeclSpecifier
	 * @see IASTNode
	 */
	public static final int TYPE_IASTDeclSpecifier = 15;
	
	/**
	 * <p>IASTEnumerator astnode type. See IASTEnumerator for details.</p>
	 *
	 * @see IASTEnumerator
	 * @see IASTNode
	 */
	public static final int TYPE_IASTEnumerator = 21;
	
	/**
	 * <p>IASTExpression astnode type. See IASTExpression for details.</p>
	 *
	 * @see IASTExpression
	 * @see IASTNode
	 */
	public static final int TYPE_IASTExpression = 22;
	
	/**
	 * <p>IASTGotoStatement astnode type. See IASTGotoStatement for details.</p>
	 *
	 * @see IASTGotoStatement
	 * @see IASTNode
	 */
	public static final int TYPE_IASTGotoStatement = 32;
	
	/**
	 * <p>IASTInitializer astnode type. See IASTInitializer for details.</p>
	 *
	 * @see IASTInitializer
	 * @see IASTNode
	 */
	public static final int TYPE_IASTInitializer = 35;
	
	/**
	 * <p>IASTName astnode type. See IASTName for details.</p>
	 *
	 * @see IASTName
	 * @see IASTNode
	 */
	public static final int TYPE_IASTName = 40;
	
	/**
	 * <p>IASTParameterDeclaration astnode type. See IASTParameterDeclaration for details.</p>
	 *
	 * @see IASTParameterDeclaration
	 * @see IASTNode
	 */
	public static final int TYPE_IASTParameterDeclaration = 43;
	
	/**
	 * <p>IASTProblem astnode type. See IASTProblem for details.</p>
	 *
	 * @see IASTProblem
	 * @see IASTNode
	 */
	public static final int TYPE_IASTProblem = 59;
	
	/**
	 * <p>IASTStatement astnode type. See IASTStatement for details.</p>
	 *
	 * @see IASTStatement
	 * @see IASTNode
	 */
	public static final int TYPE_IASTStatement = 68;
	
	/**
	 * <p>IASTTranslationUnit astnode type. See IASTTranslationUnit for details.</p>
	 *
	 * @see IASTTranslationUnit
	 * @see IASTNode
	 */
	public static final int TYPE_IASTTranslationUnit = 70;
	
	/**
	 * <p>IASTTypeId astnode type. See IASTTypeId for details.</p>
	 *
	 * @see IASTTypeId
	 * @see IASTNode
	 */
	public static final int TYPE_IASTTypeId = 71;
	
	/**
	 * Filled by visitAny and handed out as is by getAstNodeList, so callers see later additions
	 * and can modify it.
	 */
	private List<IASTNode> astNodeList;

	/**
	 * Type codes to match; the set-based constructor keeps the caller's set itself, so later
	 * changes to it alter matching.
	 */
	private Set<Integer> astNodeTypes;

	/**
	 * Left false by the deprecated int[] constructor, so that visitor does not search below
	 * matched nodes.
	 */
	private boolean searchChildren;

	/**
	 * Constructs the visitor with an additional filter on properly
	 * classified nodes.
	 * By default childs of the searched nodes are also examined.
	 *
	 * @param nodeType the node type to search for, should be of type 'TYPE_IASTnyType'
	 * @see #CodeReviewVisitor(int, boolean)
	 * @see CodeReviewVisitor#TYPE_IASTDeclaration
	 */
	public CodeReviewVisitor(int nodeType) {
		this(nodeType, true);
	}

	/**
	 * Constructs the visitor with an additional filter on properly
	 * classified nodes.
	 * It is possible to trigger whether the visitor should also
	 * search children of the nodes.
	 *
	 * @param nodeType the node type to search for, should be of type 'TYPE_IASTnyType'
	 * @param searchChildren whether all children of the searched nodes should be traversed
	 * @see #CodeReviewVisitor(int)
	 * @see CodeReviewVisitor#TYPE_IASTDeclaration
	 */
	public CodeReviewVisitor(int nodeType, boolean searchChildren) {
		super();
		// Capacity one because exactly one type code is stored.
		this.astNodeTypes = new LinkedHashSet<Integer>(1);
		this.astNodeTypes.add(Integer.valueOf(nodeType));
		this.astNodeList = new ArrayList<IASTNode>(10);
		this.searchChildren = searchChildren;
		init();
	}

	/**
	 * Constructs the visitor with an additional filter on properly
	 * classified nodes.
	 * Children of the searched nodes are not examined.
	 *
	 * @param nodeTypes the node types to search for, should be of type 'TYPE_IASTnyType'
	 * @see #CodeReviewVisitor(int[], boolean)
	 * @see CodeReviewVisitor#TYPE_IASTDeclaration
	 * @deprecated using LinkedHashSet<Integer> is more flexible regarding to the given selected
	 * rule nodes.
	 */
	@Deprecated
	public CodeReviewVisitor(int[] nodeTypes) {
		super();
		// Duplicate codes in the array collapse into one entry; an empty array yields a visitor
		// that matches nothing.
		this.astNodeTypes = new LinkedHashSet<Integer>(nodeTypes.length);
		for(int i = 0; i < nodeTypes.length; i++) {
			this.astNodeTypes.add(Integer.valueOf(nodeTypes[i]));
		}
		this.astNodeList = new ArrayList<IASTNode>(10);
		init();
	}

	/**
	 * Constructs the visitor with an additional filter on properly
	 * classified nodes.
	 * By default childs of the searched nodes are also examined.
	 *
	 * @param nodeTypes the node types to search for, should be of type 'TYPE_IASTnyType'
	 * @see #CodeReviewVisitor(int, boolean)
	 * @see CodeReviewVisitor#TYPE_IASTDeclaration
	 */
	public CodeReviewVisitor(LinkedHashSet<Integer> nodeTypes) {
		this(nodeTypes, true);
	}

	/**
	 * Constructs the visitor with an additional filter on properly
	 * classified nodes.
	 * It is possible to trigger whether the visitor should also
	 * search children of the nodes.
	 *
	 * @param nodeTypes the node types to search for, should be of type 'TYPE_IASTnyType'
	 * @param searchChildren whether all children of the searched nodes should be traversed
	 * @see #CodeReviewVisitor(int[])
	 * @see CodeReviewVisitor#TYPE_IASTDeclaration
	 * @deprecated using LinkedHashSet<Integer> is more flexible regarding to the given selected
	 * rule nodes.
	 */
	@Deprecated
	public CodeReviewVisitor(int[] nodeTypes, boolean searchChildren) {
		super();
		this.astNodeTypes = new LinkedHashSet<Integer>(nodeTypes.length);
		for(int i = 0; i < nodeTypes.length; i++) {
			this.astNodeTypes.add(Integer.valueOf(nodeTypes[i]));
		}
		this.astNodeList = new ArrayList<IASTNode>(10);
		this.searchChildren = searchChildren;
		init();
	}

	/**
	 * Constructs the visitor with an additional filter on properly
	 * classified nodes.
	 * It is possible to trigger whether the visitor should also
	 * search children of the nodes.
	 *
	 * @param nodeTypes the node types to search for, should be of type 'TYPE_IASTnyType'
	 * @param searchChildren whether all children of the searched nodes should be traversed
	 * @see #CodeReviewVisitor(int)
	 * @see CodeReviewVisitor#TYPE_IASTDeclaration
	 */
	public CodeReviewVisitor(LinkedHashSet<Integer> nodeTypes, boolean searchChildren) {
		super();
		// A null set makes the first visit throw a NullPointerException in visitAny.
		this.astNodeTypes = nodeTypes;
		this.astNodeList = new ArrayList<IASTNode>(10);
		this.searchChildren = searchChildren;
		init();
	}

	/**
	 * Every node kind is visited even when only one is wanted, because the skip decision is made
	 * per visited node and a kind left unvisited would be passed over without being recorded.
	 */
	private void init() {
		this.shouldVisitNames = true;
		this.shouldVisitDeclarations = true;
		this.shouldVisitInitializers = true;
		this.shouldVisitParameterDeclarations = true;
		this.shouldVisitDeclarators = true;
		this.shouldVisitDeclSpecifiers = true;
		this.shouldVisitExpressions = true;
		this.shouldVisitStatements = true;
		this.shouldVisitTypeIds = true;
		this.shouldVisitEnumerators = true;
		this.shouldVisitTranslationUnit = true;
		this.shouldVisitProblems = true;
	}

	/**
	 * Answer a list of IAST+&lt;+Something+&gt; nodes which were
	 * discovered during the visiting of the AST according to this
	 * visitor.
	 *
	 * @return a list of found nodes
	 */
	public List<IASTNode> getAstNodeList() {
		return this.astNodeList;
	}

	/**
	 * With searchChildren false only the children of a matched node are skipped; children of
	 * unmatched nodes are still searched.
	 */
	private int visitAny(IASTNode node, int nodeType) {
		if (this.astNodeTypes.contains(Integer.valueOf(nodeType)))
			this.astNodeList.add(node);
		/*
		 * If not searching children, the children of the matched node
		 * are skipped
		 */
		if (this.searchChildren || !this.astNodeTypes.contains(Integer.valueOf(nodeType)))
			return ASTVisitor.PROCESS_CONTINUE;
		else
			return ASTVisitor.PROCESS_SKIP;
	}
	
	/**
	 * Every visit overload only maps its node kind to a type code; a kind without an overload here
	 * is never recorded.
	 */
	@Override
	public int visit(IASTTranslationUnit node) {
		return visitAny(node, TYPE_IASTTranslationUnit);
	}
	
	@Override
	public int visit(IASTName node) {
		return visitAny(node, TYPE_IASTName);
	}

	@Override
	public int visit(IASTDeclaration node) {
		return visitAny(node, TYPE_IASTDeclaration);
	}

	@Override
	public int visit(IASTInitializer node) {
		return visitAny(node, TYPE_IASTInitializer);
	}
	
	@Override
	public int visit(IASTParameterDeclaration node) {
		return visitAny(node, TYPE_IASTParameterDeclaration);
	}

	@Override
	public int visit(IASTDeclarator node) {
		return visitAny(node, TYPE_IASTDeclarator);
	}
	
	@Override
	public int visit(IASTDeclSpecifier node){
		return visitAny(node, TYPE_IASTDeclSpecifier);
	}
	
	@Override
	public int visit(IASTExpression node) {
		return visitAny(node, TYPE_IASTExpression);
	}
		
	@Override
	public int visit(IASTStatement node) {
		return visitAny(node, TYPE_IASTStatement);
	}
	
	@Override
	public int visit(IASTTypeId node) {
		return visitAny(node, TYPE_IASTTypeId);
	}
	
	/**
	 * Enumerators are reported under their own code, not as declarations.
	 */
	@Override
	public int visit(IASTEnumerationSpecifier.IASTEnumerator node){
		return visitAny(node, TYPE_IASTEnumerator);
	}
	
	@Override
	public int visit(IASTProblem node){
		return visitAny(node, TYPE_IASTProblem);
	}
}
