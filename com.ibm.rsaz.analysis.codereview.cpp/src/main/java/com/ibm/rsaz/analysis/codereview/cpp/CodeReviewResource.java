package com.ibm.rsaz.analysis.codereview.cpp;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.cdt.compatability.TranslationUnit;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ConstructorDestructor;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTCompositeTypeSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTFileLocation;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A class that contains a wrapper around a resource that is being analyzed. Management of resource
 * specific translation units and cached trees are performed by this class.
 * 
 */
public class CodeReviewResource {
	/**
	 * This is the cache key for getTypedNodeList: a start node, the node types searched for, and
	 * the visit-children bit.
	 */
	private class ASTQuery
	{
		private IASTNode node;
		private int[] nodeTypes;
		private byte flags;
		private int typesHashCode = 0;
		
		public ASTQuery(IASTNode nodeValue, int[] nodeTypeValue, boolean visitChildrenValue)
		{
			this.node = nodeValue;
			this.nodeTypes = nodeTypeValue;
			// The array hash is computed once, so the nodeTypes array must not be changed after it
			// is used as a key.
			this.typesHashCode = Arrays.hashCode(nodeTypes);
			
			// flag bit for "visit children"
			if (visitChildrenValue)
				flags |= 1;
		}
		
		public ASTQuery(IASTNode nodeValue, int nodeTypeValue, boolean visitChildrenValue)
		{
			this.node = nodeValue;
			this.nodeTypes = new int[]{nodeTypeValue};
			this.typesHashCode = Arrays.hashCode(nodeTypes);
			
			// flag bit for "visit children"
			if (visitChildrenValue)
				flags |= 1;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (obj == this)
				return true;
			else if (obj instanceof ASTQuery)
			{
				ASTQuery query = (ASTQuery)obj;
				if (this.getFlags() == query.getFlags() && Arrays.equals(query.getNodeTypes(), this.getNodeTypes()) && this.getNode().equals(query.getNode()))
					return true;
			}
			// Falls back to identity equality, so two non-identical queries that differ in any
			// field are never equal.
			return super.equals(obj);
		}
		
		@Override
		public int hashCode()
		{
			int nodeHashCode = this.node.hashCode();
			// The hash multiplies by 17 and 289 (17 squared) to spread the types hash and the flag
			// bit.
			return nodeHashCode + 17*typesHashCode + 289*flags;
		}
		
		public IASTNode getNode()
		{
			return node;
		}
		
		public int[] getNodeTypes()
		{
			return nodeTypes;
		}
		
		public byte getFlags()
		{
			return flags;
		}
	}

	private static final String STRING_FORWARDSLASH = "/"; //$NON-NLS-1$
	/**
	 * This is a regex that matches one backslash, because replaceAll treats its first argument as
	 * a pattern.
	 */
	private static final String STRING_BACKSLASH = "\\\\"; //$NON-NLS-1$
	
