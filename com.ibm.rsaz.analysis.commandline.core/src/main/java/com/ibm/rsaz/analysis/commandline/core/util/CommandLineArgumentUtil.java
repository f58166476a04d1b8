/*
 * Keeps parsed command-line arguments in two static maps that the whole process shares, keyed by
 * names such as the constants below. One map holds a single value per key, and the other collects
 * every value given for a key. Both maps are created on the first set call, so getters return null
 * for unknown keys and also before any value is set. Calls with a null key or null value are
 * ignored.
 */
package com.ibm.rsaz.analysis.commandline.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CommandLineArgumentUtil {

	public static final String JAVA_CLASSPATH_ARG = "javacp"; //$NON-NLS-1$
	public static final String CPP_HEADERS_FILE = "cppheaders"; //$NON-NLS-1$
	public static final String CPP_MACROS_FILE = "cppmacros"; //$NON-NLS-1$
	public static final String BIN_DIRECTORY_ARG = "bindirectory"; //$NON-NLS-1$
	public static final String CLASSPATH_SEPARATOR = ";"; //$NON-NLS-1$
	public static final String JAR_EXTENSION = ".jar"; //$NON-NLS-1$
	public static final String CLASS_EXTENSION = ".class"; //$NON-NLS-1$
	
	public static final String EXPORT_DIRECTORY_ARG = "exportdirectory"; //$NON-NLS-1$

	public static final String REPORT_DIRECTORY_ARG = "reportdirectory"; //$NON-NLS-1$
	
	public static final String CPP_DEFINITION = "D"; //$NON-NLS-1$
	public static final String CPP_UNDEFINE = "U"; //$NON-NLS-1$
	public static final String CPP_UNDEFINE_LOWER_CASE = "u"; //$NON-NLS-1$
	public static final String CPP_INCLUDES = "I"; //$NON-NLS-1$
	
	public static final String NO_RECURSION = "norecursion"; //$NON-NLS-1$

	private static Map<String, String> argumentMap;
	private static Map<String, Collection<String>> argumentWithMultipleValuesMap;

	/**
	 * A later call with the same key replaces the earlier value.
	 */
	public static void setArgument( String argumentKey, String argumentValue ) {
		if( argumentKey != null && argumentValue != null ) {
			if( argumentMap == null ) {
				argumentMap = new HashMap<String, String>( 2 );
			}

			argumentMap.put( argumentKey, argumentValue );
		}
	}

	public static String getArgument( String argumentKey ) {
		String value = null;
		if( argumentMap != null  ) {
			value = argumentMap.get( argumentKey );
		}

		return value;
	}

	/**
	 * Values are appended rather than replaced, and duplicates are kept: adding "a" twice under
	 * "I" gives a list of two entries, in call order.
	 */
	public static void setArgumentWithMultipleValues( String argumentKey, String argumentValue ) {
		if( argumentKey != null && argumentValue != null ) {
			Collection<String> values = null;
			if( argumentWithMultipleValuesMap == null ) {
				argumentWithMultipleValuesMap = new HashMap<String, Collection<String>>( 2 );
			} else {
				values = argumentWithMultipleValuesMap.get( argumentKey );
			}

			if( values == null ) {
				values = new ArrayList<String>( 2 );
				argumentWithMultipleValuesMap.put( argumentKey, values );
			}

			values.add( argumentValue );
		}
	}

	/**
	 * Returns the stored collection itself, so a caller who changes it changes the values held for
	 * that key.
	 */
	public static Collection<String> getArgumentWithMultipleValues( String argumentKey ) {
		Collection<String> values = null;
		if( argumentWithMultipleValuesMap != null  ) {
			values = argumentWithMultipleValuesMap.get( argumentKey );
		}

		return values;
	}
}
