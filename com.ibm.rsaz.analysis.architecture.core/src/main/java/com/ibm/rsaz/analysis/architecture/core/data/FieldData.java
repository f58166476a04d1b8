package com.ibm.rsaz.analysis.architecture.core.data;

/**
 * FieldData represents a data for the field node in a modeling model and
 * contains the information about the field
 * 
 */
public abstract class FieldData extends NamedElementData {

	/**
	 * type data of the field
	 */
	private TypeData type;

	/**
	 * @param nameValue name of the field
	 * @param data compilation unit data representing the field
	 */
	public FieldData(String nameValue, Object data) {
		super(nameValue, data);
	}

	/**
	 * @return a boolean if this is field is a static field or not
	 */
	public abstract boolean isStatic();

	/**
	 * returns whether this data represents a public data
	 * 
	 * @return boolean
	 */
	public abstract boolean isPublic();

	/**
	 * returns whether this data represents a private data
	 * 
	 * @return boolean
	 */
	public abstract boolean isPrivate();

	/**
	 * returns whether this data represents a protected data
	 * 
	 * @return boolean
	 */
	public abstract boolean isProtected();

	/**
	 * @return whether data is const
	 */
	public abstract boolean isConst();

	/**
	 * @return whether data is final
	 */
	public abstract boolean isFinal();

	public void setType(TypeData type) {
		this.type = type;
	}

	/**
	 * Returns the value set by setType, which may be null.
	 */
	public TypeData getCompositeType() {
		return this.type;
	}

	/**
	 * @param typeData
	 * @return whether this field is of the given type
	 */
	public abstract boolean isFieldOfType(TypeData typeData);
}
