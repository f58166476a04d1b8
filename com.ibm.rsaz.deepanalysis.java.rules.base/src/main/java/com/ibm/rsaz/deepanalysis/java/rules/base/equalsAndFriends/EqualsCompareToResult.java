/*
 * Collects, for each suspect method in an EqualsAndFriends.Result, the reasons it may be a
 * problem, and exposes them as a report string, a problem count and a stream of IBug objects. The
 * constructor fills map once, keyed by method. A reason is one of three kinds: the declaring
 * IClass when equals exists without hashCode, a NeglectedFieldSet, or a BadSubclassSet.
 * getNumberOfProblems, toString and iterateBugs only read that map afterwards, and each tells the
 * reason kinds apart by runtime type. Pushing single bugs in through update is not supported.
 */
package com.ibm.rsaz.deepanalysis.java.rules.base.equalsAndFriends;

import com.ibm.rsaz.deepanalysis.java.rules.base.IBug;
import com.ibm.rsaz.deepanalysis.java.rules.base.IOfflineBugObserver;
import com.ibm.wala.cast.loader.AstMethod;
import com.ibm.wala.cast.util.SourceBuffer;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IField;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.FieldReference;
import com.ibm.wala.util.collections.EmptyIterator;
import com.ibm.wala.util.collections.MapUtil;
import com.ibm.wala.util.debug.Assertions;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * List of methods which might be problems.  A problem might be:
 * 
 *  (1) override equals() without overriding hashCode()
 *  (2) override equals() or hashCode(), but do not use all instance fields
 *  (3) subclasses that add fields
 */

public class EqualsCompareToResult implements IOfflineBugObserver {

  /**
   * Every suspect method gets an entry even if no extractor adds a reason, because findOrCreateSet
   * creates the set up front, so a method can appear in map with an empty reason set.
   */
  public EqualsCompareToResult(EqualsAndFriends.Result r) {
    Iterator<IMethod> it = r.getSuspectMethods();
    while (it.hasNext()) {
      IMethod m = (IMethod) it.next();
      Set<Object> s = MapUtil.findOrCreateSet(map, m);
      extractEqualsNoHashCode(r, m, s);
      extractNeglectedFields(r, m, s);
      extractBadSubclasses(r, m, s);
    }
  }

  private class NeglectedField implements IBug {
    NeglectedField(IField field) {
    }
  }

  private class BadSubclass implements IBug {
    BadSubclass(IClass klass) {
    }
  };

  private class EqualsNoHashCode implements IBug {
    EqualsNoHashCode(IClass klass) {
    }
  }

  private void extractNeglectedFields(EqualsAndFriends.Result r, IMethod m, Set<Object> reasons) {
    // A null result means no neglected fields were recorded for m, and then no set is added. Field
    // references are resolved against the result's class hierarchy so that the set holds IField
    // objects whose names NeglectedFieldSet.toString can print.
    if (r.getNeglectedFields(m) != null) {

      IClassHierarchy cha = r.getClassHierarchy();
      NeglectedFieldSet fs = new NeglectedFieldSet();
      Iterator fieldIt = r.getNeglectedFields(m).iterator();
      while (fieldIt.hasNext()) {
        FieldReference ref = (FieldReference) fieldIt.next();
        IField f = cha.resolveField(ref);
        fs.add(f);
      }
      reasons.add(fs);
    }
  }

  private void extractBadSubclasses(EqualsAndFriends.Result r, IMethod m, Set<Object> reasons) {
    // As with neglected fields, a null result adds nothing; otherwise all subclasses reported for
    // m go into one BadSubclassSet reason.
    if (r.getBadSubclasses(m) != null) {
      BadSubclassSet s = new BadSubclassSet();
      Iterator klassIt = r.getBadSubclasses(m).iterator();
      while (klassIt.hasNext()) {
        IClass klass = (IClass) klassIt.next();
        s.add(klass);
      }
      reasons.add(s);
    }
  }

  private void extractEqualsNoHashCode(EqualsAndFriends.Result r, IMethod m, Set<Object> reasons) {

    // Only a method whose selector equals that of Object.equals is checked, so an equals overload
    // with another parameter type is not reported here; the reason added is the declaring class
    // itself.
    if (m.getSelector().equals(EqualsAndFriends.JavaLangObjectEquals.getSelector())) {
      IClass klass = m.getDeclaringClass();
      if (r.hasEqualsButNoHashCode(klass)) {
        reasons.add(klass);
      }
    }
  }

  /**
   * Map: {@link IMethod} -> Reason[]
   * 
   * A Reason is one of
   * 
   * (1) {@link IClass} denoting a defines equals() but does not override
   * hashCode();
   * 
   * (2) {@link Collection} of {@link IField} denoting a defines equals() or
   * hashCode(), but does not use the {@link IField}s
   * 
   * (3) {@link Collection} of {@link IClass} denoting subclasses that add fields
   */
  final Map<IMethod, Set<Object>> map = new HashMap<IMethod, Set<Object>>();

