package com.ibm.rsaz.deepanalysis.java.rules.base.equalsAndFriends;

import com.ibm.wala.cast.ir.ssa.AstAbstractInstructionVisitor;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IField;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ipa.callgraph.AnalysisOptions;
import com.ibm.wala.ipa.callgraph.impl.Everywhere;
import com.ibm.wala.ipa.cha.ClassHierarchyException;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSACheckCastInstruction;
import com.ibm.wala.ssa.SSAGetInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.ssa.SSAInvokeInstruction;
import com.ibm.wala.ssa.SSAPhiInstruction;
import com.ibm.wala.ssa.SSAPiInstruction;
import com.ibm.wala.ssa.SSAReturnInstruction;
import com.ibm.wala.types.ClassLoaderReference;
import com.ibm.wala.types.Descriptor;
import com.ibm.wala.types.FieldReference;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.Selector;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.debug.Assertions;
import com.ibm.wala.util.intset.BitVector;
import com.ibm.wala.util.strings.Atom;
import com.ibm.wala.util.strings.ImmutableByteArray;
import com.ibm.wala.util.strings.UTF8Convert;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Perform checking of methods which relate to equals, like hashCode and compareTo.
 * 
 */
public class EqualsAndFriends {

  /**
   * Reference to a fake class loader representing generated code
   */
  private static final ClassLoaderReference syntheticLoader = new ClassLoaderReference(
      Atom.findOrCreateUnicodeAtom("Synthetic"), ClassLoaderReference.Java);

  private static final Atom hashCodeAtom = Atom
      .findOrCreateUnicodeAtom("hashCode");

  private static final byte[] hashCodeDescAtom = UTF8Convert.toUTF8("()I");

  private static final Descriptor hashCodeDesc = Descriptor
      .findOrCreate(new ImmutableByteArray(hashCodeDescAtom));

  public static final MethodReference JavaLangObjectHashCode = MethodReference
      .findOrCreate(TypeReference.JavaLangObject, hashCodeAtom, hashCodeDesc);

  private static final Atom equalsAtom = Atom.findOrCreateUnicodeAtom("equals");

  private static final byte[] equalsDescAtom = UTF8Convert
      .toUTF8("(Ljava/lang/Object;)Z");

  private static final Descriptor equalsDesc = Descriptor
      .findOrCreate(new ImmutableByteArray(equalsDescAtom));

  public static final MethodReference JavaLangObjectEquals = MethodReference
      .findOrCreate(TypeReference.JavaLangObject, equalsAtom, equalsDesc);

  private static final Atom getClassAtom = Atom
      .findOrCreateUnicodeAtom("getClass");

  private static final byte[] getClassDescAtom = UTF8Convert
      .toUTF8("()Ljava/lang/Class;");

  private static final Descriptor getClassDesc = Descriptor
      .findOrCreate(new ImmutableByteArray(getClassDescAtom));

  private static final MethodReference JavaLangObjectGetClass = MethodReference
      .findOrCreate(TypeReference.JavaLangObject, getClassAtom, getClassDesc);

  private static final Atom compareToAtom = Atom
      .findOrCreateUnicodeAtom("compareTo");

  private static final byte[] compareToDescAtom = UTF8Convert
      .toUTF8("(Ljava/lang/Object;)I");

  private static final Descriptor compareToDesc = Descriptor
      .findOrCreate(new ImmutableByteArray(compareToDescAtom));

  public static final MethodReference JavaLangComparableCompareTo = MethodReference
      .findOrCreate(TypeReference.JavaLangComparable, compareToAtom,
          compareToDesc);

  private final static int THIS_VALUE_NUMBER = 1;

  private final static int THAT_VALUE_NUMBER = 2;

  /**
   * Class hierarchy in which the subject program types reside
   */
  private final IClassHierarchy cha;

  /**
   * Cache for holding IRs
   */
  private final AnalysisCache cache;

  /**
   * Options for analysis
   */
  private final AnalysisOptions options;

  /**
   * Set up the checker to deal with a particular scope and class hierarchy
   * 
   * @param cha
   *          interesting classes in the analysis
   */
  public EqualsAndFriends(IClassHierarchy cha, AnalysisCache cache,
      AnalysisOptions options) {
    this.cha = cha;
    this.cache = cache;
    this.options = options;
  }

