/*
 * Enumerates every acyclic path in an SDG from an input statement back to a given root. findPaths
 * recurses over predecessors that getConnected returns. It tracks the nodes on the current path in
 * a shared set, which lets a statement appear on several different paths but never twice on the
 * same one.
 */
package com.ibm.rsaz.deepanaysis.java.rules.base.taint;

import com.ibm.wala.ipa.slicer.SDG;
import com.ibm.wala.ipa.slicer.Statement;
import com.ibm.wala.util.collections.EmptyIterator;
import com.ibm.wala.util.collections.Filter;
import com.ibm.wala.util.collections.FilterIterator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class TaintPathFinder {
  /**
   * Holds the statements on the current recursion path. Entries are removed on return, so this is
   * not a global visited set.
   */
  private final Set done;
  final TaintAnalysis analysis;
  private final SDG sdg;
  private final Filter inputs;

  TaintPathFinder(TaintAnalysis analysis, SDG sdg, Filter inputs) {
    this.analysis = analysis;
    this.sdg = sdg;
    this.inputs = inputs;
    done = new HashSet();
  }

  private Iterator getConnected(Object o) {
    // Input statements have no predecessors here, which ends a backward walk at the first input
    // reached.
    if (analysis.isInput((Statement)o)) {
      return (Iterator) EmptyIterator.instance();
    } else {
      return new FilterIterator(
        sdg.getPredNodes(
          (Statement)o), 
          new UnsafeStatementFilter(this));
    }
  }

  // Walks SDG predecessors backwards from root and returns every acyclic
  // path that starts at an input statement and ends at root.
  final List findPaths(Object root) {
    List ps = new LinkedList();

    // Adding root before recursing and removing it afterwards stops cycles through root. Other
    // branches can still pass through it later.
    done.add(root);

    if (! inputs.accepts(root)) {
      for (Iterator preds = getConnected(root); preds.hasNext(); ) {
        Object pred = preds.next();
        if (!done.contains(pred)) {
          for (Iterator pps = findPaths(pred).iterator(); pps.hasNext(); ) {
            List pp = (List) pps.next();
            List np = new LinkedList(pp);
            np.add(root);
            ps.add( np );
          }
        }
      }
    } else {
      List p = new LinkedList();
      p.add(root);
      ps.add(p);
    }

    done.remove(root);

    return ps;
  }
}
