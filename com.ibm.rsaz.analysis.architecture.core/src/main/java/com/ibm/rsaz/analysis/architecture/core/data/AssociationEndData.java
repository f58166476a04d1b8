package com.ibm.rsaz.analysis.architecture.core.data;

/**
 * AssociationEndData represents a data node for an association end for an
 * association
 * 
 */
public class AssociationEndData extends LightWeightElementWithDomainData {

	/**
	 * @param element
	 */
	public AssociationEndData(ElementData element) {
		// Throws NullPointerException on a null element; only its data is kept.
		super(element.getData());

	}

}
