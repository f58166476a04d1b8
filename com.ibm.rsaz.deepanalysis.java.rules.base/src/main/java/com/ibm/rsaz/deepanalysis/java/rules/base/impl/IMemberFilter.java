package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.wala.types.MemberReference;

/**
 *
 * A filter based on class member names
 */
public interface IMemberFilter {
  /**
   * @param M
   * @return true iff M is accepted by the filter
   */
  public boolean accepts(MemberReference M);
}
