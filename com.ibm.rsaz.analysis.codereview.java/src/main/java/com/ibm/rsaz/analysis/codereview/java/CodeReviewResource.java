package com.ibm.rsaz.analysis.codereview.java;

import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.internal.CodeReviewRealtimeResult;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.LineComment;

/**
 * Represents a single resource that is being analyzed. This class performs ast parsing of the resource.<p>
 * and can cache results for the resource if <code>Visitor</code> with filters are used to get <code>ASTNode</code>
 */
public class CodeReviewResource
{
   /**
    * Cache key for getTypedNodeList: node, node type, and the two search options packed into
    * flags.
    */
   private class ASTQuery
   {
      private ASTNode node;
      private int nodeType;
      private byte flags;
      public ASTQuery(ASTNode node, int nodeType, boolean visitChildren, boolean searchJavaDoc)
      {
         this.node = node;
         this.nodeType = nodeType;
         
         // Bit 1: visit children
         if(visitChildren)
         {
        	 // Bit 0 (value 1) marks child traversal and bit 1 (value 2) marks javadoc search, so
        	 // each combination of options maps to a distinct key.
        	 flags |= 1;
         }
         
         // Bit 2: search javadoc
         if(searchJavaDoc)
         {
        	 flags |= 2;
         }
      }
      
      public boolean equals(Object obj)
      {
         if(obj == this)
         {
        	 return true;
        	 
         }
         else if(obj instanceof ASTQuery)
         {
            ASTQuery query = (ASTQuery) obj;
            
            if(getFlags() == query.getFlags() && getNodeType() == query.getNodeType() && getNode().equals(query.getNode()))
            {
            	return true;
            }
         }
         
         // Falls back to identity equality when the fields differ.
         return super.equals(obj);
      }
      
      public int hashCode()
      {
         int nodeHashCode = node.hashCode();
         // Uses the same fields that equals compares, so equal keys give equal hashes.
         return nodeHashCode + 17 * nodeType + 289 * flags;
      }

	public ASTNode getNode() {
		return node;
	}
	
    public  int getNodeType()
    {
		return nodeType;
	}
    
    public  byte getFlags()
    {
		return flags;
	}
   }

	private CompilationUnit resourceCompUnit = null;
	private ICompilationUnit compilationUnit = null;
	private IResource resource;	
	private Map<ASTQuery, List<ASTNode>> cacheMap;
	private String sourceCode; 
	/**
	 * Line numbers of "$ANALYSIS-IGNORE" line comments. It stays null if parsing failed or no Java
	 * element was found.
	 */
	private int[] ignoreLines;
	
   /***************************************************************************
    *  CONTRUCTORS
    ***************************************************************************
    */
   public CodeReviewResource(CompilationUnit resourceCmpilationUnit)
   {
      resourceCompUnit = resourceCmpilationUnit;
      cacheMap = new HashMap<ASTQuery, List<ASTNode>>();
     
   }
   
   public boolean isVirtualResource()
   {
		if(resource == null)
		{
			return true;
		}
		else
		{
			return false;
		}
   }
   
   public CodeReviewResource(IResource resourceValue)
   {
      resource = resourceValue;
      cacheMap = new HashMap<ASTQuery, List<ASTNode>>();
    		 
      // The resource must be an IFile, otherwise this cast throws.
      compilationUnit = JavaCore.createCompilationUnitFrom((IFile) resourceValue);
      
      IJavaElement ije = JavaCore.create(resourceValue);
      if(ije == null)
      {
    	  Log.severe("Unable to identify resource: " + resourceValue.getName());
      }
      else
      {      
          
    	  ASTParser parser = ASTParser.newParser(AST.JLS3);
    	  parser.setSource((ICompilationUnit)ije);
    	  parser.setResolveBindings(true);
    	  
    	  // Don't let an exception from requesting the source get in the way of performing
    	  // an AST Parse operation.
    	  try
          {
             // Keep the source code with the resource.
             sourceCode = compilationUnit.getSource();
           
          }
          catch(JavaModelException e)
          {
             // Error requesting the java source.
        	  Log.severe("Unable to load source for: " + resourceValue.getName());
          }
    	  
          try 
    	  {
             // Parses with bindings resolved. An IllegalStateException is logged, and the AST and
             // ignoreLines are then left null.
             resourceCompUnit = (CompilationUnit) parser.createAST(null);
                 
             List<ASTNode> ignoreComments = new ArrayList<ASTNode>(getResourceCompUnit().getCommentList());
             // Keeps only the line comments that contain the ignore marker. The filter reads
             // sourceCode, so the source has to be loaded before this point.
             ASTHelper.satisfy(ignoreComments, new LineCommentRuleFilter(true));
             
             int size = ignoreComments.size();
             if(size > 0)
             {
            	 ignoreLines = new int[size];
            	 int index = 0;
            	 for(Iterator<ASTNode> it = ignoreComments.iterator(); it.hasNext();)
            	 {
            		 LineComment lc = (LineComment)it.next();
            		 ignoreLines[index++] = getResourceCompUnit().getLineNumber(lc.getStartPosition()); 
            	 }
             }
             else
             {
            	 ignoreLines = new int[0];
             }
    	  }
    	  catch(IllegalStateException e)
    	  {
    		  Log.severe("Unable to load source for: " + resourceValue.getName());
    	  }
      
      }
   }
   