  /**
   * Each map value is a reason set, which getCollectionSize counts element by element, expanding
   * nested sets. For example, a method with reasons {Foo, NeglectedFieldSet of 2 fields} counts 1
   * + 2 = 3, and a method with an empty reason set counts 0.
   */
  public int getNumberOfProblems() {
    int result = 0;
    Iterator<Set<Object>> it = this.map.values().iterator();
    while (it.hasNext()) {
      Object reason = (Object) it.next();
      if (reason instanceof Collection) {
        result += getCollectionSize( (Collection) reason);
      } else {
        result++;
      }
    }
    return result;
  }

  /**
   * Recursive leaf count: an element that is itself a Collection contributes its own leaf count
   * instead of 1, and an empty collection counts 0.
   */
  private int getCollectionSize(Collection collection) {
    int size = 0;
    Iterator iter = collection.iterator();
    while (iter.hasNext()) {
      Object element = iter.next();
      if (element instanceof Collection) {
        size += getCollectionSize( (Collection) element);
      } else {
        size++;
      }
    }
    return size;
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    // With no suspect methods the report is one indented line. Otherwise each method is followed
    // by one "    - " line per reason, printed through that reason's toString.
    if (map.size() == 0) {
      return "   No violations";
    } else {
      Iterator it = this.map.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry e = (Map.Entry) it.next();
        IMethod m = (IMethod) e.getKey();
        result.append("  ");
        result.append("Suspect method: ");
        result.append(m);
        result.append("\n");
        Set s = (Set) e.getValue();
        Iterator reasonIt = s.iterator();
        while (reasonIt.hasNext()) {
          result.append("    - ");
          result.append(reasonIt.next());
          result.append("\n");
        }
        // Source text is appended only for AST-based methods, which carry a source position. If
        // reading the source throws IOException, the listing is skipped and the report continues
        // with the next method.
        if (m instanceof AstMethod) {
          try {
            AstMethod am = (AstMethod) m;
            String methodSource = new SourceBuffer(am.getSourcePosition()).toString();
            result.append("-------- method source code ----------\n").append(methodSource);
            if (!methodSource.endsWith("\n")) {
              result.append("\n");
            }
            result.append("--------------------------------------\n\n");
          } catch (IOException ex) {
          }
        }
      }
      return result.toString();
    }
  }

  private static class NeglectedFieldSet extends HashSet<IField> {

    private static final long serialVersionUID = -8537565773710481210L;

    /**
     * Renders as "neglected fields: a, b", writing the separator only when another element
     * follows; the order is the HashSet's iteration order.
     */
    public String toString() {
      StringBuffer result = new StringBuffer("neglected fields: ");
      Iterator it = iterator();
      while (it.hasNext()) {
        IField f = (IField) it.next();
        result.append(f.getName());
        if (it.hasNext()) {
          result.append(", ");
        }
      }
      return result.toString();
    }
  }

  private static class BadSubclassSet extends HashSet<IClass> {
    private static final long serialVersionUID = -4987583822939979409L;

    /**
     * Same layout as NeglectedFieldSet, but listing class names.
     */
    public String toString() {
      StringBuffer result = new StringBuffer("subclasses that add fields: ");
      Iterator it = iterator();
      while (it.hasNext()) {
        IClass c = (IClass) it.next();
        result.append(c.getName());
        if (it.hasNext()) {
          result.append(", ");
        }
      }
      return result.toString();
    }
  }

  /*
   * @see IOfflineBugObserver#iterateBugs()
   */
  public Iterator<IBug> iterateBugs() {
    // Each reason is expanded into bugs. A class yields one EqualsNoHashCode, and each member of a
    // field set or subclass set yields its own bug, so a set of 3 fields gives 3 NeglectedField
    // bugs.
    if (map.size() == 0) {
      return EmptyIterator.instance();
    }

    HashSet<IBug> result = new HashSet<IBug>();
    Iterator<Set<Object>> it = this.map.values().iterator();
    while (it.hasNext()) {
      Set s =  it.next();
      Iterator reasonIt = s.iterator();
      while (reasonIt.hasNext()) {
        Object o = reasonIt.next();
        if (o instanceof IClass) {
          IClass klass = (IClass) o;
          result.add(new EqualsNoHashCode(klass));
        } else if (o instanceof NeglectedFieldSet) {
          Set fieldSet = (Set) o;
          Iterator fieldIt = fieldSet.iterator();
          while (fieldIt.hasNext()) {
            IField f = (IField) fieldIt.next();
            result.add(new NeglectedField(f));
          }
        } else if (o instanceof BadSubclassSet) {
          Set classSet = (Set) o;
          Iterator classIt = classSet.iterator();
          while (classIt.hasNext()) {
            IClass klass = (IClass) classIt.next();
            result.add(new BadSubclass(klass));
          }
        } else {
          // Any other reason type is something the three extract methods never add to map.
          Assertions.UNREACHABLE(o.getClass().toString());
        }
      }
    }
    return result.iterator();
  }

  /*
   * @see IOfflineBugObserver#update(IBug)
   */
  public void update(IBug bug) {
    // This observer is filled only by its constructor; pushing a bug into it reaches
    // Assertions.UNREACHABLE.
    Assertions.UNREACHABLE();
  }
}
