/*
 * Bridges the Equinox application entry point to a subclass hook: the raw command-line arguments
 * are taken from the launch context and handed to startImpl.
 */
package com.ibm.rsaz.analysis.compatability;

import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public abstract class AnalyzeApplizationBase implements IApplication {
	protected abstract void startImpl(String[] arguments) throws Exception;
	/* (non-Javadoc)
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	public Object start(IApplicationContext context) throws Exception {
		// Read in the arguments from the context
		@SuppressWarnings("rawtypes")
		Map args = context.getArguments();
		String[] stringArgs = (String[]) args.get("application.args");
		
		startImpl(stringArgs);
		// Any exception from startImpl propagates out of start, so EXIT_OK is returned only after
		// it completes normally.
		return EXIT_OK;
	}

}