  /**
   * Check all classes for plausible equals(), hashCode(), and compareTo()
   * methods
   */
  public Result perform() {
    // Results for every class are gathered into this one Result, which the caller reads
    // afterwards.
    Result R = new Result();
    for (com.ibm.wala.classLoader.IClass klass : this.cha) {
      ClassLoaderReference loader = klass.getClassLoader().getReference();
      // Only classes from application loaders are checked. Synthetic, extension and primordial
      // classes are skipped, so library types such as java.lang.Object are never reported.
      if (!(loader.equals(syntheticLoader)
          || loader.equals(ClassLoaderReference.Extension) || loader
          .equals(ClassLoaderReference.Primordial))) {
        check(klass, R);
      }
    }
    return R;
  }

  /**
   * Runs the checks in a fixed order: hashCode, then equals, then compareTo. Each later check uses
   * the field set from the earlier one. A set stays null when that method is inherited rather than
   * declared in klass.
   */
  private void check(IClass klass, Result R) {
    HashSet<FieldReference> hashCodeFieldsRead = null;
    HashSet<FieldReference> equalsFieldsRead = null;

    IMethod hashCode = getHashCodeMethod(klass);
    // An abstract hashCode ends the whole check, so equals and compareTo of this class are skipped
    // as well.
    if (hashCode.isAbstract()) {
      return;
    }
    // Fields are only collected when klass declares hashCode itself. If it is inherited, the set
    // stays null, and a declared equals is then reported as equals without hashCode.
    if (hashCode.getDeclaringClass().equals(klass)) {
      hashCodeFieldsRead = collectFieldsDirectlyReferenced(hashCode,
          THIS_VALUE_NUMBER);
    }

    IMethod equals = getEqualsMethod(klass);
    if (equals.isAbstract()) {
      return;
    }
    // Only an equals declared in klass is checked. Its 'this' field set becomes the expected set
    // for compareTo. An inherited equals leaves that set null, and the cross-check in compareTo is
    // skipped.
    if (equals.getDeclaringClass().equals(klass)) {
      equalsFieldsRead = checkPlausibleEquals(equals, hashCodeFieldsRead, R);
    }

    IMethod compareTo = getCompareToMethod(klass);
    // compareTo may be missing, so null is allowed here. As with equals, only a declaration in
    // klass itself is checked.
    if (compareTo != null && compareTo.getDeclaringClass().equals(klass)) {
      if (compareTo.isAbstract()) {
        return;
      } else {
        checkPlausibleCompareTo(compareTo, equalsFieldsRead, R);
      }
    }
  }

  /**
   * Check if an equals() method appears plausible.
   * 
   * @param equals
   *          the desired {@link IMethod}
   * @param hashCodeFieldsRead
   *          set of fields read in the corresponding hashCode method. This
   *          field may be <code>null</code> if there is no hashCode method for
   *          this class.
   */
  private HashSet<FieldReference> checkPlausibleEquals(IMethod equals,
      HashSet<FieldReference> hashCodeFieldsRead, Result R) {

    // In WALA IR, value number 1 is the receiver and value number 2 is the first parameter. Fields
    // are therefore collected separately for 'this' and for the compared object.
    HashSet<FieldReference> thisFields = collectFieldsDirectlyReferenced(equals,
        THIS_VALUE_NUMBER);
    Set<FieldReference> thatFields = collectFieldsDirectlyReferenced(equals,
        THAT_VALUE_NUMBER);
    IClass klass = equals.getDeclaringClass();
    HashSet<FieldReference> klassFields = collectAllInstanceFields(klass);

    // check that equals and hashCode read the same fields
    if (hashCodeFieldsRead == null) {
      R.recordEqualsNoHashCode(klass);
    } else {
      // Each side is checked on its own. A field used by hashCode must be read from both 'this'
      // and the argument, or it is reported.
      if (!thisFields.containsAll(hashCodeFieldsRead)) {
        IMethod hashCodeMethod = getHashCodeMethod(klass);
        recordNeglectedFields(thisFields, hashCodeFieldsRead, equals,
            hashCodeMethod, R);
      }
      if (!thatFields.containsAll(hashCodeFieldsRead)) {
        IMethod hashCodeMethod = getHashCodeMethod(klass);
        recordNeglectedFields(thatFields, hashCodeFieldsRead, equals,
            hashCodeMethod, R);
      }
    }

    // Every instance field, inherited ones included, is expected in equals. Missing ones are
    // recorded with the class as source, which getNeglectedFields uses to tell them apart from
    // hashCode-based reports.
    if (!thisFields.containsAll(klassFields)) {
      recordNeglectedFields(thisFields, klassFields, equals, klass, R);
    }
    if (!thatFields.containsAll(klassFields)) {
      recordNeglectedFields(thatFields, klassFields, equals, klass, R);
    }
    reportBadSubClasses(equals, R);
    // Only the fields read from 'this' are passed on as the equals set for compareTo.
    return thisFields;
  }

