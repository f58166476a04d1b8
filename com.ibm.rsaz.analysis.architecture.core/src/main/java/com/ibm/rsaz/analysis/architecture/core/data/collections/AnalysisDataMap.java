package com.ibm.rsaz.analysis.architecture.core.data.collections;

import com.ibm.rsaz.analysis.architecture.core.data.ElementData;
import com.ibm.rsaz.analysis.architecture.core.data.NamedElementData;
import com.ibm.rsaz.analysis.core.data.AnalysisData;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyed by the data object. For ElementData values a second index by name is kept; it is null
 * until the first such put.
 */
public class AnalysisDataMap extends HashMap<Object, NamedElementData> implements AnalysisData
{
    private static final long serialVersionUID = 1L;

    /** The name to data map. */
    private Map<String, ElementData> nameToDataMap;

    /**
     * Instantiates a new analysis data map.
     * 
     * @param initialCapacity
     *          the initial capacity
     */
    public AnalysisDataMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Gets the name to data map.
     * 
     * @return the nameToDataMap
     */
    protected Map<String, ElementData> getNameToDataMap()
    {
        return nameToDataMap;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.util.HashMap#put(java.lang.Object, java.lang.Object)
     */
    @Override
	public NamedElementData put(Object key, NamedElementData value)
    {
        // Same name means the last put wins in the name index. Removing entries does not update
        // that index.
        if (value instanceof ElementData)
        {
            if (nameToDataMap == null)
            {
                nameToDataMap = new HashMap<String, ElementData>(10);
            }
            ElementData element = value;
            nameToDataMap.put(element.getName(), element);
        }
        return super.put(key, value);
    }


}
