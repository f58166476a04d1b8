/*
 * Accepts a method reference whose full signature string equals the configured one, and otherwise
 * searches upward. The superclass chain is searched first through acceptsSuperclass, then each
 * interface the declaring class implements. Both searches call accepts on the resolved method, so
 * each step can recurse further through that method's own superclasses and interfaces.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.icu.text.Collator;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.MemberReference;
import com.ibm.wala.types.MethodReference;

import java.util.Collection;
import java.util.Iterator;

public class ResolvingSignatureFilter extends AbstractResolvingFilter implements
    IMemberFilter {

  private final static boolean DEBUG = false;

  /**
   * Method signature the filter accepts
   */
  private final String signature;

  ResolvingSignatureFilter(String signature, IClassHierarchy cha) {
    super(cha);
    this.signature = signature;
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
      // Signatures are compared with the default-locale ICU Collator. On a mismatch the superclass
      // search runs first, and the interface search runs only if it fails.
      if (Collator.getInstance().equals(m.getSignature().toString(), signature)) {
        return true;
      } else {
        // no match. if necessary, continue searching through the superclasses and interfaces.
        if (acceptsSuperclass(M) || findMatchInInterface(M))
          return true;
        return false;
      }
    } else {
      return false;
    }
  }
  private boolean findMatchInInterface(MemberReference M) {
    // accept if M resolves, in any implemented interface, to a method the filter accepts
    try {
      IClass mClass = getClassHierarchy().lookupClass(M.getDeclaringClass());
      if (mClass == null)
        return false;

      // getAllImplementedInterfaces covers inherited interfaces as well as declared ones, and the
      // first interface whose resolved method is accepted ends the search.
      Collection<IClass> ifaces = mClass.getAllImplementedInterfaces();
      Iterator<IClass> it = ifaces.iterator();
      while (it.hasNext()) {
        IClass iface = it.next();
        IMethod method = getClassHierarchy().resolveMethod(iface,
            ((MethodReference)M).getSelector());
        MemberReference iRef = (method == null) ? null
            : method.getReference();
        if (iRef != null && accepts(iRef)) {
          if (DEBUG) {
            System.err.println("accept");
          }
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      // Any exception during lookup or resolution, including a reference that is not a method
      // reference, counts as no match.
      return false;
    }
  }

  public String toString() {
    return "ResolvingSignatureFilter: " + this.signature;
  }
}
