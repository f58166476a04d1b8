/*
 * Accepts a method reference when the package of its declaring class matches a regular expression.
 * Otherwise it falls back to testing the method that the reference resolves to in the superclass
 * chain.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.MemberReference;
import com.ibm.wala.types.MethodReference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ResolvingPackageExpressionFilter extends AbstractResolvingFilter implements IMemberFilter {
  private static final boolean DEBUG = false;


  /**
   * Package name pattern the filter accepts
   */
  private final Pattern pattern;


  ResolvingPackageExpressionFilter(Pattern pattern, IClassHierarchy cha) {
    super(cha);
    this.pattern = pattern;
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

      // A class in the default package has no package name and is rejected at once, without
      // consulting superclasses.
      if (m.getDeclaringClass().getName().getPackage() == null) {
        return false;
      } else {
        String packageName = m.getDeclaringClass().getName().getPackage().toString();
        if (DEBUG) {
          System.err.println("consider pkg " + packageName);
        }
        Matcher matcher = pattern.matcher(packageName);
        // matches() requires the whole package name to fit the pattern, so a pattern abc rejects
        // package abcd; on failure the superclass's resolved method is tried.
        if (matcher.matches()) {
          if (DEBUG) {
            System.err.println("accept");
          }
          return true;
        } else {
          return acceptsSuperclass(M);
        }
      }
    } else {
      // Field references and other non-method references are never accepted.
      return false;
    }
  }

  public String toString() {
    return "ResolvingPackageExpressionFilter: " + this.pattern.pattern();
  }
}
