/*
 * Lets TaintPathFinder keep only predecessors that are not the return of a sanitizer, so no
 * reported path passes through a sanitizer's returned value.
 */
package com.ibm.rsaz.deepanaysis.java.rules.base.taint;

import com.ibm.wala.ipa.slicer.Statement;
import com.ibm.wala.util.collections.Filter;

final class UnsafeStatementFilter implements Filter {
  final TaintPathFinder finder;

  UnsafeStatementFilter(TaintPathFinder finder) {
    this.finder = finder;
  }

  public boolean accepts(Object o) {
    return !finder.analysis.isSafe((Statement)o);
  }
}
