/*
 * Base for member filters that resolve method references against a class hierarchy, plus the
 * factory that turns an unbound IMethodFilter into one of them. Subclasses implement accepts and
 * call acceptsSuperclass when their direct test fails. Because acceptsSuperclass calls accepts
 * again on the method resolved in the superclass, the check walks up the superclass chain until it
 * finds a match or a class with no superclass. bindFilter picks the concrete subclass from the
 * runtime type of the filter.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;
import com.ibm.rsaz.deepanalysis.java.rules.base.PackageExpressionFilter;
import com.ibm.rsaz.deepanalysis.java.rules.base.SelectorFilter;
import com.ibm.rsaz.deepanalysis.java.rules.base.SignatureFilter;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.MemberReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.util.debug.Assertions;

abstract class AbstractResolvingFilter implements IMemberFilter {

  /**
   * Class hierarchy under which method references should be resolved
   */
  private final IClassHierarchy cha;

  AbstractResolvingFilter(IClassHierarchy cha) {
    this.cha = cha;
  }

  /*
   * @see com.ibm.rsaz.deepanalysis.java.rules.base.impl.IMemberFilter#accepts(com.ibm.wala.types.MemberReference)
   */
  public abstract boolean accepts(MemberReference M);

  /**
   * Does symbolic method ref resolve to a superclass which is accepted by the
   * filter?
   * 
   * @param M
   * @return true if the parent class of M is accepted by the filter
   */
  protected boolean acceptsSuperclass(MemberReference M) {
    try {
      // Resolving the selector from the direct superclass gives the method that class would
      // dispatch to, which may be declared even higher up; that method's reference, not M's, is
      // then tested. If the declaring class cannot be looked up or M is not a method reference,
      // the exception is caught below and the answer is false.
      IClass sup = this.cha.lookupClass(M.getDeclaringClass()).getSuperclass();
      if (sup == null) {
        return false;
      }
      IMethod method = this.cha.resolveMethod(sup, ((MethodReference) M).getSelector());
      MemberReference superRef = (method == null) ? null : method.getReference();
      if (superRef != null && accepts(superRef)) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
  }

  public abstract String toString();

  /**
   * Get the class hierarchy under which method references should be resolved
   */
  protected IClassHierarchy getClassHierarchy() {
    return this.cha;
  }

  /**
   * A null filter binds to null rather than to a filter object, so holders of bound filters may
   * hold null. The casts select the matching private overload at compile time. An unrecognised
   * filter type reaches Assertions.UNREACHABLE and yields null if that call returns.
   */
  static IMemberFilter bindFilter(IMethodFilter f, IClassHierarchy cha) {
    if (f == null) {
      return null;
    } else if (f instanceof SelectorFilter) {
      return bindFilter((SelectorFilter) f, cha);
    } else if (f instanceof PackageExpressionFilter) {
      return bindFilter((PackageExpressionFilter) f, cha);
    } else if (f instanceof SignatureFilter) {
      return bindFilter((SignatureFilter) f, cha);
    } else {
      Assertions.UNREACHABLE("Unexpected type " + f.getClass());
      return null;
    }
  }

  private static IMemberFilter bindFilter(SelectorFilter f, IClassHierarchy cha) {
    return new ResolvingSelectorFilter(f.getSelector(), cha);
  }

  private static IMemberFilter bindFilter(PackageExpressionFilter f, IClassHierarchy cha) {
    return new ResolvingPackageExpressionFilter(f.getPattern(), cha);
  }

  private static IMemberFilter bindFilter(SignatureFilter f, IClassHierarchy cha) {
    return new ResolvingSignatureFilter(f.getSignature(), cha);
  }
}
