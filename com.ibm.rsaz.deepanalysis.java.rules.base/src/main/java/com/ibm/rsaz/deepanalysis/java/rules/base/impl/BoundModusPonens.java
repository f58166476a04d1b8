package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;
import com.ibm.wala.ipa.cha.IClassHierarchy;

/**
 * A rule "if P then Q" whose filters are bound to a specific class hierarchy.
 */
public class BoundModusPonens {

  /**
   * The antecedent of the rule.
   */
  private final IMemberFilter P;

  /**
   * The consequent of the rule.
   */
  private final IMemberFilter Q;

  /**
   * @param p the antecedent filter
   * @param q the consequent filter
   * @param cha the class hierarchy under which the rule should be resolved
   */
  public BoundModusPonens(IMethodFilter p, IMethodFilter q, IClassHierarchy cha) {
    // Either filter may become null if the matching input filter is null.
    this.P = AbstractResolvingFilter.bindFilter(p, cha);
    this.Q = AbstractResolvingFilter.bindFilter(q, cha);
  }

  /**
   * @return {@link IMemberFilter} P, the antecedent
   */
  public IMemberFilter getAntecedent() {
    return P;
  }

  /**
   * @return {@link IMemberFilter} Q, the consequent
   */
  public IMemberFilter getConsequent() {
    return Q;
  }
  
  /*
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // A null filter prints as "null".
    return "if  " + this.P + " then  " + this.Q;
  }
}
