package com.ibm.rsaz.analysis.architecture.core.data;

/**
 * AssociationData represents a data node for an association between two
 * elements. An association can be one of the following types - simple -
 * dependency - uses - implements - generalization - aggregation
 * 
 */
public class AssociationData extends LightWeightElementData {

	/**
	 * Type codes stored in a byte; the default 0 means an association is SIMPLE until setType is
	 * called.
	 */
	public static final byte SIMPLE = 0;

	public static final byte DEPENDENCY = 1;

	public static final byte USES = 2;

	public static final byte IMPLEMENTS = 3;

	public static final byte GENERALIZATION = 4;

	public static final byte AGGREGATION = 5;

	/**
	 * source end of an association
	 */
	private AssociationEndData sourceEnd;

	/**
	 * target end of an association
	 */
	private AssociationEndData targetEnd;

	/**
	 * type of an association.
	 */
	private byte type;

	/**
	 * @param sourceEndValue source end of an association
	 * @param targetEndValue target end of an association
	 */
	public AssociationData(AssociationEndData sourceEndValue,
			AssociationEndData targetEndValue) {
		// The type is left at SIMPLE here; the factory methods below set it afterwards.
		super();
		this.sourceEnd = sourceEndValue;
		this.targetEnd = targetEndValue;
	}

	/**
	 * returns the type of an association as an int. The possible types
	 * values are: SIMPLE, DEPENDENCY, USES, IMPLEMENTS, GENERALIZATION,
	 * AGGREGATION
	 * 
	 * @return int representing the various types of associations
	 */
	public int getType() {
		// The byte widens to int, so callers compare against these constants as ints.
		return this.type;
	}

	/**
	 * sets the type of an association
	 * 
	 * @param typeValue
	 */
	public void setType(byte typeValue) {
		this.type = typeValue;
	}

	/**
	 * returns the source end of an association
	 */
	public AssociationEndData getSourceEnd() {
		return this.sourceEnd;
	}

	/**
	 * returns the target end of an association
	 */
	public AssociationEndData getTargetEnd() {
		return this.targetEnd;
	}

	/**
	 * returns the data of the source association end
	 */
	public Object getSourceElement() {
		// Throws NullPointerException if the association was built with a null source end.
		return this.sourceEnd.getData();
	}

	/**
	 * returns the data of the target association end
	 */
	public Object getTargetElement() {
		return this.targetEnd.getData();
	}

	// Factory methods to create an association of a particular type.

	static AssociationData createDependency(ElementData sourceElement,
			ElementData targetElement) {
		// Each end keeps only the element's data object, not the ElementData itself.
		AssociationEndData sourceEnd = new AssociationEndData(sourceElement);
		AssociationEndData targetEnd = new AssociationEndData(targetElement);

		AssociationData dependency = new AssociationData(sourceEnd, targetEnd);
		dependency.setType(DEPENDENCY);

		return dependency;
	}

	/**
	 * Package-private factory; outside the package, AssociationDataPool is the entry point.
	 */
	static AssociationData createUses(TypeData sourceElement,
			TypeData targetElement) {
		AssociationEndData sourceEnd = new AssociationEndData(sourceElement);
		AssociationEndData targetEnd = new AssociationEndData(targetElement);

		AssociationData uses = new AssociationData(sourceEnd, targetEnd);
		uses.setType(USES);

		return uses;
	}

	static AssociationData createImplements(TypeData sourceElement,
			TypeData targetElement) {
		AssociationEndData sourceEnd = new AssociationEndData(sourceElement);
		AssociationEndData targetEnd = new AssociationEndData(targetElement);

		AssociationData implementz = new AssociationData(sourceEnd, targetEnd);
		implementz.setType(IMPLEMENTS);

		return implementz;
	}

	static AssociationData createGeneralization(TypeData sourceElement,
			TypeData targetElement) {
		AssociationEndData sourceEnd = new AssociationEndData(sourceElement);
		AssociationEndData targetEnd = new AssociationEndData(targetElement);

		AssociationData generalization = new AssociationData(sourceEnd,
				targetEnd);
		generalization.setType(GENERALIZATION);

		return generalization;
	}

	static AssociationData createAggregation(TypeData sourceElement,
			TypeData targetElement) {
		AssociationEndData sourceEnd = new AssociationEndData(sourceElement);
		AssociationEndData targetEnd = new AssociationEndData(targetElement);

		AssociationData aggregation = new AssociationData(sourceEnd, targetEnd);
		aggregation.setType(AGGREGATION);

		return aggregation;
	}

}