   /**
    * Reuses an AST that was already parsed. No source or ignore lines are loaded, which is
    * consistent with the realtime path never reading ignoreLines.
    */
   public CodeReviewResource(IResource resourceValue, CompilationUnit resourceCompUnitValue, ICompilationUnit compilationUnitValue)
   {
	  ASTParser parser = ASTParser.newParser(AST.JLS3);
      resource = resourceValue;
      cacheMap = new HashMap<ASTQuery, List<ASTNode>>();
      compilationUnit = compilationUnitValue;
      parser.setSource(compilationUnit);
      parser.setResolveBindings(true);
      resourceCompUnit =  resourceCompUnitValue;
      
   }
   
  
  
   
   /**
 * Obtain a list of <code>ASTNode</code> objects based on nodeType, searching the subtree
 * @param node ASTNode to traverse
 * @param nodeType Type of ASTNode to return in resulting list
 * @return List of <code>ASTNode</code> objects based on nodeType
 */
public List<ASTNode> getTypedNodeList(ASTNode node, int nodeType)
   {
       
     return getTypedNodeList(node, nodeType, true, false);

       
   }
   
   /**
    * Method obtains a list of <code>ASTNode</code> objects from <code>fullList</code>  
    * based on Collection of Filters <code>filterList</code> needed  
    * @param fullList Collection of <code>ASTNode</code> objects to apply <code>filterList</code> 
    * @param filterList Collection of <code>IRuleFilter</code> objects that need to be applied on <code>fullList</code>
    * @return Subset of <code>fullList</code> that satisfies Collection of Filters <code>filterList</code>
    */
   public Collection<ASTNode> satisfy(Collection<ASTNode> fullList, Collection<IRuleFilter> filterList)
   {
      Collection<ASTNode> result = new LinkedHashSet<ASTNode>(fullList);
      Iterator<ASTNode> it = result.iterator();
      
      while(it.hasNext())
      {
         ASTNode node = it.next();
         boolean isFinished = false;
         
         for(Iterator<IRuleFilter> it2 = filterList.iterator(); it2.hasNext() && !isFinished;)
         {
            IRuleFilter filter = it2.next();
            boolean match = filter.satisfies(node);
            
            if(!filter.isSuccessful() || (filter.isInclusive() && !match) || (!filter.isInclusive() && match))
            {
               it.remove();
               isFinished = true;
            }
         }
      }
      
      return result;
   }
   
   /**
    * Method obtains a list of <code>ASTNode</code> objects from <code>fullList</code>  
    * based on array of Filters <code>filterArray</code> needed  
    * @param fullList Collection of <code>ASTNode</code> objects to apply <code>filterList</code> 
    * @param filterArray Array of <code>IRuleFilter</code> objects that need to be applied on <code>fullList</code>
    * @return Subset of <code>fullList</code> that satisfies Collection of Filters <code>filterList</code>
    */
   public Collection<ASTNode> satisfy(Collection<ASTNode> fullList, IRuleFilter[] filterArray)
   {
      Collection<ASTNode> result = new LinkedHashSet<ASTNode>(fullList);
      Iterator<ASTNode> it = result.iterator();
      
      while(it.hasNext())
      {
         ASTNode node = it.next();
         boolean isFinished = false;
         
         for(int iCtr = 0; iCtr < filterArray.length && !isFinished; iCtr++)
         {
            boolean satisfied = filterArray[iCtr].satisfies(node);
            
            if(!filterArray[iCtr].isSuccessful() ||
                  (filterArray[iCtr].isInclusive() && !satisfied) ||
                  (!filterArray[iCtr].isInclusive() && satisfied))
            {
               it.remove();
               isFinished = true;
            }
         }
      }
      
      return result;
   }
   
