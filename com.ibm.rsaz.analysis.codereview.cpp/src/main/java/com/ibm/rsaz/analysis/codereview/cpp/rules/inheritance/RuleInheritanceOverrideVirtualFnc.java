package com.ibm.rsaz.analysis.codereview.cpp.rules.inheritance;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.cdt.compatability.CPPASTVisibility;
import com.ibm.rsaz.analysis.codereview.cpp.ClassMembersHelper;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.cpp.CodeReviewVisitor;
import com.ibm.rsaz.analysis.codereview.cpp.IASTNodeTypes;
import com.ibm.rsaz.analysis.codereview.cpp.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ASTNodeTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.cpp.rulefilter.ClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.dom.ast.cpp.ICPPASTCompositeTypeSpecifier;

/**
 * Inheritance Rule - Inheritance Override virtual functions
 * Reports non-virtual members of derived classes that override a virtual
 * function of their base class (same name, same parameter types and the
 * base specifier being "virtual " followed by the derived specifier).
 *
 */
public class RuleInheritanceOverrideVirtualFnc extends AbstractAnalysisRule {
    
    /**
     * Same filter pair as the multiple-inheritance rule; every list entry after filtering is a
     * class declaration.
     */
    private static IRuleFilter[] classFilter = {
            new ASTNodeTypeRuleFilter(IASTNodeTypes.IASTSimpleDeclaration, true),
            new ClassRuleFilter(true)
            };
    
    //constants
    private static final String VIRTUAL = "virtual "; //$NON-NLS-1$

    /**
     * ability to look through the AST for virtual functions in base class
     * and look for matching functions in derived classes.
     */
    public void analyze(AnalysisHistory history) {
        CodeReviewResource resource = (CodeReviewResource)(getProvider().getProperty(history.getHistoryId(), "codereview.cpp.resource")); //$NON-NLS-1$
        if (resource.getResourceType() == CodeReviewResource.CPP_RESOURCE){
            List<IASTNode> classList = resource.getTypedNodeList(resource.getResourceCompUnit(), CodeReviewVisitor.TYPE_IASTDeclaration);
            ASTHelper.satisfy(classList, classFilter);
            //get a list of base classes
            List<IBinding>baseClasses = getBaseClasses(classList);
            for(Iterator<IASTNode> it = classList.iterator(); it.hasNext();){
                IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
                ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
                // Only classes that some class in this same unit derives from are examined; bases
                // declared elsewhere are never matched.
                if(baseClasses.contains(classSpecifier.getName().resolveBinding())){
                    List<IASTDeclaration>virtualClassFunctions = new ArrayList<IASTDeclaration>(5);
                    IASTDeclaration[] members = classSpecifier.getMembers();
                    for(int iCtr = 0 ; iCtr < members.length ; iCtr++){
                        // Visibility labels are skipped even when the helper flags them as
                        // virtual, so only real members are collected.
                        if(ClassMembersHelper.memberIsVirtual(members[iCtr]) && !CPPASTVisibility.isInstanceOfCPPASTVisibility(members[iCtr])){
                            virtualClassFunctions.add(members[iCtr]);
                        }
                    }
                    //find all derived classes
                    checkDerivedClasses(resource, history, classList, classSpecifier.getName().resolveBinding(), virtualClassFunctions);
                }
            }
        }
        
    }

