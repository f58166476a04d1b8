/*
 * Reports null literals returned from methods whose resolved return type is named exactly
 * java.util.Enumeration. Each method declaration is first screened by its return type. Every
 * return statement in a method that passes is then searched for null literals, both inside its
 * conditional expressions and across the statement as a whole. Each list found is reported under
 * the current history id.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base.internal.rules.nulls;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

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
 * Flags null returned from methods whose return type is java.util.Enumeration.
 */
public class RuleNullEnumeration extends AbstractCodeReviewRule
{
    private static final String ENUMERATION = "java.util.Enumeration";
    
    @SuppressWarnings("unchecked")
    public void analyze(AnalysisHistory history, CodeReviewResource resource)
    {
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
        
        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext())
        {
        	MethodDeclaration md = (MethodDeclaration)it.next();
        	
        	// getReturnType2 is null for constructors, which have no return type to check.
        	Type returnType = md.getReturnType2();
        	if(returnType == null)
        		continue;

        	// A return type that cannot be resolved gives no binding, and the method is skipped.
        	ITypeBinding typeBinding = returnType.resolveBinding();
        	if(typeBinding == null)
        		continue;
          
        	// Only an exact name match passes, so a method returning a class that implements
        	// Enumeration is skipped.
        	if(!Collator.getInstance().equals(ENUMERATION, typeBinding.getQualifiedName()))
        		continue;
        	
            List<ASTNode> returnList = resource.getTypedNodeList(md, ASTNode.RETURN_STATEMENT);
            Iterator<ASTNode> it2 = returnList.iterator();
            while (it2.hasNext())
            {
                ReturnStatement rs = (ReturnStatement)it2.next();
                // Null literals in either branch of a conditional, for example return ok ? e :
                // null, are reported for each conditional expression.
                List<ASTNode> conditionList =
                    resource.getTypedNodeList(rs, ASTNode.CONDITIONAL_EXPRESSION);
                Iterator<ASTNode> it3 = conditionList.iterator();
                while (it3.hasNext())
                {
                    ConditionalExpression ce = (ConditionalExpression)it3.next();
                    List<ASTNode> nullList =
                    	resource.getTypedNodeList(ce, ASTNode.NULL_LITERAL, false);
                    if (nullList.size() > 0)
                    	resource.generateResultsForASTNodes(this, history.getHistoryId(), nullList);
                }
               	// The whole return statement is then searched as well, which covers a plain return
               	// null.
               	List<ASTNode> nullList =
                    resource.getTypedNodeList(rs, ASTNode.NULL_LITERAL, false);
               	if (nullList.size() > 0)
              		resource.generateResultsForASTNodes(this, history.getHistoryId(), nullList);
            }
        }
    }
}
