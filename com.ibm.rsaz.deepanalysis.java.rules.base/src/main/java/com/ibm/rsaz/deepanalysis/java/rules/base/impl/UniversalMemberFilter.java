package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.wala.types.MemberReference;

/**
 * An {@link IMemberFilter} which accepts all members
 */
public class UniversalMemberFilter implements IMemberFilter {

  /**
   * There is one shared instance, and accepts ignores its argument, including null.
   */
  private static UniversalMemberFilter singleton = new  UniversalMemberFilter();
  
  /**
   * @return the singleton instance of this object
   */
  public static UniversalMemberFilter instance() {
    return singleton;
  }
  
  private UniversalMemberFilter() {};
  
  /*
   * @see com.ibm.rsaz.deepanalysis.java.rules.base.impl.IMemberFilter#accepts(com.ibm.wala.types.MemberReference)
   */
  public boolean accepts(MemberReference M) {
    return true;
  }

}
