/*
 * Checks MustHappenAfterSpecification rules with the storeless DriverForRSAR instead of a very
 * busy expressions pass. perform converts each spec into a temporal specification, runs the driver
 * over the call graph from the entry nodes, and maps each violation of the condensed results to
 * the declaring class and line of its origin. Results go into a hash set keyed on class and line,
 * so two violations on one line of one class count once.
 */
package com.ibm.rsaz.analysis.deepanalysis.java.rule.util;

import com.ibm.resmgmt.storeless.driver.DriverForRSAR;
import com.ibm.resmgmt.storeless.result.IResults;
import com.ibm.resmgmt.storeless.result.SpecificationViolation;
import com.ibm.resmgmt.storeless.spec.IMethodFilter;
import com.ibm.resmgmt.storeless.spec.ITemporalSpecification;
import com.ibm.resmgmt.storeless.spec.TemporalSpecification;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.MustHappenAfterSpecification;
import com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions.MustInvokeOnReceiver;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.eclipse.util.CancelException;
import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.CallGraph;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.util.collections.HashSetFactory;

import java.util.Collection;
import java.util.Set;

/**
 * 
 * Tracker-based MustHappenAfter rule adapter
 * 
 */
public class TrackerMustHappenAfter {
    private final CallGraph cg;
    private final Set<MustHappenAfterSpecification> specs;
    private final boolean mustNotHappen;

    /**
     * Uses must-always-follow mode: mustNotHappen is false.
     */
    public TrackerMustHappenAfter(Set<MustHappenAfterSpecification> specs, CallGraph cg) {
        this.cg = cg;
        this.specs = specs;
        this.mustNotHappen = false;
    }

    public TrackerMustHappenAfter(Set<MustHappenAfterSpecification> specs, CallGraph cg, boolean mustNotHappen) {
        this.cg = cg;
        this.specs = specs;
        this.mustNotHappen = mustNotHappen;
    }


  public Collection<TrackerViolation> perform(Collection<CGNode> entries) throws CancelException {
    
    Set<ITemporalSpecification> tspecs = convertSpecsToTracker(specs, mustNotHappen);
    DriverForRSAR driver = new DriverForRSAR(tspecs, cg);
    IResults r = driver.perform(entries);
    Collection<TrackerViolation> v = convertTestResultToViolations(r);
    return v;
    
  }
  
  private Set<ITemporalSpecification> convertSpecsToTracker(Set<MustHappenAfterSpecification> specs, boolean mustNot) {
    Set<ITemporalSpecification> s = HashSetFactory.make();
    for(final MustHappenAfterSpecification spec : specs) {
      
      // Only MustInvokeOnReceiver passes true; every other spec type, including
      // MustInvokeOnResult, passes false.
      boolean useReceiver = spec instanceof MustInvokeOnReceiver;
      
      // The mode is shared by all specs in one run: MUST_NEVER_FOLLOW when mustNot, otherwise
      // MUST_ALWAYS_FOLLOW.
      ITemporalSpecification.Kind kind = mustNot ? ITemporalSpecification.Kind.MUST_NEVER_FOLLOW : ITemporalSpecification.Kind.MUST_ALWAYS_FOLLOW;

      // The spec's filters use a different IMethodFilter type than the tracker expects, so each is
      // wrapped and accepts is delegated to it. The spec is final so the anonymous classes can
      // capture it.
      IMethodFilter sourceFilter = new IMethodFilter() {
        public boolean accepts(IMethod m) { 
          return spec.getFirstFilter().accepts(m); 
        }
        
        public Set<MethodReference> accepted() {
          assert(false);
          return null;
        }
      };
      
      IMethodFilter sinkFilter = new IMethodFilter() {
        public boolean accepts(IMethod m) { 
          return 
            spec.getSecondFilter().accepts(m);
        }
        
        public Set<MethodReference> accepted() {
          assert(false);
          return null; 
        }
      };
      
      ITemporalSpecification tspec = TemporalSpecification.spec(sourceFilter, sinkFilter, kind, useReceiver);

      s.add(tspec);
    }

    return s;
  }
  
  private Collection<TrackerViolation> convertTestResultToViolations(IResults r) {
    
    IResults cvs = r.condense();
    
    // A hash set, so TrackerViolation equality merges violations that share a class and line.
    Collection<TrackerViolation> ret = HashSetFactory.make();
    
    for(ITemporalSpecification tspec : cvs.violated()) {
      Set<SpecificationViolation> svs = cvs.violations(tspec);
      for(SpecificationViolation sv: svs) {
        int line = sv.origin().lineNumber();
        MethodReference mr = sv.origin().context();
        // Resolves the origin's context method through the call graph's class hierarchy, then
        // reports that method's declaring class.
        IMethod m = cg.getClassHierarchy().resolveMethod(mr);
        IClass klass = m.getDeclaringClass();
        TrackerViolation v = new TrackerViolation(klass, line);
        ret.add(v);
      }
    }
    
    return ret;
  }

  /**
   * A reported violation, identified only by declaring class and line number.
   */
  public class TrackerViolation {

    private final int line;
    private final IClass klass;
    
    public TrackerViolation(IClass klass, int line) {
      this.line = line;
      this.klass = klass;
    }
    
    public int getLineNumber() { 
      return line; 
    }
    
    public IClass getIClass() { 
      return klass;
    }
    
    public String toString() {
      return "Line " + line + " in class " + klass;
    }
    
    /**
     * A null class hashes as 0, which agrees with equals treating two null classes as equal.
     */
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((klass == null) ? 0 : klass.hashCode());
      result = prime * result + line;
      return result;
    }

    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      if (getClass() != obj.getClass())
        return false;
      TrackerViolation other = (TrackerViolation) obj;
      if (klass == null) {
        if (other.klass != null)
          return false;
      } else if (!klass.equals(other.klass))
        return false;
      if (line != other.line)
        return false;
      return true;
    }
  }
}