   /**
    * Method obtains a list of <code>ASTNode</code> objects from <code>fullList</code> based on Filter 
    * <code>filter</code> needed 
    * @param fullList Collection of <code>ASTNode</code> objects to apply <code>filterList</code> 
    * @param filter instance of <code>IRuleFilter</code> that need to be applied on <code>fullList</code>
    * @return Subset of <code>fullList</code> that satisfies Filter <code>filterList</code>
    */
   public Collection<ASTNode> satisfy(Collection<ASTNode> fullList, IRuleFilter filter)
   {
      Collection<ASTNode> result = new LinkedHashSet<ASTNode>(fullList);
      Iterator<ASTNode> it = result.iterator();
      
      while(it.hasNext())
      {
         ASTNode node = it.next();
         
         boolean satisfied = filter.satisfies(node);
         if(!filter.isSuccessful() ||
               (filter.isInclusive() && !satisfied) ||
               (!filter.isInclusive() && satisfied))
         {
            it.remove();
         }
      }
      
      return result;
   }
  
   
   /**
    * Obtain a list of <code>ASTNode</code> objects based on nodeType and searchChildren needed 
    * @param node ASTNode to traverse
    * @param nodeType Type of ASTNode to return in resulting list
    * @param searchChildren Whether traverse the ASTNode children or not
    * @return List of <code>ASTNode</code> objects based on nodeType and searchChildren
    */
   public List<ASTNode> getTypedNodeList(ASTNode node, int nodeType, boolean searchChildren)
   {
      
      return getTypedNodeList(node, nodeType, searchChildren, false, false);
   }
   
   /**
    * Obtain <code>ASTNode</code>s based on nodeType and searchChildren needed, optionally in ASTNode javadoc.
    * @param node ASTNode to traverse
    * @param nodeType Type of ASTNode to return in resulting list
    * @param searchChildren Whether traverse the ASTNode children or not
    * @param searchJavaDoc Whether to search the javadoc of the ASTNode
    * @return List of <code>ASTNode</code> objects based on nodeType and searchChildren
    */
   public List<ASTNode> getTypedNodeList(ASTNode node, int nodeType, boolean searchChildren, boolean searchJavaDoc)
   {
      return getTypedNodeList(node, nodeType, searchChildren, false, searchJavaDoc);
   }
   
   /**
    * Obtain a list of <code>ASTNode</code>  based on nodeType and searchChildren needed 
    * @param node - ASTNode to traverse 
    * @param nodeType - type of the ASTNode to return
    * @param searchChildren - boolean specifying if need to visit ast tree or not
    * @param includeRoot - boolean specifying if root ast node needs to be part of resulting list or not
    * @param searchJavaDoc - boolean specifying if javadoc for astNode needs to be searched not
    * @return List of ASTNodes that satisfies combination of parameters
    */
   public List<ASTNode> getTypedNodeList(ASTNode node, int nodeType, boolean searchChildren, boolean includeRoot, boolean searchJavaDoc)
   {
      
      List<ASTNode> result = null;
      
         // includeRoot is not part of the key. The cached list is therefore copied, and the root
         // is stripped from the copy, so callers can never change the cache.
         ASTQuery query = new ASTQuery(node, nodeType, searchChildren, searchJavaDoc);
         
         result = cacheMap.get(query);
         
         if(result == null)
         {
            result = getTypedNodeListImpl(node, nodeType, searchChildren, includeRoot, searchJavaDoc);
            cacheMap.put(query, result);
         }
         
         List<ASTNode> copy = new ArrayList<ASTNode>(result);
         if(!includeRoot)
         {
        	 copy.remove(node);
         }
         
         return copy;
      
   }
   
