package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.dataflow.IFDS.IReversibleFlowFunction;
import com.ibm.wala.util.intset.SparseIntSet;

/**
 * The RSAR Universal Kill Function. When this function is returned, the source of the flow is directly killed.
 * 
 */
public class RSARUniversalKillFlowFunction implements IReversibleFlowFunction {

    /**
     * The function holds no state, so one shared instance is enough.
     */
    private static final RSARUniversalKillFlowFunction singleton = new RSARUniversalKillFlowFunction();

    /*
     * @see com.ibm.wala.dataflow.IFDS.IFlowFunction#getTargets(int)
     */
    public SparseIntSet getTargets(int d1) {
        // Null targets mean that no fact flows on, so d1 is killed.
        return null;
    }

    /*
     * @see com.ibm.wala.dataflow.IFDS.IReversibleFlowFunction#getSources(int)
     */
    public SparseIntSet getSources(int d1) {
        // Null sources mean that no fact reaches d1 in the reverse direction.
        return null;
    }

    public static RSARUniversalKillFlowFunction kill() {
        return singleton;
    }

    public String toString() {
        return "Universal Kill";
    }
}
