package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.wala.types.MemberReference;

/**
 * An {@link IMemberFilter} which accepts no members
 */
public class EmptyMemberFilter implements IMemberFilter {

  /**
   * There is one shared instance; the private constructor prevents others, since the filter has no
   * state.
   */
  private static EmptyMemberFilter singleton = new  EmptyMemberFilter();
  
  /**
   * @return the singleton instance of this object
   */
  public static EmptyMemberFilter instance() {
    return singleton;
  }
  
  private EmptyMemberFilter() {};
  
  /*
   * @see com.ibm.rsaz.deepanalysis.java.rules.base.impl.IMemberFilter#accepts(com.ibm.wala.types.MemberReference)
   */
  public boolean accepts(MemberReference M) {
    return false;
  }

}