  /**
   * Check if a compareTo() method appears plausible.
   * 
   * @param compareTo
   *          the desired {@link IMethod}
   * @param equalsFieldsRead
   *          set of fields read in the corresponding equals method. This field
   *          may be <code>null</code> if there is no equals method for this
   *          class.
   */
  private void checkPlausibleCompareTo(IMethod compareTo,
      HashSet<FieldReference> equalsFieldsRead, Result R) {

    HashSet<FieldReference> thisFields = collectFieldsDirectlyReferenced(
        compareTo, THIS_VALUE_NUMBER);
    HashSet<FieldReference> thatFields = collectFieldsDirectlyReferenced(
        compareTo, THAT_VALUE_NUMBER);
    IClass klass = compareTo.getDeclaringClass();
    HashSet<FieldReference> klassFields = collectAllInstanceFields(klass);
    // check that equals and compareTo read the same fields
    if (equalsFieldsRead != null) {
      // The comparison runs in both directions. Fields that equals reads but compareTo does not
      // are recorded against compareTo. Fields that compareTo reads but equals does not are
      // recorded against equals, with compareTo as the source.
      if (!thisFields.containsAll(equalsFieldsRead)) {
        IMethod equalsMethod = getEqualsMethod(klass);
        recordNeglectedFields(thisFields, equalsFieldsRead, compareTo,
            equalsMethod, R);
      }
      if (!thatFields.containsAll(equalsFieldsRead)) {
        IMethod equalsMethod = getEqualsMethod(klass);
        recordNeglectedFields(thatFields, equalsFieldsRead, compareTo,
            equalsMethod, R);
      }
      if (!equalsFieldsRead.containsAll(thisFields)) {
        IMethod equalsMethod = getEqualsMethod(klass);
        recordNeglectedFields(equalsFieldsRead, thisFields, equalsMethod,
            compareTo, R);
      }
      if (!equalsFieldsRead.containsAll(thatFields)) {
        IMethod equalsMethod = getEqualsMethod(klass);
        recordNeglectedFields(equalsFieldsRead, thatFields, equalsMethod,
            compareTo, R);
      }
    }

    if (!thisFields.containsAll(klassFields)) {
      recordNeglectedFields(thisFields, klassFields, compareTo, klass, R);
    }
    if (!thatFields.containsAll(klassFields)) {
      recordNeglectedFields(thatFields, klassFields, compareTo, klass, R);
    }

    reportBadSubClasses(compareTo, R);
  }

  /**
   * Check for subclasses of the declaring class of method M which may violate
   * assumptions relied upon in M, because they declare instance fields of
   * their own. To keep life simple and pragmatic, we do not report methods
   * which call getClass().
   */
  private void reportBadSubClasses(IMethod M, Result R) {
    boolean callsGetClass = callsGetClass(M);
    if (!callsGetClass) {
      IClass klass = M.getDeclaringClass();
      // computeSubClasses includes klass itself, which is why the loop skips it. Any subclass,
      // direct or indirect, that declares at least one instance field is recorded once.
      Collection subClasses = this.cha
          .computeSubClasses(klass.getReference());
      for (Iterator it = subClasses.iterator(); it.hasNext();) {
        IClass C = (IClass) it.next();
        if (C.equals(klass)) {
          continue;
        }
        Iterator cFields = C.getDeclaredInstanceFields().iterator();
        if (cFields.hasNext()) {
          R.recordSubclassAddsFields(klass, C);
        }
      }
    }
  }

