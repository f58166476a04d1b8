/*
 * Stand-in for org.eclipse.cdt.utils.spawner.EnvironmentReader of bundle org.eclipse.cdt.core.native:
 * only the members CDT core calls; the environment comes from System.getenv.
 */
package org.eclipse.cdt.utils.spawner;

import java.util.Properties;

public class EnvironmentReader {

	public static Properties getEnvVars() {
		Properties p = new Properties();
		p.putAll(System.getenv());
		return p;
	}

	public static String getEnvVar(String name) {
		return System.getenv(name);
	}
}
