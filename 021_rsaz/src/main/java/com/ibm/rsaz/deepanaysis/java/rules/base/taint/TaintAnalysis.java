/*
 * Finds data-flow paths from program inputs to the parameters of sensitive methods, with sanitizer
 * returns cutting a path. The constructor uses the rule's three filters to resolve sets of
 * call-graph methods. performAnalysis builds a data-only SDG and seeds one search root per
 * parameter of each sensitive method's nodes. It runs a TaintPathFinder backwards from each root
 * and groups the resulting paths by the sensitive method. The returned result reports one TaintBug
 * per method that has at least one path.
 */
package com.ibm.rsaz.deepanaysis.java.rules.base.taint;

import com.ibm.rsaz.deepanalysis.java.rules.base.IBug;
import com.ibm.rsaz.deepanalysis.java.rules.base.IMethodFilter;
import com.ibm.wala.cast.java.ipa.modref.AstJavaModRef;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.ipa.callgraph.propagation.PointerAnalysis;
import com.ibm.wala.ipa.slicer.ParamStatement;
import com.ibm.wala.ipa.slicer.ParamStatement.ExceptionalReturnCallee;
import com.ibm.wala.ipa.slicer.ParamStatement.NormalReturnCallee;
import com.ibm.wala.ipa.slicer.ParamStatement.ParamCallee;
import com.ibm.wala.ipa.slicer.SDG;
import com.ibm.wala.ipa.slicer.Slicer;
import com.ibm.wala.ipa.slicer.Statement;
import com.ibm.wala.util.collections.Filter;
import com.ibm.wala.util.debug.Assertions;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaintAnalysis {

  private CallGraph cg;
  private PointerAnalysis pa;
  /**
   * These sets are fixed at construction. Sanitizers and inputs are matched against callee-side
   * return statements, and sensitive methods only supply the search roots.
   */
  private Collection sanitizingMethods;
  private Collection sensitiveMethods;
  private Collection inputMethods;

  public TaintAnalysis(CallGraph cg, PointerAnalysis pa, TaintRule rule) {
    this(cg, pa, collect(cg, rule.sanitizers()), collect(cg, rule.sensitive()), collect(cg, rule.inputs()));
  }

  /**
   * Scans every call-graph node and keeps the node's method when the filter accepts it. Because
   * the result is a set, a method with several nodes (for example one per context) is stored once.
   */
  private static Collection collect(CallGraph cg, IMethodFilter filter) {
    Set result = new HashSet();
    for (Iterator ns = cg.iterator(); ns.hasNext();) {
      CGNode n = (CGNode) ns.next();
      if (filter.accepts(n.getMethod())) {
        result.add(n.getMethod());
      }
    }
    return result;
  }

  private TaintAnalysis(CallGraph cg, PointerAnalysis pa, 
                       Collection sanitizingMethods, 
                       Collection sensitiveMethods, Collection inputMethods) 
  {
    this.cg = cg;
    this.pa = pa;
    this.sanitizingMethods = sanitizingMethods;
    this.sensitiveMethods = sensitiveMethods;
    this.inputMethods = inputMethods;
  }

  // True if s is the return (normal or exceptional) of a call to one of the given methods.
  private boolean isX(Collection methods, Statement s) {
    // Only callee-side returns qualify, and getNode() here is the callee's node. So a statement
    // matches when it is the value coming back out of one of the listed methods.
    if (s instanceof NormalReturnCallee || s instanceof ExceptionalReturnCallee) {
      ParamStatement p = (ParamStatement) s;
      if (methods.contains( p.getNode().getMethod() )) {
        return true;
      }
    }
    return false;
  }

  final boolean isSafe(Statement s) {
    return isX(sanitizingMethods, s);
  }

  final boolean isInput(Statement s) {
    return isX(inputMethods, s);
  }

  // Every parameter of every call graph node of a sensitive method is a search root.
  private Collection gatherSearchRoots() {
    Collection result = new HashSet();

    for (Iterator xs = sensitiveMethods.iterator(); xs.hasNext(); ) {
      IMethod x = (IMethod) xs.next();
      // Each node of the method, one per context, contributes its own roots. Parameters are
      // numbered 1 through the method's parameter count. For a method with 2 parameters and 3
      // nodes this adds 6 ParamCallee roots.
      for (Iterator ys = cg.getNodes( x.getReference() ).iterator(); ys.hasNext(); ) {
        CGNode y = (CGNode) ys.next();
        int parametersNubmber = x.getNumberOfParameters();
        for (int i = 1; i <= parametersNubmber; i++) {
          result.add( new ParamCallee(y, i) );
        }
      }
    }

    return result;
  }

  public TaintResult performAnalysis() {
    // Full data dependence with no control dependence means taint only follows values as they are
    // passed along. A branch on an input does not taint the code it guards.
    SDG sdg = new SDG(cg, pa, new AstJavaModRef(), Slicer.DataDependenceOptions.FULL,
        Slicer.ControlDependenceOptions.NONE);
    final Collection roots = gatherSearchRoots();
    final Filter inputs = new Filter() {
      public boolean accepts(Object o) {
        return isInput((Statement) o);
      }
    };

    return new TaintResult() {
      private final Map result = new HashMap();
      {
        // A fresh TaintPathFinder per root gives each search its own on-path set, so state from
        // one root's walk cannot leak into another's.
        for (Iterator rs = roots.iterator(); rs.hasNext(); ) {
          Statement r = (Statement)rs.next();
          for (Iterator paths = new TaintPathFinder(TaintAnalysis.this, sdg, inputs).findPaths(r).iterator(); paths.hasNext(); ) {
            List path = (List) paths.next();
            // findPaths appends the root last, so the final element is always the ParamCallee
            // root, and its node gives the sensitive method being reached.
            ParamCallee rootStatement = (ParamCallee)path.get(path.size()-1);
            CGNode rootNode = rootStatement.getNode();
            IMethod root = rootNode.getMethod(); 

            // Paths are grouped per sensitive method in a set. Equal path lists reached from
            // different roots of the same method collapse into one.
            if (!result.containsKey(root)) {
              result.put(root, new HashSet());
            }

            ((Set)result.get(root)).add(path);
          }
        }
      }

      public Collection getTaintedMethods() {
        return (Collection)result.keySet();
      }

      public Collection getTaintedPaths(IMethod taintedMethod) {
        // Returns null for a method that no path reached, since only methods with paths are keys.
        return (Collection)result.get(taintedMethod);
      }
      
      public Iterator<IBug> iterateBugs() {
        // Builds a new set of TaintBug objects on every call: one per tainted method, carrying all
        // of that method's paths.
        Set result = new HashSet();
        for (Iterator ms = getTaintedMethods().iterator(); ms.hasNext(); ) {
          IMethod m = (IMethod) ms.next();
          Collection paths = getTaintedPaths(m);
          result.add( new TaintBug(m, paths) );
        }
        return result.iterator();
      }
      
      public void update(IBug bug) {
        // Results are read-only, so update ends in Assertions.UNREACHABLE.
        Assertions.UNREACHABLE();
      }
      
      public String toString() {
        StringBuffer sb = new StringBuffer("Taint results\n");
        for (Iterator bs = iterateBugs(); bs.hasNext(); ) {
          sb.append( ((IBug)bs.next()).toString() ).append("\n");
        }
        return sb.toString();
      }
    };
  }
}
