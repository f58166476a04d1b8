package com.ibm.rsaz.analysis.architecture.core.data;

/**
 * <p>
 * Named Element Data is a base class for all of the modeling elements that have a name.
 * </p>
 *  
 */
public class NamedElementData extends ElementData {

	/**
	* the name of the element
	*/
	private String name = null;

	/**
	 * @param name
	 * @param data
	 */
	public NamedElementData(String name, Object data) {
		super(data);
		this.name = name;
	}

	/**
	 * @param nameValue
	 * @param data
	 * @param offset
	 * @param length
	 */
	public NamedElementData(String nameValue, Object data, int offset,int length) {
		// Offset and length are accepted but not stored.
		super(data);
		this.name = nameValue;
	}

	public String getName() {
		return this.name;
	}
}
