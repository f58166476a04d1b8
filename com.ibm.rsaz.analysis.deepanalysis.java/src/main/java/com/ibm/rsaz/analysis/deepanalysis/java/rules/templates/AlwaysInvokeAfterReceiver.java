/*
 * Receiver-based invoke-after rule; the tracker runs with the must-not-happen flag off.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.rules.templates;

public class AlwaysInvokeAfterReceiver extends AbstractInvokeAfter {

	@Override
	protected boolean getMustInvokeOnReceiver(){
		return true;		
	}

	@Override
	protected boolean getMustNotHappen() {
		return false;
	}

}