  /**
   * Record set difference. Record the fact that M neglects to access the
   * difference between actualFields and expectedFields.
   */
  private void recordNeglectedFields(Set<FieldReference> actualFields,
      HashSet<FieldReference> expectedFields, IMethod M, Object fieldSource,
      Result R) {
    Set<FieldReference> missing = setDifference(expectedFields, actualFields);
    for (Iterator it = missing.iterator(); it.hasNext();) {
      FieldReference f = (FieldReference) it.next();
      R.recordNeglectedField(M, f, fieldSource);
    }
  }

  /**
   * Lookup the equals method of a class. Handles the "default equals" which is
   * inherited from java.lang.Object
   * 
   * @param klass
   *          the desired class
   * @return the equals() {@link IMethod} for klass, or default equals() if
   *         klass does not define one.
   */
  private IMethod getEqualsMethod(com.ibm.wala.classLoader.IClass klass) {
    // getMethod resolves through superclasses, so this returns the inherited Object.equals when
    // klass declares none. Callers compare the declaring class to tell the two cases apart.
    return klass.getMethod(JavaLangObjectEquals.getSelector());
  }

  /**
   * Lookup the hashCode method of a class. Handles the default hashCode
   * inherited from java.lang.Object
   * 
   * @param klass
   *          the desired class
   * @return the hashCode() {@link IMethod} for klass, or default hashCode() if
   *         klass does not define one.
   */
  private IMethod getHashCodeMethod(com.ibm.wala.classLoader.IClass klass) {
    return klass.getMethod(JavaLangObjectHashCode.getSelector());
  }

  /**
   * Lookup the compareTo method of a class.
   * 
   * @param klass
   *          the desired class
   * @return the compareTo() {@link IMethod} for klass, or <code>null</code> if
   *         klass does not define one.
   */
  private IMethod getCompareToMethod(com.ibm.wala.classLoader.IClass klass) {
    return klass.getMethod(JavaLangComparableCompareTo.getSelector());
  }

  /**
   * compute A - B
   */
  private static <T> Set<T> setDifference(HashSet<T> A, Set<T> B) {
    // The clone keeps expectedFields unchanged for the caller. A HashSet clone copies the set but
    // not its elements.
    Set<T> missing = (Set<T>) A.clone();
    missing.removeAll(B);
    return missing;
  }

