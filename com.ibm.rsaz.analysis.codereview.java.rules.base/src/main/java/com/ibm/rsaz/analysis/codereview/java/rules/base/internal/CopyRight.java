package com.ibm.rsaz.analysis.codereview.java.rules.base.internal;

public class CopyRight
{
    /**
     * The transient modifier has no effect on a static field, since static fields are never
     * serialized.
     */
    public static final transient String IBMCopyRight =
        "\ufffd Copyright Example Vendor 2005, 2017. All rights reserved."; //$NON-NLS-1$
}
