/*
 * Reports null literals returned from methods whose resolved return type is named exactly
 * java.util.Iterator. Unlike rules that receive the resource as a parameter, analyze looks it up
 * from the rule's provider by history id. It then screens each method declaration by return type.
 * Every return statement in a method that passes is searched for null literals, first within its
 * conditional expressions and then across the whole statement.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.nulls;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.text.Collator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Type;

/*
 * Flags null returned from methods whose return type is java.util.Iterator.
 */
public class RuleNullIterator extends AbstractAnalysisRule
{
    private static final String ITERATOR = "java.util.Iterator";

    @SuppressWarnings("unchecked")
    public void analyze(AnalysisHistory history)
    {
        // The resource is read as a provider property keyed by the history id and the name
        // codereview.java.resource. It is dereferenced at once, so it has to be stored there
        // before analyze runs.
        CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(history.getHistoryId(), "codereview.java.resource");

    	List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
        
        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext())
        {
        	MethodDeclaration md = (MethodDeclaration)it.next();
        	
        	// Constructors have no return type and are skipped.
        	Type returnType = md.getReturnType2();
        	if(returnType == null)
        		continue;
        	
        	// A return type that cannot be resolved yields no binding, and the method is skipped.
        	ITypeBinding typeBinding = returnType.resolveBinding();
        	if(typeBinding == null)
        		continue;
          
        	// Only an exact name match passes, so a subinterface such as java.util.ListIterator
        	// does not.
        	if(!Collator.getInstance().equals(ITERATOR, typeBinding.getQualifiedName()))
        		continue;
        	
            List<ASTNode> returnList = resource.getTypedNodeList(md, ASTNode.RETURN_STATEMENT);
            Iterator<ASTNode> it2 = returnList.iterator();
            while (it2.hasNext())
            {
                ReturnStatement rs = (ReturnStatement)it2.next();
                List<ASTNode> conditionList =
                    resource.getTypedNodeList(rs, ASTNode.CONDITIONAL_EXPRESSION);
                Iterator<ASTNode> it3 = conditionList.iterator();
                while (it3.hasNext())
                {
                    ConditionalExpression ce = (ConditionalExpression)it3.next();
                    // Finds a null branch such as the one in return list == null ? null :
                    // list.iterator().
                    List<ASTNode> nullList =
                    	resource.getTypedNodeList(ce, ASTNode.NULL_LITERAL, false);
                    if (nullList.size() > 0)
                    	resource.generateResultsForASTNodes(this, history.getHistoryId(), nullList);
                }
               	// The whole return statement is scanned too, which catches a plain return null.
               	List<ASTNode> nullList =
                    resource.getTypedNodeList(rs, ASTNode.NULL_LITERAL, false);
               	if (nullList.size() > 0)
              		resource.generateResultsForASTNodes(this, history.getHistoryId(), nullList);
            }
        }
    }
}
