package com.ibm.rsaz.deepanalysis.java.rules.base;

/* Interface observer for bug reporting */
public interface IBugObserver {
    /**
     * Called once for each bug a rule reports.
     */
    public void update(IBug bug);
};
