package com.ibm.rsaz.deepanalysis.java.rules.base;

/* Bug result object */
public interface IBug {};