   /**
    * The visitor's list is returned as-is, so the caller owns it and may change it.
    */
   private List<ASTNode> getTypedNodeListImpl(ASTNode node, int nodeType, boolean visitChildren, boolean includeRoot, boolean searchJavaDoc)
   {
      CodeReviewVisitor visitor = new CodeReviewVisitor(nodeType, visitChildren, searchJavaDoc);
      
      node.accept(visitor);
      List<ASTNode> result = visitor.getAstNodeList();
      
      if(!includeRoot)
      {
         // Remove the parent node from the list of nodes
         result.remove(node);
      }
      
      return result;
   }
   
   /**
    * Obtain a list of <code>ASTNode</code> objects based on nodeTypes, searching the subtree
    * @param node - ASTNode to traverse
    * @param nodeTypes - Accepted nodetypes from <code>ASTNode</code>
    * @return List of <code>ASTNode</code> objects based on nodeTypes
    */
   public List<ASTNode> getTypedNodeList(ASTNode node, int[] nodeTypes)
   {
      
      return getTypedNodeList(node, nodeTypes, true);
   }
   
   /**
    * Obtain a list of <code>ASTNode</code>s based on nodeTypes and searchChildren needed
    * @param node - ASTNode to traverse
    * @param nodeTypes - Accepted nodetypes from <code>ASTNode</code>
    * @param searchChildren - boolean specifying if need to visit ast tree or not
    * @return List of <code>ASTNode</code> objects based on nodeTypes and searchChildren
    */
   public List<ASTNode> getTypedNodeList(ASTNode node, int[] nodeTypes, boolean searchChildren)
   {
      CodeReviewVisitor visitor = new CodeReviewVisitor(nodeTypes, searchChildren);
      
      node.accept(visitor);
      // Not cached: every call runs a new visitor.
      visitor.getAstNodeList().remove(node);
      
      return visitor.getAstNodeList();
   }
   /**
 * @param node ASTNode to traverse
 * @param nodeTypes Accepted nodetypes from <code>ASTNode</code>
 * @param searchChildren Whether traverse the ASTNode children or not
 * @param includeRoot Whether the root node may be part of the resulting list
 * @param searchJavaDoc Whether to search the javadoc of the ASTNode
 * @return  List of <code>ASTNode</code> matching the provided criteria.
 */
public List<ASTNode> getTypedNodeList(ASTNode node, int[] nodeTypes, boolean searchChildren, boolean includeRoot, boolean searchJavaDoc)
   {
      CodeReviewVisitor visitor = new CodeReviewVisitor(nodeTypes, searchChildren, searchJavaDoc);
      
      node.accept(visitor);
      
      if(!includeRoot)
      {
         // Remove the parent node from the list of nodes
         visitor.getAstNodeList().remove(node);
      }
      return visitor.getAstNodeList();
   }
   
   
   /**
    * Obtain the <code>IResource</code> being analyzed by code review
    *  @return the <code>IResource</code> that is the subject of analysis
    */
   public IResource getIResource()
   {
      return resource;
   }
   
   
   /**
    * Obtain a <code>CompilationUnit</code> selected to be analyzed for code review
    * @return <code>CompilationUnit</code> that is selected to be analyzed in code review 
    */
   public CompilationUnit getResourceCompUnit()
   {
      return resourceCompUnit;
   }
   
   
   
   
   public void generateResultsForRange(AbstractAnalysisRule rule,  String historyId, int startPosition, int length)
   {
      String resourcePath = getIResource().getFullPath().toString();
      ResourceAnalysisResult result = new CodeReviewResult(resourcePath,
            getResourceCompUnit().getLineNumber(startPosition), startPosition, length, getIResource(), rule, historyId, true);
      result.setOwner(rule);
      rule.addHistoryResultSet(historyId, (AbstractAnalysisResult)result);
   }
   
   
   public void generateResultsForASTNode(AbstractAnalysisRule rule,  String historyId, ASTNode node)
   {
      
      if(node != null)
      {
         // Use the range of the node itself
         generateResultsForASTNode(rule, historyId, node, node.getStartPosition(), node.getLength());
      }
   }
   
   
   public void generateResultsForASTNode(AbstractAnalysisRule rule, String historyId, ASTNode node, int start, int length)
   {
      boolean isIgnored = false;
      // Realtime results go into the provider's per-file list instead of the history. That list
      // must already exist, or this throws a NullPointerException. The ignore comments are not
      // checked on this path.
      if("REALTIME".equals(historyId))
      {
    	  String propertyName = new StringBuilder("REALTIME").append(getICompilationUnit().getResource().getFullPath().toOSString()).toString();
    	  List<CodeReviewRealtimeResult> results = (List<CodeReviewRealtimeResult>) rule.getProvider().getProperty(historyId, propertyName);
    	  results.add(new CodeReviewRealtimeResult(getICompilationUnit().getResource(), rule, node.getStartPosition(), node.getStartPosition() + node.getLength(), getResourceCompUnit().getLineNumber(node.getStartPosition())));
      }
      else
      {
    	  // Walk up to the enclosing statement or declaration; an ignore comment
    	  // on the line before it hides the result.
    	  ASTNode parent = node;
    	  int nodeType = parent.getNodeType();
    	  // Climbs from the node to the nearest statement or declaration, so an ignore comment on
    	  // the line directly above that construct hides every result inside it.
    	  while(parent != null &&
    			!ASTHelper.isStatement(parent) &&
    			nodeType != ASTNode.TYPE_DECLARATION &&
    			nodeType != ASTNode.PACKAGE_DECLARATION &&
    			nodeType != ASTNode.IMPORT_DECLARATION &&
    			nodeType != ASTNode.FIELD_DECLARATION &&
    			nodeType != ASTNode.METHOD_DECLARATION)
    	  {
    		  parent = parent.getParent();
    		  if(parent != null)
    		  {
    			  nodeType = parent.getNodeType();
    		  }
    	  }
    	  
    	  if(parent != null)
    	  {
    		  int nodeLine = getResourceCompUnit().getLineNumber(parent.getStartPosition());
    	   	  int previousLine = nodeLine - 1;
    		  // Example: a statement on line 12 is hidden when an ignore comment begins on line
    		  // 11. The result is still recorded, only marked invisible.
    		  for(int index = 0; index < ignoreLines.length && isIgnored == false; index++)
    		  {
    			  if(ignoreLines[index] == previousLine)
    			  {
    				  isIgnored = true;
    			  }
    		  }    		   		  
    	  }
    	  
          String resourcePath = getIResource().getFullPath().toString();
          ResourceAnalysisResult result = new CodeReviewResult(resourcePath,
                getResourceCompUnit().getLineNumber(start), start, length, node.getNodeType(), getIResource(), rule, historyId, !isIgnored);
          result.setOwner(rule);
          rule.addHistoryResultSet(historyId, (AbstractAnalysisResult)result);
      }
   }
         
