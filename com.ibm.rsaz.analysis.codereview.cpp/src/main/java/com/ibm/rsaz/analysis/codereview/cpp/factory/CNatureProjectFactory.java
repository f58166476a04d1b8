package com.ibm.rsaz.analysis.codereview.cpp.factory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.index.IIndexChangeListener;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

import com.ibm.rsaz.analysis.codereview.cpp.CppCodeReviewPlugin;
import com.ibm.rsaz.analysis.commandline.core.util.CommandLineArgumentUtil;
import com.ibm.rsaz.analysis.core.factory.AbstractProjectFactory;

/**
 * Makes a C/C++ project for a directory of sources: a workspace project (named after the directory, with the
 * suffix "_cpp") with C and C++ natures whose linked folder "src" points at the directory. The project's own
 * files stay in the workspace. A project made before for the same directory is reused. The project is
 * indexed before it is returned, so that the rules see the bindings of the whole project.
 */
public class CNatureProjectFactory extends AbstractProjectFactory {

	private static final String SUFFIX = "_cpp"; //$NON-NLS-1$
	/** Longest wait for the indexer, in milliseconds */
	private static final int INDEX_TIMEOUT = 120000;

	private static final CNatureProjectFactory INSTANCE = new CNatureProjectFactory();

	public static CNatureProjectFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public IProject createProject(String directory, IProgressMonitor monitor) throws CoreException {
		// Making the path absolute means the link location does not depend on later changes to
		// relative resolution.
		File dir = new File(directory).getAbsoluteFile();
		IPath location = new Path(dir.getPath());
		IProject project = getProject(dir, SUFFIX, CProjectNature.C_NATURE_ID, monitor);
		if (!project.exists()) {
			IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
			project = CCorePlugin.getDefault().createCProject(description, project, monitor, CppCodeReviewPlugin.PLUGIN_PATH);
			CCProjectNature.addCCNature(project, monitor);
			// ALLOW_MISSING_LOCAL lets the link be created even when the directory does not exist.
			project.getFolder(SOURCE_FOLDER).createLink(location, IResource.ALLOW_MISSING_LOCAL, monitor);
		} else {
			// A reused project is refreshed so that files changed on disk since an earlier run are
			// seen.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}
		ICProject cproject = CoreModel.getDefault().create(project);
		// Path entries are set before indexing so the index is built with the current includes and
		// macros.
		setPathEntries(cproject, monitor);
		index(cproject, monitor);
		return project;
	}

	/**
	 * Gives the project the include paths of -I and of the -cppheaders file, and the macros of -D and of the
	 * -cppmacros file less those that -U names, in place of those of an earlier run.
	 */
	private static void setPathEntries(ICProject cproject, IProgressMonitor monitor) throws CoreException {
		List<IPathEntry> entries = new ArrayList<IPathEntry>();
		for (IPathEntry entry : CoreModel.getRawPathEntries(cproject)) {
			// Old include and macro entries are dropped and every other kind is kept, so a project
			// reused across runs is replaced each time rather than added to.
			if (entry.getEntryKind() != IPathEntry.CDT_INCLUDE && entry.getEntryKind() != IPathEntry.CDT_MACRO) {
				entries.add(entry);
			}
		}
		for (String include : values(CommandLineArgumentUtil.CPP_INCLUDES, CommandLineArgumentUtil.CPP_HEADERS_FILE)) {
			// A relative include path is resolved against the process working directory.
			entries.add(CoreModel.newIncludeEntry(Path.EMPTY, null, new Path(new File(include).getAbsolutePath())));
		}
		List<String> undefined = values(CommandLineArgumentUtil.CPP_UNDEFINE, null);
		for (String macro : values(CommandLineArgumentUtil.CPP_DEFINITION, CommandLineArgumentUtil.CPP_MACROS_FILE)) {
			// A definition is split at its first '=': "DEBUG=2" gives DEBUG with value 2, "X=a=b"
			// gives X with "a=b", and a bare "DEBUG" gets the value "1".
			int equals = macro.indexOf('=');
			String name = equals < 0 ? macro : macro.substring(0, equals);
			// An -U name drops a macro whether it came from -D or from the macros file, and it
			// must match the name exactly.
			if (!undefined.contains(name)) {
				entries.add(CoreModel.newMacroEntry(Path.EMPTY, name, equals < 0 ? "1" : macro.substring(equals + 1))); //$NON-NLS-1$
			}
		}
		CoreModel.setRawPathEntries(cproject, entries.toArray(new IPathEntry[entries.size()]), monitor);
	}

	/** The values of an option, then the lines of the file that another option names */
	private static List<String> values(String option, String fileOption) throws CoreException {
		List<String> values = new ArrayList<String>();
		Collection<String> given = CommandLineArgumentUtil.getArgumentWithMultipleValues(option);
		if (given != null) {
			values.addAll(given);
		}
		// A null fileOption, as in the -U call, means that only the option values are used.
		String file = fileOption == null ? null : CommandLineArgumentUtil.getArgument(fileOption);
		if (file != null) {
			try {
				for (String line : Files.readAllLines(new File(file).toPath())) {
					// Lines are trimmed, and blank lines are skipped.
					if (line.trim().length() > 0) {
						values.add(line.trim());
					}
				}
			} catch (IOException e) {
				// A file that cannot be read makes the whole createProject call fail with a
				// CoreException.
				throw new CoreException(new Status(IStatus.ERROR, CppCodeReviewPlugin.PLUGIN_PATH, e.toString(), e));
			}
		}
		return values;
	}

	/**
	 * Indexes the project again and waits until the indexer has rebuilt the project's index and is idle: the
	 * indexer only queues its work, and joining it may return before it started (a new project's indexer is
	 * set up later). A file that the indexer skips (empty, or not parsed) is not waited for.
	 */
	private static void index(ICProject cproject, IProgressMonitor monitor) {
		IIndexManager manager = CCorePlugin.getIndexManager();
		CountDownLatch rebuilt = new CountDownLatch(1);
		// The listener is added before reindex() so the cleared event for this project cannot be
		// missed. Events for other projects are ignored.
		IIndexChangeListener listener = event -> {
			if (event.isCleared() && cproject.equals(event.getAffectedProject())) {
				rebuilt.countDown();
			}
		};
		manager.addIndexChangeListener(listener);
		manager.reindex(cproject);
		try {
			// The result of await is not checked, so after a timeout the method still goes on to
			// joinIndexer.
			rebuilt.await(INDEX_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// An interrupt returns without joining the indexer.
			return;
		} finally {
			// The listener is removed on every path, including timeout and interrupt.
			manager.removeIndexChangeListener(listener);
		}
		// This waits, again for at most the timeout, for the queued indexing work to finish and
		// the indexer to go idle.
		manager.joinIndexer(INDEX_TIMEOUT, monitor);
	}
}
