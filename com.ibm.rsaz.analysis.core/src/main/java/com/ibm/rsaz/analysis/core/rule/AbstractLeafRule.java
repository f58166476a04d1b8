package com.ibm.rsaz.analysis.core.rule;

/**
 * A rule that is reported only when leaf rules are enabled.
 */
public abstract class AbstractLeafRule extends AbstractAnalysisRule {
}
