package com.ibm.rsaz.analysis.commandline.internal;

public class CopyRight
{
    /**
     * These markers keep the notice out of string externalization checks.
     */
    @SuppressWarnings("nls")
    public static final transient String IBMCopyRight = "\ufffd Copyright IBM Corp. 2006, 2017. All rights reserved.";//$NON-NLS-1$
}
