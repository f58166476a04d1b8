/*
 * Aggregates the results of several offline bug observers, keeping one observer per concrete
 * class. update(IOfflineBugObserver) registers an observer and replaces any earlier one of the
 * same class. iterateBugs then merges the bugs of all registered observers, and toString prints
 * each observer's own report under its class name. update(IBug) and attach do nothing.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.rsaz.deepanalysis.java.rules.base.IBug;
import com.ibm.rsaz.deepanalysis.java.rules.base.IBugObserver;
import com.ibm.rsaz.deepanalysis.java.rules.base.IOfflineBugObserver;
import com.ibm.wala.util.collections.Iterator2Collection;
import com.ibm.wala.util.debug.Assertions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class AnalysisResultImpl implements IOfflineBugObserver {
  /**
   * Map: class which subclasses {@link IOfflineBugObserver} => {@link IOfflineBugObserver}
   */
  private final Map<Class<? extends IOfflineBugObserver>, IOfflineBugObserver> class2Observer = new HashMap<Class<? extends IOfflineBugObserver>, IOfflineBugObserver>();

  public String toString() {
    StringBuffer result = new StringBuffer("Results of Analysis"); 
    result.append("\n----------------------------\n");
    
    // Iteration follows the HashMap over classes, so report sections have no fixed order.
    Iterator clss = this.class2Observer.keySet().iterator();
    while (clss.hasNext()) {
      Class cls = (Class) clss.next();
      appendResult(result, cls.getName(), getObserver(cls));
    }

    return result.toString();
  }

  /**
   * Returns null for a class never registered; appendResult then omits that section.
   */
  public IBugObserver getObserver(Class klass) {
    return (IBugObserver) this.class2Observer.get(klass);
  }

  private void appendResult(StringBuffer s, String label, Object result) {
    if (result != null) {
      s.append("\n");
      s.append(label);
      s.append(":\n");
      s.append(result);
      s.append("\n");
    }
  }

  /*
   * @see IBugObserver#update(IOfflineBugObserver)
   */
  public void update(IOfflineBugObserver observer) {
    // Each bug is handed to update(IBug), which does nothing here, before the observer is stored
    // under its runtime class.
    Iterator<IBug> it = observer.iterateBugs();
    while (it.hasNext()) {
      Object o = it.next();
      Assertions._assert(o instanceof IBug, o.getClass().toString());
      IBug b = (IBug) o;
      update(b);
    }
    this.class2Observer.put(observer.getClass(), observer);
  }

  /*
   * @see IBugObserver#update(IBug)
   */
  public void update(IBug bug) {
  }

  /*
   * @see IOfflineBugObserver#iterateBugs()
   */
  public Iterator<IBug> iterateBugs() {
    // Bugs are merged into a HashSet, so a bug reported by two observers appears once only if the
    // two bug objects are equal by equals and hashCode.
    HashSet<IBug> result = new HashSet<IBug>();
    Iterator<IOfflineBugObserver> i = this.class2Observer.values().iterator();
    while (i.hasNext()) {
      IOfflineBugObserver observer = i.next();
      result.addAll(Iterator2Collection.toCollection(observer.iterateBugs()));
    }
    return result.iterator();
  }

  /*
   * @see IAnalysisResult#attach(IBugObserver)
   */
  public void attach(IBugObserver observer) {
  }
}
