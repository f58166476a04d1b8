/*
 * Result-based invoke-after rule; the tracker runs with the must-not-happen flag off.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.rules.templates;

public class AlwaysInvokeAfterResult extends AbstractInvokeAfter {

	@Override
	protected boolean getMustInvokeOnReceiver(){
		return false;		
	}
	
	@Override
	protected boolean getMustNotHappen() {
		return false;
	}

}
