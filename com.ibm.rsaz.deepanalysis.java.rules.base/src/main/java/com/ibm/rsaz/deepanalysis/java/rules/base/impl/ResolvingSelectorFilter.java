/*
 * Accepts a method reference whose selector string equals the configured one. Otherwise it falls
 * back to the method that the reference resolves to in the superclass chain.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.icu.text.Collator;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.MemberReference;
import com.ibm.wala.types.MethodReference;

class ResolvingSelectorFilter extends AbstractResolvingFilter implements IMemberFilter {

  private static final boolean DEBUG = false;


  /**
   * Method selector the filter accepts
   */
  private final String selector;


  /**
   * @param selector
   * @param cha
   */
  ResolvingSelectorFilter(String selector, IClassHierarchy cha) {
    super(cha);
    this.selector = selector;
  }

  /*
   * @see com.ibm.rsaz.deepanalysis.java.rules.base.impl.IMemberFilter#accepts(com.ibm.wala.types.MemberReference)
   */
  public boolean accepts(MemberReference M) {
    if (M instanceof MethodReference) {
      if (DEBUG) {
        System.err.println("accepting " + M);
      }
      MethodReference m = (MethodReference) M;
      // Strings are compared with the equals method of the default-locale ICU Collator rather than
      // String.equals. Non-method references fall through to false.
      if (Collator.getInstance().equals(m.getSelector().toString(), selector)) {
        return true;
      } else {
        // no match.  if necessary, continue searching through the superclasses.
        return acceptsSuperclass(M);
      }
    } else {
      return false;
    }
  }

  public String toString() {
    return "ResolvingSelectorFilter: " + this.selector;
  }
}