    /**
     * Find all base classes in the listing of classes.
     * @param classList
     * @return bindings of all base classes named in the list
     */
    private List<IBinding> getBaseClasses(List<IASTNode> classList) {
        // The list can hold duplicates and null bindings; callers only use contains(), so neither
        // matters.
        List<IBinding>baseClasses = new ArrayList<IBinding>(5);
        for(Iterator<IASTNode> it = classList.iterator(); it.hasNext();){
            IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
            ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
            ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] baseSpecifiers = classSpecifier.getBaseSpecifiers();
            for(int iCtr = 0 ; iCtr < baseSpecifiers.length ; iCtr++){
                baseClasses.add(baseSpecifiers[iCtr].getName().resolveBinding());
            }
        }
        return baseClasses;
    }

    /**
     * Look through derived classes and add any AST Nodes to the results that
     * override a base class virtual function without being virtual.
     * @param resource
     * @param history
     * @param classList
     * @param baseClassBinding
     * @param virtualClassFunctions
     */
    private void checkDerivedClasses(CodeReviewResource resource, AnalysisHistory history,
            List<IASTNode> classList, IBinding baseClassBinding, List<IASTDeclaration> virtualClassFunctions) {
        for(Iterator<IASTNode> it = classList.iterator(); it.hasNext();){
            IASTSimpleDeclaration sdec = (IASTSimpleDeclaration)it.next();
            ICPPASTCompositeTypeSpecifier classSpecifier = (ICPPASTCompositeTypeSpecifier)sdec.getDeclSpecifier();
            ICPPASTCompositeTypeSpecifier.ICPPASTBaseSpecifier[] baseSpecifiers = classSpecifier.getBaseSpecifiers();
            for(int iCtr = 0 ; iCtr < baseSpecifiers.length ; iCtr++){
                //if you found a class that derives from base class - check its members
                if(baseClassBinding != null && (baseClassBinding.equals(baseSpecifiers[iCtr].getName().resolveBinding()))){
                    //walk every virtual declarations of the base class and see if
                    //you can find a matching function
                    findMatchingOveridedFunctionsInClass(resource, history, virtualClassFunctions, classSpecifier);    
                }
            }
        }
    }

    /**
     * @param resource
     * @param history
     * @param virtualClassFunctions
     * @param classSpecifier
     */
    private void findMatchingOveridedFunctionsInClass(CodeReviewResource resource, AnalysisHistory history, 
            List<IASTDeclaration> virtualClassFunctions, ICPPASTCompositeTypeSpecifier classSpecifier) {
        IASTDeclaration[] members = classSpecifier.getMembers();
        for(int iCtr = 0 ; iCtr < members.length ; iCtr++){
            //skip all virtual functions 
            if(!ClassMembersHelper.memberIsVirtual(members[iCtr])){
                IASTParameterDeclaration[] derivedFuncParameters = null;
                IASTName memberFunctionName = null;
                IASTDeclSpecifier memberFunctionSpecifier = null;
                // These defaults are only used when the name and specifier are found, so the empty
                // strings are never compared.
                String derivedFuncName = "";
                String derivedFuncSpec = "";
                //get member function parameters
                derivedFuncParameters = ClassMembersHelper.getMemberFunctionParameters(members[iCtr]);
                memberFunctionName = ClassMembersHelper.getMemberFunctionName(members[iCtr]);
                memberFunctionSpecifier = ClassMembersHelper.getMemberFunctionSpecifier(members[iCtr]);
                //need to pull out raw signature of decl spec to compare listing of stuff
                if(memberFunctionName != null && memberFunctionSpecifier != null){
                    derivedFuncName = memberFunctionName.getRawSignature();
                    derivedFuncSpec = memberFunctionSpecifier.getRawSignature();
                    //walk base class functions we're looking for
                    for(Iterator<IASTDeclaration> dec = virtualClassFunctions.iterator(); dec.hasNext();){
                        //if the non-virtual derived function overrides a base virtual function
                        if(declarationIsOverridingFunction(dec.next(), derivedFuncSpec, derivedFuncName, derivedFuncParameters)){
                            resource.generateResultsForASTNode(this, history.getHistoryId(), members[iCtr]);
                        }
                    }//for dec.next walk
                }
            }//if
        }//for
    }

    /**
     * Find out if derived function is actually overriding the base class function
     * @param dec base class declaration
     * @param derivedFuncSpec drived declaration spec 
     * @param derivedFuncName derived declaration name
     * @param derivedFuncParameters derived declaration parameters
     * @return true if name, parameter types and specifier match
     */
    private boolean declarationIsOverridingFunction(IASTDeclaration dec, String derivedFuncSpec, String derivedFuncName, 
            IASTParameterDeclaration[] derivedFuncParameters) {
        // These stay null or empty when the helper finds nothing; an empty name only matches an
        // empty derived name.
        IASTParameterDeclaration[] baseFuncParameters = null;
        IASTName memberFunctionName = null;
        IASTDeclSpecifier memberFunctionSpecifier = null;
        //try to pull out parts of the base class function decl
        String baseFuncSpec = ""; //$NON-NLS-1$
        String baseFuncName = ""; //$NON-NLS-1$
        //get member function parameters
        baseFuncParameters = ClassMembersHelper.getMemberFunctionParameters(dec);
        //need to pull out raw signature of decl spec to compare listing of stuff
        memberFunctionSpecifier = ClassMembersHelper.getMemberFunctionSpecifier(dec);
        if(memberFunctionSpecifier != null){
            baseFuncSpec = memberFunctionSpecifier.getRawSignature();
        }
        //need to pull out raw signature of decl spec to compare listing of stuff
        memberFunctionName = ClassMembersHelper.getMemberFunctionName(dec);
        if(memberFunctionName != null){
            baseFuncName = memberFunctionName.getRawSignature();
        }
        //if the number of parameters isn't the same
        //or the name of the base function isn't the same as the derived
        //or the base specifier isn't "virtual " plus the derived specifier
        //then the derived function does not override the base function
        if((baseFuncParameters.length != derivedFuncParameters.length)
            || (!(Collator.getInstance().equals(baseFuncName, derivedFuncName)))
            || (!(Collator.getInstance().equals(baseFuncSpec, VIRTUAL+derivedFuncSpec)))){
            return false;
        } else {
            //now look into individual parameters of the functions and
            //make sure they're the same
            for(int iCtr = 0 ; iCtr < baseFuncParameters.length ; iCtr++){
                // Names, pointers and defaults live in the declarator, which is not read, so only
                // the type keywords are compared.
                String baseParmStr = baseFuncParameters[iCtr].getDeclSpecifier().getRawSignature();
                String derivedParmStr = derivedFuncParameters[iCtr].getDeclSpecifier().getRawSignature();
                //if the parameter isn't the same then it is not overriding
                if(!(Collator.getInstance().equals(baseParmStr, derivedParmStr))){
                    return false;
                }
            }
            //nothing was found that indicated that this isn't the same function
            return true;
        }
    }
}
