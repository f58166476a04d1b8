package com.ibm.rsaz.analysis.architecture.core.data;

/**
 * <p>
 * A ElementData Is used to store cached information about elements in the IDOM models
 * </p>
 */
public class ElementData extends LightWeightElementWithDomainData 
{

	
    /**
     * CPP codes are even and JAVA codes odd, except that both TYPEDATA codes are 4, so a type code
     * alone cannot tell the language.
     */
    public static final int CPP_RESOURCEDATA_TYPE = 0;

    public static final int CPP_DOMAINDATA_TYPE = 2;

    public static final int CPP_TYPEDATA_TYPE = 4;

    public static final int CPP_METHODDATA_TYPE = 6;

    public static final int CPP_FIELDDATA_TYPE = 8;

    public static final int JAVA_RESOURCEDATA_TYPE = 1;

    public static final int JAVA_DOMAINDATA_TYPE = 3;

    public static final int JAVA_TYPEDATA_TYPE = 4;

    public static final int JAVA_METHODDATA_TYPE = 7;

    public static final int JAVA_FIELDDATA_TYPE = 9;


    /**
     * Stored as a short; setElementType truncates values outside the short range.
     */
    private short elementType;
    
    /**
     * @param dataValue
     */
    public ElementData(Object dataValue) {
        super(dataValue);
    }

    /**
     * Unnamed elements return an empty string; NamedElementData overrides this.
     */
    public String getName() {
        return ""; //$NON-NLS-1$
    }

  

    /**
     * Sets the type code of this element.
     * 
     * @param type of element it is from the static list
     */
    public void setElementType(int type) {
        // Narrowing cast: for example 65536 is stored as 0.
        this.elementType = (short) type;
    }

    /**
     * Return set type code (CPP_xxxx or JAVA_xxxx)
     * @return type
     */
    public int getElementType() {
        return this.elementType;
    }

}