	public final static int CPP_RESOURCE = 0;
	public final static int C_RESOURCE = 1;
	public final static int UNKNOWN_RESOURCE = -1;
	// node types: 85 = simple declaration, 40 = function definition
	private static ASTNodeTypeRuleFilter simpleDec = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true);
	private static ASTNodeTypeRuleFilter funcDef = new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTFunctionDefinition, true);
	private static ClassRuleFilter classes = new ClassRuleFilter(true);
	
	private boolean parseHeaders;
	private int resourceType;
	private IResource resource;
	// A reference to the top of the AST for a resource
	private IASTTranslationUnit resourceCompUnit;
	// File name of the resource currently being processed.
	private String fileName;
	private Map<ASTQuery, List<IASTNode>> cacheMap;
	private Map<String, ConstructorDestructor> classNameToConstructorAndDestructor = null;
	Map<IBinding, List<Object>> memberFields = null;
	/**
	 * CodeReviewResource Constructor.
	 * 
	 * @param resourceValue
	 *            The resource that this analysis will process.
	 * @param parseHeaders
	 *            Whether header files are parsed.
	 */
	public CodeReviewResource(IResource resourceValue, boolean parseHeaders)
	{
		super();
		this.parseHeaders = parseHeaders;
		resource = resourceValue;
		
		// Paths are normalised to forward slashes and interned so they can be compared with node
		// file names in nodeInCurrentFile. A resource with no local location falls back to its
		// workspace path.
		fileName = (resource.getLocation() != null) ? resource.getLocation().toOSString().replaceAll(STRING_BACKSLASH, STRING_FORWARDSLASH).intern() : resource.getFullPath().toPortableString().intern();

		this.cacheMap = new HashMap<ASTQuery, List<IASTNode>>();
		
		// Get the type of resource we are analyzing
		IProject project = resource.getProject();
		String resourceName = resource.getName();
		// C++ file names are tested first, so a name valid for both languages counts as C++.
		if (CoreModel.isValidCXXSourceUnitName(project, resourceName) || CoreModel.isValidCXXHeaderUnitName(project, resourceName)) {
			resourceType = CPP_RESOURCE;
		} else {
			if (CoreModel.isValidCSourceUnitName(project, resourceName) || CoreModel.isValidCHeaderUnitName(project, resourceName)) {
				resourceType = C_RESOURCE;
			} else {
				resourceType = UNKNOWN_RESOURCE;
			}			
		}
		
		try
		{
			ICElement cFile = CoreModel.getDefault().create(resourceValue);
			// The cast assumes the resource maps to a translation unit. A ClassCastException is
			// not caught here, and only a CoreException leaves resourceCompUnit null.
			ITranslationUnit trUnit = (ITranslationUnit) cFile;	
			
			resourceCompUnit = TranslationUnit.getASTTranslationUnit(trUnit, parseHeaders, cFile);
		}
		catch (CoreException e) {
			Log.severe("", e); //$NON-NLS-1$
		}
	}
		
	/**
	 * Returns a list of AST nodes of the specified node type that are located within
	 * the specified node.
	 * @param node - The IASTNode to search under.
	 * @param nodeType - The node type to look for.
	 * @param searchChildren - Should all children be searched.
	 * @return <code>IASTNode</code> list of nodes of the specified type.
	 */
	public List<IASTNode> getTypedNodeList(IASTNode node, int nodeType, boolean searchChildren)
	{
		List<IASTNode> nodes = null;
		
		// Results are cached per query for the life of this object, so the AST must not change
		// while it is in use.
		ASTQuery query = new ASTQuery(node, nodeType, searchChildren);
		nodes = this.cacheMap.get(query);
		if (nodes == null)
		{
			//Use helper code that uses a custom visitor to find the required nodes
			CodeReviewVisitor visitor = new CodeReviewVisitor(nodeType, searchChildren);
			node.accept(visitor);
			nodes = visitor.getAstNodeList();
			cacheMap.put(query, nodes);
		}
		// A copy is returned so callers may filter the list, for example with removeHeaderNodes,
		// without corrupting the cached entry.
		return new ArrayList<IASTNode>(nodes);
	}
	
	/**
	 * Returns a list of AST nodes of the specified node type that are located within
	 * the specified node.
	 * @param node - The IASTNode to search under.
	 * @param nodeType - The node type to look for.
	 * @return <code>IASTNode</code> list of nodes of the specified type.
	 */
	public List<IASTNode> getTypedNodeList(IASTNode node, int nodeType)
	{
		return this.getTypedNodeList(node, nodeType, true);
	}
	
	/**
	 * Returns a list of AST nodes of the specified node types that are located within
	 * the specified node.
	 * @param node - The IASTNode to search under.
	 * @param nodeTypes - The node types to look for.
	 * @param searchChildren - Should all children be searched.
	 * @return <code>IASTNode</code> list of nodes of the specified types.
	 */
	public List<IASTNode> getTypedNodeList(IASTNode node, int[] nodeTypes, boolean searchChildren)
	{
		List<IASTNode> nodes = null;
		
		// Type arrays in a different order form a different key and are searched and cached
		// separately.
		ASTQuery query = new ASTQuery(node, nodeTypes, searchChildren);
		nodes = this.cacheMap.get(query);
		if (nodes == null)
		{
			//Use helper code that uses a custom visitor to find the required nodes
			CodeReviewVisitor visitor = new CodeReviewVisitor(nodeTypes, searchChildren);
			node.accept(visitor);
			nodes = visitor.getAstNodeList();
			cacheMap.put(query, nodes);
		}
		return new ArrayList<IASTNode>(nodes);
	}
	
	/**
	 * Returns a list of AST nodes of the specified node types that are located within
	 * the specified node.
	 * @param node - The IASTNode to search under.
	 * @param nodeTypes - The node types to look for.
	 * @return <code>IASTNode</code> list of nodes of the specified types.
	 */
	public List<IASTNode> getTypedNodeList(IASTNode node, int[] nodeTypes)
	{
		return this.getTypedNodeList(node, nodeTypes, true);
	}
	
	/**
	 * Remove IASTNodes that are in a header file.
	 * @param fullList List of all the IASTNodes
	 */
	public void removeHeaderNodes(List<IASTNode> fullList)
	{
		Iterator<IASTNode> it = fullList.iterator();
		IASTNode node;
		IASTFileLocation loc;
		while(it.hasNext())
		{
			node = it.next();
			loc = node.getFileLocation();
			// Nodes with no file location are dropped along with nodes from other files, such as
			// included headers.
			if ((loc == null) || (!nodeInCurrentFile(loc)))
			{
				it.remove();
			}
		}
	}
	
	public boolean containsNode(IASTNode node)
	{
		// A node with no file location counts as outside the file.
		return nodeInCurrentFile(node.getFileLocation());
	}
	
	/**
	 * Test if the node is in the current file
	 * @param loc The node's file location
	 * @return true is the node is in the current file
	 */
	private boolean nodeInCurrentFile(IASTFileLocation loc)
	{
		boolean inFile = false;
		if (loc != null)
		{
			// Only separators are normalised, so a difference in path case or form between the
			// node's file name and fileName makes a node count as outside the file.
			inFile = Collator.getInstance().equals(loc.getFileName().replaceAll(STRING_BACKSLASH,STRING_FORWARDSLASH),fileName);
		}

		return inFile;
	}
	
	/**
	 * Generate the appropriate AnalysisResult for the rule node given
	 * 
	 * @param rule
	 * @param historyId
	 * @param node  
	 */
	public void generateResultsForASTNode(AbstractAnalysisRule rule, String historyId, IASTNode node) {
		IASTFileLocation loc = node.getFileLocation();
		// Nodes from other files are silently skipped, so no result points at a header.
		if (nodeInCurrentFile(loc))
		{
			
			CodeReviewResult result = new CodeReviewResult(resource.getFullPath().toOSString(),loc.getStartingLineNumber(),
					loc.getNodeOffset(),loc.getNodeLength(),
					node,resource,rule,historyId);
			// Link the result to the rule.
			result.setOwner(rule);
			// Make the result visible. Will now be displayed in the Analysis Result viewer
			result.setVisible(true);
			rule.addHistoryResultSet(historyId, result);
		}
	}

	/**
	 * Generate the appropriate AnalysisResult for the rule nodes given
	 * in the list.  
	 * 
	 * @param rule The rule that generated the error.
	 * @param historyId The History that will contain the generated results.
	 * @param list list containing the IASTNodes that resulted in an error.
	 * @return true if the list contained any nodes
	 */
	public boolean generateResultsForASTNodes(AbstractAnalysisRule rule, String historyId, List<IASTNode> list)
	{
		boolean addedResult = false;
		for(IASTNode node: list) 
		{
			generateResultsForASTNode(rule, historyId, node);
			// This is set for every node in the list, including nodes skipped as outside the file,
			// so it only reports that the list was non-empty.
			addedResult = true;
		}
		return addedResult;
	}
	
	public boolean getParseHeaders()
	{
		return parseHeaders;
	}
	
	public IResource getResource()
	{
		return resource;
	}
	
	public IASTTranslationUnit getResourceCompUnit()
	{
		return resourceCompUnit;
	}
	
	public int getResourceType()
	{
		return resourceType;
	}
	
	
		
	public  Map<String, ConstructorDestructor> getAllConstructorsAndDestructors()
	{
		// The map is built lazily once and cached, so later calls return the same map object.
		if (classNameToConstructorAndDestructor == null)
		{
			// node type 12 = composite type specifier
			List<IASTNode> classList 	= getTypedNodeList(getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
			// A copy is taken before classList is filtered, so functionList is filtered from the
			// full set of type-12 nodes.
			List<IASTNode> functionList	= new ArrayList<IASTNode>(classList);
			ASTHelper.satisfy(classList, simpleDec);
			ASTHelper.satisfy(classList, classes);
			ASTHelper.satisfy(functionList, funcDef);
			classNameToConstructorAndDestructor = new HashMap<String, ConstructorDestructor>(10);

			for(IASTNode node :classList	)
			{
				// These casts rely on the simpleDec and classes filters having left only class
				// declarations in classList.
				IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)node;
				IASTCompositeTypeSpecifier type = (IASTCompositeTypeSpecifier) sdec.getDeclSpecifier();

				String className = type.getName().getRawSignature();
				// A class name that appears twice maps to a single entry, and the later one
				// replaces the earlier.
				classNameToConstructorAndDestructor.put(className, new ConstructorDestructor());
			}
			if(!classNameToConstructorAndDestructor.isEmpty())
			{
				ASTHelper.getConstructorsAndDestructors(functionList,classNameToConstructorAndDestructor);
			}
		}
		return classNameToConstructorAndDestructor;
	}
}
