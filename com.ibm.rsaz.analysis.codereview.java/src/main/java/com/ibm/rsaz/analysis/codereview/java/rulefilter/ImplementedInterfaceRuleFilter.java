package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.Messages;
import com.ibm.rsaz.analysis.codereview.java.ast.internal.ASTHelperUtils;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * A filter across the super interface declaration list that accumulates 
 * inherited interfaces. This applies to classes (including anon) and interfaces. 
 * Fields of interface type are also supported.
 * 
 */
public class ImplementedInterfaceRuleFilter extends AbstractRuleFilter {

	private static final String SATISFIES_IMPLEMENTED_INTERFACE = "satisfiesImplementedInterface"; //$NON-NLS-1$
	
	/**
	 * The name of the interface to filter on
	 */
	private String interfaceName;
	
	/**
	 * Check that this implements at least one of the supplied interfaces
	 */
	private String[] interfaceNames;
	
	
	/**
	 * Constructor
	 * 
	 * @param interfaceName The name of an interface to filter on.
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public ImplementedInterfaceRuleFilter(String interfaceName, boolean inclusive){
		super(inclusive);
		this.interfaceName = interfaceName;
	}
	
	/**
	 * Constructor
	 * 
	 * @param interfaceNames A list of interface names. Return true if the type declaration implements at least ONE of these interfaces.
	 * @param inclusive <code>true</code> if this rule filter should include matching nodes, <code>false</code> if it should exclude matching nodes
	 */
	public ImplementedInterfaceRuleFilter(String[] interfaceNames, boolean inclusive){
		super(inclusive);
		this.interfaceNames = interfaceNames;
	}
	
	@Override
	public boolean satisfies(ASTNode node) {
		super.setSuccess(true);
		ITypeBinding binding = null;
		switch(node.getNodeType()){
			case ASTNode.TYPE_DECLARATION:
				binding = ((TypeDeclaration)node).resolveBinding();
				break;
			case ASTNode.ANONYMOUS_CLASS_DECLARATION:
				binding  = ((AnonymousClassDeclaration)node).resolveBinding();
				break;
			case ASTNode.FIELD_DECLARATION:
				// For a field, the declared type's binding is checked, so a field whose type is an
				// interface is matched through that type.
				binding = ((FieldDeclaration)node).getType().resolveBinding();
				break;
			default:
				Log.severe(Messages.bind(Messages.RULE_FILTER_ERROR_, new Object[]{SATISFIES_IMPLEMENTED_INTERFACE, node.getClass().getName()}));
				break;
		}

		if (binding == null) {
			return handleNullBinding();
		}
		// Which constructor was used decides the branch: a null list means the single name is
		// checked, and a null single name would then throw NullPointerException on the first
		// interface.
		if(interfaceNames == null){
			// The list comes from the helper and includes interfaces the type inherits, not only
			// those named in its own declaration.
			List<ITypeBinding> interfaceList = ASTHelperUtils.getInterfaceList(binding);
			for(ITypeBinding interfaceBinding : interfaceList)
			{
				if(interfaceName.equals(interfaceBinding.getQualifiedName()))
				{
					return true;
				}
			}
			return false;
		}
		List<ITypeBinding> interfaceList = ASTHelperUtils.getInterfaceList(binding);
		for(ITypeBinding interfaceBinding : interfaceList)
		{
			String bindingName = interfaceBinding.getQualifiedName();
			// Any one of the supplied names is enough for a match; the order of names does not
			// affect the result.
			for (int iCtr = 0; iCtr < interfaceNames.length; iCtr++)
			{
				if(interfaceNames[iCtr].equals(bindingName))
				{
					return true;
				}
			}
		}
		return false;
	}
}
