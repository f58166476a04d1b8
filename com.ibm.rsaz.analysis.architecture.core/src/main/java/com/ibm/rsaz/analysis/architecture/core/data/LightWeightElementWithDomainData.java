package com.ibm.rsaz.analysis.architecture.core.data;

/**
 *
 * <p>A LightWeightElementWithDomainData is a simple data object that holds
 * a data value.</p>
 *  
 */
public class LightWeightElementWithDomainData extends LightWeightElementData {

    /**
     * data of this element
     */
	private Object data;

    /**
     * 
     * @param dataValue
     */
    public LightWeightElementWithDomainData(Object dataValue){
        super();
        // The value may be null; getData then returns null.
        this.data = dataValue;
    }

    /**
     * sets data of the element
     * @param dataValue is the data to set
     */
    public void setData(Object dataValue) {
        this.data = dataValue;
    }

    /**
     * gets data of the element
     * @return Object is the data for this element which may be null
     */
    public Object getData() {
        return this.data;
    }
}
