/*
 * Pairs two method filters into a rule that the second must follow the first, and subclasses
 * supply only toString. Equality requires the same runtime class and equal filters in the same
 * order. So a MustInvokeOnReceiver and a MustInvokeOnResult built from the same filters are
 * different specifications and key separate entries in MustHappenAfterResult.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;

/**
 * Specification that, in any execution, if the first filter is satisfied, the second filter must be
 * satisfied afterwards
 * 
 */
public abstract class MustHappenAfterSpecification {
  private final IMethodFilter firstFilter;

  private final IMethodFilter secondFilter;

  public MustHappenAfterSpecification(IMethodFilter first, IMethodFilter second) {
	  firstFilter = first;
	  secondFilter = second;
  }
  
  public IMethodFilter getFirstFilter() {
	  return firstFilter;
  }
  
  public IMethodFilter getSecondFilter() {
	  return secondFilter;
  }
  
    public boolean equals(Object obj) {
	if (getClass().equals(obj.getClass())) {
	    MustHappenAfterSpecification other = (MustHappenAfterSpecification)obj;
	    if (firstFilter.equals(other.firstFilter) && secondFilter.equals(other.secondFilter)) {
		return true;
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }
    public int hashCode() {
      // Weights the second filter differently from the first, which fits equals comparing the two
      // filters in order.
      return firstFilter.hashCode() + 8179 * secondFilter.hashCode();
    }

    public abstract String toString();
}
