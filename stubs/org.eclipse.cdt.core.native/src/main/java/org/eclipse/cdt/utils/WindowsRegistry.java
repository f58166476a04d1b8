/*
 * Stand-in for org.eclipse.cdt.utils.WindowsRegistry of bundle org.eclipse.cdt.core.native:
 * only the members CDT core calls; there is no registry here, so getRegistry() answers null.
 */
package org.eclipse.cdt.utils;

public class WindowsRegistry {

	public static WindowsRegistry getRegistry() {
		return null;
	}

	public String getLocalMachineValue(String subkey, String name) {
		return null;
	}

	public String getCurrentUserValue(String subkey, String name) {
		return null;
	}

	public String getCurrentUserKeyName(String subkey, int index) {
		return null;
	}
}
