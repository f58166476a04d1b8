/*
 * Empty NLS subclass for this rules package that declares no message fields.
 */
package com.ibm.rsaz.analysis.codereview.cpp.rules;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
}
