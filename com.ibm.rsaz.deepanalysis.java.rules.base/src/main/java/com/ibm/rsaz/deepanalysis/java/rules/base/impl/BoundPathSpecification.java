package com.ibm.rsaz.deepanalysis.java.rules.base.impl;

import com.ibm.rsaz.deepanalysis.java.rules.base.PathSpecification;
import com.ibm.wala.ipa.cha.IClassHierarchy;

/**
 * A {@link PathSpecification} which is bound to a specific class hierarchy.
 */
public class BoundPathSpecification {
  /**
   * Method(s) which represent the bad source of paths we care to find
   */
  private final IMemberFilter source;
  
  /**
   * Method(s) which represent the bad sink of paths we care to find
   */
  private final IMemberFilter dest;
  
  
  /**
   * Method(s) which should not be on a path.
   */
  private final IMemberFilter exclusions;

  /**
   * @param p
   * @param cha the class hierarchy under which the specification should be resolved
   */
  public BoundPathSpecification(PathSpecification p, IClassHierarchy cha) {
    // Any of the three filters may be null when the specification leaves that part unset, because
    // bindFilter maps null to null.
    this.exclusions = AbstractResolvingFilter.bindFilter(p.getExclusions(), cha);
    this.source = AbstractResolvingFilter.bindFilter(p.getSource(), cha);
    this.dest= AbstractResolvingFilter.bindFilter(p.getDest(), cha);
  }

  /**
   * @return {@link IMemberFilter}
   */
  public IMemberFilter getSource() {
    return source;
  }

  /**
   * @return {@link IMemberFilter}
   */
  public IMemberFilter getDest() {
    return dest;
  }

  /**
   * @return Returns the {@link IMemberFilter} to exclude
   */
  public IMemberFilter getExclusions() {
    return exclusions;
  }

  public String toString() {
    return
      "src: " + this.source + " dest: " + this.dest + " exclude: " + this.exclusions;
  }
}