   public boolean generateResultsForASTNodes(AbstractAnalysisRule rule,  String historyId, Collection<ASTNode> list)
   {
      boolean addedResult = false;

      for(ASTNode mi : list)
      {
         generateResultsForASTNode(rule, historyId, mi);

         // True whenever the list is non-empty, even though a null element is skipped without a
         // result.
         addedResult = true;
      }

      return addedResult;
   }
   
   public ICompilationUnit getICompilationUnit()
   {
      return compilationUnit;
   }

	public String getSourceCode()
	{
		return sourceCode;
	}
	
	public String getASTNodeAsString(ASTNode node)
	{
		if(node == null)
		{
			return getSourceCode();
		}
		else
		{
			int start = node.getStartPosition();
			int end = start + node.getLength();
			String result = "";
			
			if(sourceCode != null)
			{
				// Positions are offsets into the source text that was saved at construction. With
				// no source the empty string is returned.
				result = sourceCode.substring(start, end);
			}
			
			return result;
		}
	}
	
	public class LineCommentRuleFilter extends AbstractRuleFilter
	{
		public LineCommentRuleFilter(boolean inclusive)
		{
			super(inclusive);
		}

		public boolean satisfies(ASTNode node)
	    {
			// This filter always reports success, so in satisfy only the match decides whether a
			// node is kept.
			super.setSuccess(true);
			
			if(node.getNodeType() == ASTNode.LINE_COMMENT)
			{
				LineComment c = (LineComment)node;
				String comment = CodeReviewResource.this.getASTNodeAsString(c);
				if(comment.indexOf("$ANALYSIS-IGNORE") != -1)
				{
					return true;
				}
			}
			
			return false;
	    }
	}
}