  /**
   * Does a method invoke getClass?
   */
  private boolean callsGetClass(IMethod m) {
    IR ir = cache.getSSACache().findOrCreateIR(m, Everywhere.EVERYWHERE,
        options.getSSAOptions());
    // A local holder lets the anonymous visitor report a hit back, since captured locals must be
    // effectively final.
    final class Signal {
      boolean raised = false;
    }
    final Signal S = new Signal();
    AstAbstractInstructionVisitor visitor = new AstAbstractInstructionVisitor() {

      /*
       * 
       * @see
       * com.ibm.wala.ssa.SSAInstruction.IVisitor#visitInvoke(com.ibm.wala.ssa
       * .SSAInvokeInstruction)
       */
      public void visitInvoke(SSAInvokeInstruction instruction) {
        visitInvokeInternal(instruction);
      }

      private void visitInvokeInternal(SSAAbstractInvokeInstruction instruction) {
        MethodReference target = instruction.getDeclaredTarget();
        if (target
            .getSelector()
            .equals(
                EqualsAndFriends.JavaLangObjectGetClass
                    .getSelector())) {
          S.raised = true;
        }
      }
    };

    // Null slots occur in the IR instruction array and are skipped. The scan stops at the first
    // getClass call.
    SSAInstruction[] instructions = ir.getInstructions();
    for (int i = 0; i < instructions.length; i++) {
      if (instructions[i] != null) {
        instructions[i].visit(visitor);
        if (S.raised) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Collect all instance fields of a class chased up to Object.
   * 
   * @param klass
   *          the {@link IClass} of interest
   */
  private HashSet<FieldReference> collectAllInstanceFields(IClass klass) {
    HashSet<FieldReference> result = HashSetFactory.make();
    for (Iterator it = klass.getDeclaredInstanceFields().iterator(); it
        .hasNext();) {
      IField f = (IField) it.next();
      result.add(f.getReference());
    }
    try {
      // A ClassHierarchyException is treated as impossible here. It is printed and then asserted
      // unreachable.
      klass = klass.getSuperclass();
    } catch (ClassHierarchyException e) {
      e.printStackTrace();
      Assertions.UNREACHABLE();
    }
    while (klass != null) {
      for (Iterator superIt = klass.getDeclaredInstanceFields().iterator(); superIt
          .hasNext();) {
        IField f = (IField) superIt.next();
        result.add(f.getReference());
      }
      try {
        klass = klass.getSuperclass();
      } catch (ClassHierarchyException e) {
        e.printStackTrace();
        Assertions.UNREACHABLE();
      }
    }
    return result;
  }

  /**
   * Compute the set of instance fields directly accessed in some method.
   * 
   * @param m
   *          the method of interest
   * @param valueNumber
   *          a value number representing an object of interest in the method
   * @return set of instance fields directly accessed from a value that may be
   *         the 'this' or 'that' argument to m's equals or hashCode method.
   */
  private HashSet<FieldReference> collectFieldsDirectlyReferenced(IMethod m,
      final int valueNumber) {
    BitVector valueNumbersDone = new BitVector();
    return collectFieldsDirectlyReferenced(m, valueNumber, valueNumbersDone);
  }

  /**
   * Compute the set of instance fields directly accessed in some method.
   * 
   * @param m
   *          the method of interest
   * @param valueNumber
   *          a value number representing an object of interest in the method
   * @param doneAlready
   *          BitVector of value numbers already visited
   * @return set of instance fields directly accessed from a value that may be
   *         the 'this' or 'that' argument to m's equals or hashCode method.
   */
  private HashSet<FieldReference> collectFieldsDirectlyReferenced(IMethod m,
      final int valueNumber, final BitVector doneAlready) {
    final HashSet<FieldReference> result = HashSetFactory.make();
    final IClass klass = m.getDeclaringClass();

    // The IR comes from the shared cache, so every recursive call reuses the same IR for m instead
    // of building it again.
    IR ir = cache.getSSACache().findOrCreateIR(m, Everywhere.EVERYWHERE,
        options.getSSAOptions());
    AstAbstractInstructionVisitor visitor = new AstAbstractInstructionVisitor() {

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.ibm.wala.ssa.SSAInstruction.IVisitor#visitGet(com.ibm.wala.ssa
       * .SSAGetInstruction)
       */
      public void visitGet(SSAGetInstruction instruction) {
        int ref = instruction.getRef();
        // Only field reads whose object is exactly the tracked value count. Reads through other
        // values are ignored.
        if (ref == valueNumber) {
          result.add(instruction.getDeclaredField());
        }
      }

      public void visitCheckCast(SSACheckCastInstruction instruction) {
        visitAssignmentLike(instruction);
      }

      public void visitPi(SSAPiInstruction instruction) {
        visitAssignmentLike(instruction);
      }

      // A phi is followed if any of its incoming values is the tracked one. One match is enough,
      // so the loop stops there.
      public void visitPhi(SSAPhiInstruction instruction) {
        int numberOfUSes = instruction.getNumberOfUses();
        for (int i = 0; i < numberOfUSes; i++) {
          if (instruction.getUse(i) == valueNumber) {
            propagateToDef(instruction);
            break;
          }
        }
      }

      /**
       * Logic for instructions that propagate values
       */
      private void visitAssignmentLike(SSAInstruction instruction) {
        // For checkcast and pi, use 0 is the value being copied.
        if (instruction.getUse(0) == valueNumber) {
          propagateToDef(instruction);
        }
      }

      /**
       * Propagate a set of fields to a target instruction in case the def
       * propagates the value in question.
       */
      private void propagateToDef(SSAInstruction instruction) {
        int def = instruction.getDef();
        if (!doneAlready.get(def)) {
          doneAlready.set(def);
          result.addAll(collectFieldsDirectlyReferenced(m, def, doneAlready));
        }
      }

      /*
       * (non-Javadoc)
       * 
       * @see
       * com.ibm.wala.ssa.SSAInstruction.IVisitor#visitInvoke(com.ibm.wala.ssa
       * .SSAInvokeInstruction)
       */
      public void visitInvoke(SSAInvokeInstruction instruction) {
        visitInvokeInternal(instruction);
      }

      private void visitInvokeInternal(SSAAbstractInvokeInstruction instruction) {

        // Only virtual calls can have the tracked value as receiver in use 0. Static calls are
        // ignored.
        if (instruction.getCallSite().isVirtual()) {

          int receiver = instruction.getUse(0);
          if (receiver == valueNumber) {
            // The callee is resolved by selector in the declaring class of m, not in the static
            // type of the receiver.
            IMethod g = klass.getMethod(instruction.getDeclaredTarget()
                .getSelector());

            // a call to a simple getter on the value counts as an access to
            // the field it returns.
            FieldReference f = g == null ? null : computeGetterField(g);
            if (f != null) {
              result.add(f);
            }
          }
        }
      }
    };
    SSAInstruction[] instructions = ir.getInstructions();
    for (int i = 0; i < instructions.length; i++) {
      if (instructions[i] != null) {
        instructions[i].visit(visitor);
      }
    }
    return result;
  }

  /**
   * If a method appears to be a simple getter method for a field, return the
   * field. Returns null if the target does not appear to be a method which
   * just returns a field.
   */
  protected FieldReference computeGetterField(IMethod g) {
    // WALA counts the receiver as a parameter, so 1 means the getter takes no explicit arguments.
    if (g.getNumberOfParameters() != 1) {
      return null;
    }
    // Native and abstract methods have no IR body to inspect.
    if (g.isNative() || g.isAbstract()) {
      return null;
    }

    IR ir = cache.getSSACache().findOrCreateIR(g, Everywhere.EVERYWHERE,
        options.getSSAOptions());
    Iterator it = ir.iterateAllInstructions();

    SSAInstruction firstInstruction = null;
    SSAInstruction secondInstruction = null;
    if (it.hasNext()) {
      firstInstruction = (SSAInstruction) it.next();
      if (it.hasNext()) {
        secondInstruction = (SSAInstruction) it.next();
        // now, make sure there are no further SSA instructions.
        if (it.hasNext()) {
          return null;
        }

        // examine first instruction
        FieldReference result = null;
        int retV = -1;
        if (firstInstruction instanceof SSAGetInstruction) {
          SSAGetInstruction getInstruction = (SSAGetInstruction) firstInstruction;
          int receiver = getInstruction.getRef();
          // A read from any object other than the getter's own receiver is not treated as a
          // getter.
          if (receiver == THIS_VALUE_NUMBER) {
            result = getInstruction.getDeclaredField();
            retV = getInstruction.getDef();
          }
        }
        if (result == null) {
          return null;
        }

        // examine second instruction
        if (secondInstruction instanceof SSAReturnInstruction) {
          SSAReturnInstruction ret = (SSAReturnInstruction) secondInstruction;
          // The returned value must be exactly the one just read. Returning anything else rules
          // the method out.
          if (ret.getResult() == retV) {
            return result;
          } else {
            return null;
          }
        } else {
          return null;
        }
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Collects findings from perform(). Every recording method also adds the related method to
   * suspectMethods, so that set combines all kinds of report.
   */
  public class Result {

    private Set<IMethod> suspectMethods = new HashSet<IMethod>(5);

    private Set<IClass> equalsNoHashCode = new HashSet<IClass>(5);

    /**
     * Groups neglected fields by the reporting method and by the source of the expectation. The
     * source is an IMethod for cross-method checks and an IClass for class-field checks.
     */
    private class Key {
      final IMethod M;

      final Object src;

      Key(IMethod M, Object src) {
        this.M = M;
        this.src = src;
      }

      public int hashCode() {
        // Combines both parts. Keys that share a method but differ in source land in different
        // buckets.
        return M.hashCode() + 19 * src.hashCode();
      }

      public boolean equals(Object o) {
        // The cast assumes keys are only ever compared with other keys in neglectedFields.
        Key other = (Key) o;
        if (M.equals(other.M) && src.equals(other.src)) {
          return true;
        } else {
          return false;
        }
      }
    }

    private Map<Key, Set<FieldReference>> neglectedFields = new HashMap<Key, Set<FieldReference>>(
        5);

    private Map<IClass, Set<IClass>> badSubclasses = new HashMap<IClass, Set<IClass>>(
        5);

    IClassHierarchy getClassHierarchy() {
      return cha;
    }

    /**
     * Display the results as a user-readable string
     */
    public String toString() {
      StringBuffer result = new StringBuffer();
      if (equalsNoHashCode.size() > 0) {
        result.append("The following classes define equals() but not hashCode():\n");
        for (Iterator<IClass> it = equalsNoHashCode.iterator(); it.hasNext();) {
          result.append("  ").append(it.next()).append("\n");
        }
      }
      if (neglectedFields.size() > 0) {
        for (Iterator it = neglectedFields.entrySet().iterator(); it.hasNext();) {
          Map.Entry E = (Map.Entry) it.next();
          Key K = (Key) E.getKey();
          Set fields = (Set) E.getValue();
          result.append("Method ").append(K.M).append(
              " does not access the following instance fields which appear in "
                  + K.src + ":");
          for (Iterator fit = fields.iterator(); fit.hasNext();) {
            result.append("  ").append(fit.next()).append("\n");
          }
        }
      }
      if (badSubclasses.size() > 0) {
        for (Iterator it = badSubclasses.entrySet().iterator(); it.hasNext();) {
          Map.Entry E = (Map.Entry) it.next();
          IClass base = (IClass) E.getKey();
          Set subclasses = (Set) E.getValue();
          for (Iterator s = subclasses.iterator(); s.hasNext();) {
            result.append("Class ").append(s.next()).append(
                " declares instance fields and extends " + base
                    + " which implements equals()");
          }
        }
      }
      return result.toString();
    }

    /**
     * Record the fact that a class defines equals but not hashCode
     * 
     * @param klass
     */
    public void recordEqualsNoHashCode(IClass klass) {
      this.equalsNoHashCode.add(klass);
      // record an equals method as suspect
      IMethod equals = klass.getMethod(JavaLangObjectEquals.getSelector());
      suspectMethods.add(equals);
    }

    /**
     * Record the fact that class C adds instance fields to base, whose equals()
     * method does not call getClass().
     * 
     * @param klass
     * @param C
     */
    public void recordSubclassAddsFields(IClass klass, IClass C) {
      // One set of subclasses is kept per base class and is created on first use. Adding the same
      // subclass again leaves one entry.
      Set<IClass> subclasses = (Set<IClass>) this.badSubclasses.get(klass);
      if (subclasses == null) {
        subclasses = new HashSet<IClass>(2);
        this.badSubclasses.put(klass, subclasses);
      }
      subclasses.add(C);
      // record an equals method as suspect
      IMethod equals = klass.getMethod(JavaLangObjectEquals.getSelector());
      suspectMethods.add(equals);
    }

    /**
     * Record the fact that some instance field is not accessed in a method
     * where it might be expected.
     * 
     * @param M
     *          the method of interest
     * @param f
     *          the {@link FieldReference} which is not accessed
     * @param fieldSource
     *          the "expected" source for f
     */
    public void recordNeglectedField(IMethod M, FieldReference f,
        Object fieldSource) {
      Key K = new Key(M, fieldSource);
      Set<FieldReference> fields = (Set<FieldReference>) this.neglectedFields
          .get(K);
      if (fields == null) {
        fields = new HashSet<FieldReference>(5);
        this.neglectedFields.put(K, fields);
      }
      fields.add(f);
      this.suspectMethods.add(M);
    }

    /**
     * Return an iterator over suspect methods
     * 
     * @return Iterator of {@link IMethod}
     */
    public Iterator<IMethod> getSuspectMethods() {
      return this.suspectMethods.iterator();
    }

    /**
     * Return a Set of bad subclasses of class of a method.
     * 
     * @param method
     * @return {@link Set} of {@link IClass}es, or <code>null</code> if there
     *         are no known bad subclasses.
     */
    public Set getBadSubclasses(IMethod method) {
      // Looked up by the declaring class of the method. The result is null when nothing was
      // recorded for that class.
      return (Set) this.badSubclasses.get(method.getDeclaringClass());
    }

    /**
     * Has class C defined equals but no hashCode?
     * 
     * @param C
     *          a class of interest
     * @return true iff C defines equals but no hashCode
     */
    public boolean hasEqualsButNoHashCode(IClass C) {
      return equalsNoHashCode.contains(C);
    }

    /**
     * Return the set of instance fields of its declaring class which method M
     * neglects to access.
     * 
     * @param method
     *          the IMethod of interest
     * @return {@link Collection} of {@link FieldReference}s, empty if the
     *         method has no neglected fields.
     */
    public Set<FieldReference> getNeglectedFields(IMethod method) {
      HashSet<FieldReference> result = new HashSet<FieldReference>(4);
      for (Iterator<Map.Entry<Key, Set<FieldReference>>> it = this.neglectedFields
          .entrySet().iterator(); it.hasNext();) {
        Map.Entry<Key, Set<FieldReference>> E = it.next();
        Key K = E.getKey();
        // Only class-sourced entries, plus any whose source is the method itself, are included.
        // Entries whose source is hashCode, equals or compareTo are excluded; they are served by
        // the selector-based getters.
        if (K.M.equals(method)) {
          if (K.src.equals(method)) {
            result.addAll(E.getValue());
          } else if (K.src.equals(method.getDeclaringClass())) {
            result.addAll(E.getValue());
          }
        }
      }
      return result;
    }

    /**
     * Return the set of instance fields read by the hashCode method which
     * method M neglects to access.
     * 
     * @param method
     *          the IMethod of interest
     * @return {@link Collection} of {@link FieldReference}s, empty if the
     *         method has no neglected fields.
     */
    public Set getNeglectedFieldsFromHashCode(IMethod method) {
      return getNeglectedFieldsFromSelector(method,
          JavaLangObjectHashCode.getSelector());
    }

    /**
     * Return the set of instance fields read by the compareTo method which
     * method M neglects to access.
     * 
     * @param method
     *          the IMethod of interest
     * @return {@link Collection} of {@link FieldReference}s, empty if the
     *         method has no neglected fields.
     */
    public Set getNeglectedFieldsFromCompareTo(IMethod method) {
      return getNeglectedFieldsFromSelector(method,
          JavaLangComparableCompareTo.getSelector());
    }

    /**
     * Return the set of instance fields read by the equals method which method
     * M neglects to access.
     * 
     * @param method
     *          the IMethod of interest
     * @return {@link Collection} of {@link FieldReference}s, empty if the
     *         method has no neglected fields.
     */
    public Set getNeglectedFieldsFromEquals(IMethod method) {
      return getNeglectedFieldsFromSelector(method,
          JavaLangObjectEquals.getSelector());
    }

    /**
     * Return the set of instance fields read by the method with a given
     * selector which method M neglects to access.
     * 
     * @param method
     *          the IMethod of interest
     * @return {@link Collection} of {@link FieldReference}s, empty if the
     *         method has no neglected fields.
     */
    private Set<FieldReference> getNeglectedFieldsFromSelector(IMethod method,
        Selector S) {
      HashSet<FieldReference> result = new HashSet<FieldReference>(4);
      for (Iterator<Map.Entry<Key, Set<FieldReference>>> it = this.neglectedFields
          .entrySet().iterator(); it.hasNext();) {
        Map.Entry<Key, Set<FieldReference>> E = it.next();
        Key K = E.getKey();
        if (K.M.equals(method)) {
          // Class-sourced entries are skipped. Only entries whose source method has selector S are
          // merged.
          if (K.src instanceof IMethod) {
            IMethod m = (IMethod) K.src;
            if (m.getReference().getSelector().equals(S)) {
              result.addAll(E.getValue());
            }
          }
        }
      }
      return result;
    }
  }
}
