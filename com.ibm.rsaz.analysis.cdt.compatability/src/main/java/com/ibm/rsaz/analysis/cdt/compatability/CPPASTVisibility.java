/*
 * Finds the CDT visibility label interface by reflection, so callers can test an AST node for it
 * and read its visibility without compiling against that type. The static initializer loads the
 * interface, copies its three int constants into the public fields, and looks up its no-argument
 * getVisibility method. The two public methods then use the cached class and method.
 */
package com.ibm.rsaz.analysis.cdt.compatability;

import com.ibm.rsaz.analysis.core.logging.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This code is only here to be compatible with other version of cdt.
 *
 */
public class CPPASTVisibility {
	private static Class<?> labelClass = null;
	private static Method visibilityGetter = null;
	
	/**
	 * Each constant stays -1 when the interface or its field cannot be read, because that failure
	 * is only logged.
	 */
	public static int v_public = -1;
	public static int v_protected = -1;
	public static int v_private = -1;
	
	static {
		try {
			// The first name is tried, and the second is loaded only when the first is not found.
			labelClass = Class.forName("org.eclipse.cdt.core.dom.ast.cpp.ICPPASTVisiblityLabel");
		} catch (ClassNotFoundException ex) {
			try {
				labelClass = Class.forName("org.eclipse.cdt.core.dom.ast.cpp.ICPPASTVisibilityLabel");
			} catch (ClassNotFoundException ex1) {
				Log.severe("", ex1); //$NON-NLS-1$
			} catch (RuntimeException ex1) {
				Log.severe("", ex1); //$NON-NLS-1$
			}
		} catch (RuntimeException ex) {
			Log.severe("", ex); //$NON-NLS-1$
		}
		
		try {
			v_public = labelClass.getField("v_public").getInt(labelClass);
			v_private = labelClass.getField("v_private").getInt(labelClass);
			v_protected = labelClass.getField("v_protected").getInt(labelClass);
		} catch (RuntimeException ex) {
			Log.severe("", ex); //$NON-NLS-1$
		} catch (IllegalAccessException ex) {
			Log.severe("", ex); //$NON-NLS-1$
		} catch (NoSuchFieldException ex) {
			Log.severe("", ex); //$NON-NLS-1$
		}
		
		try {
			visibilityGetter = labelClass.getMethod("getVisibility");
		} catch (SecurityException ex) {
			Log.severe("", ex); //$NON-NLS-1$
		} catch (NoSuchMethodException ex) {
			Log.severe("", ex); //$NON-NLS-1$
		}
	}
	
	
	public static boolean isInstanceOfCPPASTVisibility(Object obj){
		return labelClass.isInstance(obj);
	}
	
	public static int getVisibility(Object obj){
		// The method returns 0 when the reflective call fails, because each exception is logged
		// and swallowed.
		int retVal = 0;

		try {
			retVal = (Integer) visibilityGetter.invoke(obj);
		} catch (IllegalArgumentException ex) {
			Log.severe("", ex); //$NON-NLS-1$
		} catch (IllegalAccessException ex) {
			Log.severe("", ex); //$NON-NLS-1$
		} catch (InvocationTargetException ex) {
			Log.severe("", ex); //$NON-NLS-1$
		}
		
		return retVal;
	}
}
