package com.ibm.rsaz.analysis.architecture.core.data;

/**
 * <p>A LightWeightElementData is a simple data object that returns null</p>
 * <p>This is used when returning objects in list form but not all of the fields are 
 * needed.</p>
 *  
 */
public class LightWeightElementData {
    /**
     * Returns null.
     * 
     * @return null
     */
    public Object getData(){
        // Always null; subclasses that hold a value override this.
        return null;
    }

}
