/*
 * Stand-in for the typestate engine's TemporalSpecification (com.ibm.resmgmt.storeless is not available): only the members this project calls, written from its callers.
 */
package com.ibm.resmgmt.storeless.spec;

public final class TemporalSpecification implements ITemporalSpecification {
	private final IMethodFilter source;
	private final IMethodFilter sink;
	private final Kind kind;
	private final boolean useReceiver;

	private TemporalSpecification(IMethodFilter source, IMethodFilter sink, Kind kind, boolean useReceiver) {
		this.source = source;
		this.sink = sink;
		this.kind = kind;
		this.useReceiver = useReceiver;
	}

	public static ITemporalSpecification spec(IMethodFilter source, IMethodFilter sink, Kind kind, boolean useReceiver) {
		return new TemporalSpecification(source, sink, kind, useReceiver);
	}

	public IMethodFilter source() {
		return source;
	}

	public IMethodFilter sink() {
		return sink;
	}

	public Kind kind() {
		return kind;
	}

	public boolean useReceiver() {
		return useReceiver;
	}
}
