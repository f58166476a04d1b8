/*
 * Stand-in for WALA's Assertions (com.ibm.wala is not used by this project): only the members this project calls, written from its callers.
 */
package com.ibm.wala.util.debug;

public class Assertions {
	public static void _assert(boolean b) {
		if (!b) {
			throw new IllegalStateException();
		}
	}

	public static void _assert(boolean b, String message) {
		if (!b) {
			throw new IllegalStateException(message);
		}
	}

	public static void productionAssertion(boolean b, String message) {
		_assert(b, message);
	}

	public static void UNREACHABLE() {
		throw new IllegalStateException();
	}

	public static void UNREACHABLE(String message) {
		throw new IllegalStateException(message);
	}
}
