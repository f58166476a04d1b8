/*
 * Converts the violations of a MustHappenAfter result into a map from each specification to
 * lightweight Violation records that keep only a method and a source position, so the records no
 * longer need the call graph. The constructor fills the map once. getNumberOfProblems, toString
 * and iterateBugs only read it. Violation's equals and hashCode remove duplicates by method and
 * position.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.veryBusyExpressions;

import com.ibm.rsaz.deepanalysis.java.rules.base.IBug;
import com.ibm.rsaz.deepanalysis.java.rules.base.IOfflineBugObserver;
import com.ibm.rsaz.deepanalysis.java.rules.base.ResultWithSimpleSize;
import com.ibm.wala.cast.tree.CAstSourcePositionMap;
import com.ibm.wala.cast.util.SourceBuffer;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.shrikeCT.InvalidClassFileException;
import com.ibm.wala.util.collections.EmptyIterator;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.MapUtil;
import com.ibm.wala.util.debug.Assertions;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A handle on a result of a {@link MustHappenAfter} computation, but storing the results of violations without all
 * the stuff that depends on the actual call graph.
 * 
 */
public class MustHappenAfterResult implements ResultWithSimpleSize, IOfflineBugObserver {

  /**
   * Maps {@link MustHappenAfterSpecification}s to sets of violations of that specification
   */
  private final Map<MustHappenAfterSpecification, Set<Violation>> map = HashMapFactory.make(10);

  /**
   * One violation, reduced to its enclosing method and source position. The call graph node it was
   * found in is not kept.
   */
  private static class Violation implements IBug {

    final IMethod method;

    CAstSourcePositionMap.Position position;

    /**
     * Reads the method from the node while the call graph still exists. A class file failure while
     * reading the position is printed and treated as unreachable.
     */
    public Violation(MustHappenAfter.Result.Violation v) {
      method = v.getNode().getMethod();
      try {
        position = v.getPosition();
      } catch (InvalidClassFileException e) {
        e.printStackTrace();
        Assertions.UNREACHABLE();
      }

    }

    /**
     * If the position has a URL, renders the method followed by file name, position and quoted
     * source text. Otherwise renders the method followed by the position alone.
     */
    public String toString() {
      StringBuffer result = new StringBuffer(method.toString());
      if (position.getURL() != null) {
        String fileURL = position.getURL().getFile();
        // Keeps the text after the last slash, so a path "/src/pkg/Foo.java" yields "Foo.java".
        String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
        result.append("  ").append(fileName).append(":");
        result.append(position.toString()).append(" \"");
        try {
          String sourceCode = (new SourceBuffer(position)).toString();
          // Drops one trailing newline so the closing quote stays on the source line.
          if (sourceCode.endsWith("\n")) {
            sourceCode = sourceCode.substring(0, sourceCode.length() - 1);
          }
          result.append(sourceCode).append("\"\n");
        } catch (IOException e) {
          // If the source can't be read, the line is still written, with the text replaced by
          // "unknown".
          result.append("unknown\"\n");
        }
      } else {
        result.append("  ").append(position.toString()).append("\n");

      }
      return result.toString();
    }

    @Override
    public boolean equals(Object obj) {
      if (getClass().equals(obj.getClass())) {
        Violation other = (Violation) obj;
        if (method.equals(other.method) && position.equals(other.position)) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      // Uses the same two fields as equals, so equal violations hash alike and collapse into one
      // entry in a set.
      return 9241 * method.hashCode() + position.hashCode();
    }
  }

  public MustHappenAfterResult(MustHappenAfter.Result r) {
    Iterator<MustHappenAfterSpecification> it = r.getViolatedSpecifications();
    while (it.hasNext()) {
      MustHappenAfterSpecification spec = it.next();
      // A violated specification gets an entry even when its violation collection is empty.
      // toString then prints that specification's header with no items under it.
      Set<Violation> violations = MapUtil.findOrCreateSet(map, spec);
      Iterator violationIt = r.getViolations(spec).iterator();
      while (violationIt.hasNext()) {
        MustHappenAfter.Result.Violation v = (MustHappenAfter.Result.Violation) violationIt.next();
        // Adding to a set drops a second violation that has the same method and position.
        violations.add(new Violation(v));
      }
    }
  }

  /**
   * Return the number of problems found
   */
  public int getNumberOfProblems() {
    // Sums the set sizes per specification, so one violation listed under two specifications
    // counts twice. Example: sets of sizes 2 and 3 give 5.
    int result = 0;
    Iterator<Set<Violation>> it = map.values().iterator();
    while (it.hasNext()) {
      Collection violations = (Collection) it.next();
      result += violations.size();
    }
    return result;
  }

  public String toString() {
    if (map.size() == 0) {
      return "  No violations";
    }
    StringBuffer result = new StringBuffer();
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      result.append("  violations of " + entry.getKey()).append("\n");
      Collection violations = (Collection) entry.getValue();
      Iterator violationIt = violations.iterator();
      while (violationIt.hasNext()) {
        result.append("   - ").append(violationIt.next()).append("\n");
      }
    }
    return result.toString();
  }

  /**
   * Merges all sets into one HashSet, so a violation recorded under several specifications is
   * returned only once. The iteration order is not defined.
   */
  public Iterator<IBug> iterateBugs() {
    Set<IBug> result = new HashSet<IBug>();
    if (map.size() == 0) {
      return EmptyIterator.instance();
    }
    Iterator<Set<Violation>> it = map.values().iterator();
    while (it.hasNext()) {
      Collection<? extends IBug> violations = it.next();
      Iterator<? extends IBug> bugIt = violations.iterator();
      while (bugIt.hasNext()) {
        result.add(bugIt.next());
      }
    }
    return result.iterator();
  }

  /**
   * Results are built whole from a MustHappenAfter.Result, so any incremental update is treated as
   * unreachable.
   */
  public void update(IBug bug) {
    Assertions.UNREACHABLE();
  }
}
