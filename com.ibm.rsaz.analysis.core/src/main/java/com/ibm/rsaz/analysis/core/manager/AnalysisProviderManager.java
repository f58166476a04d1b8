/*
 * Builds the analysis tree once from three extension points, then filters resources and runs
 * providers. Providers come first, then categories (attached to a provider or a parent category by
 * id), then rules (attached to a category by id), all indexed by id. A run first sets the
 * resources and expands each selected element with no selected children into its whole subtree. It
 * then runs each selected provider in tree order against the same history, while isInScope
 * answers, from the included and excluded lists set beforehand, whether a file belongs to the run.
 */
package com.ibm.rsaz.analysis.core.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

/**
 * The root of the analysis tree. Providers, categories and rules come from the extension points
 * analysisProvider, analysisCategory and analysisRule and are found by id.
 */
public class AnalysisProviderManager extends AbstractAnalysisElement {

	/**
	 * Each provider gets this many units of the monitor's work; three selected providers make a
	 * task of 300 units.
	 */
	private static final int PROGRESS_SCALE = 100;
	/**
	 * Created and loaded lazily by the synchronized getInstance, so loading happens once.
	 */
	private static AnalysisProviderManager instance;

	/**
	 * Keyed by declared id across all element kinds; a later element with the same id replaces the
	 * earlier one here.
	 */
	private final Map<String, AbstractAnalysisElement> elements = new HashMap<String, AbstractAnalysisElement>();
	/**
	 * Null or blank-only lists impose no filter; see isInScope.
	 */
	private List<String> includedResources;
	private List<String> excludedResources;
	private List<IResource> resources = new ArrayList<IResource>();

	public static synchronized AnalysisProviderManager getInstance() {
		if (instance == null) {
			instance = new AnalysisProviderManager();
			instance.load();
		}
		return instance;
	}

	/**
	 * The manager is none of the types 1 to 4 that elements report.
	 */
	public int getElementType() {
		return 0;
	}

	/**
	 * @return the providers, an empty list when none is installed
	 */
	@Override
	public List<AbstractAnalysisElement> getOwnedElements() {
		List<AbstractAnalysisElement> providers = super.getOwnedElements();
		// The empty list lets callers iterate without a null check, unlike the base class.
		return providers == null ? Collections.<AbstractAnalysisElement> emptyList() : providers;
	}

	private void load() {
		for (IConfigurationElement config : configs("analysisProvider")) { //$NON-NLS-1$
			AbstractAnalysisElement provider = create(config, null);
			if (provider != null) {
				addOwnedElement(provider);
			}
		}
		// categories may name a parent category declared after them
		List<IConfigurationElement> categories = new ArrayList<IConfigurationElement>(configs("analysisCategory")); //$NON-NLS-1$
		// Passes repeat while one attaches at least one category. If B names parent A but is read
		// before A, pass one attaches only A and pass two attaches B; categories whose owner never
		// appears stay in the list.
		boolean added = true;
		while (added && !categories.isEmpty()) {
			added = false;
			for (IConfigurationElement config : new ArrayList<IConfigurationElement>(categories)) {
				// A provider attribute takes precedence over a category attribute as the owner.
				String ownerId = config.getAttribute("provider") != null ? config.getAttribute("provider") //$NON-NLS-1$ //$NON-NLS-2$
						: config.getAttribute("category"); //$NON-NLS-1$
				AbstractAnalysisElement owner = elements.get(ownerId);
				if (owner != null) {
					AbstractAnalysisElement category = create(config, DefaultAnalysisCategory.class);
					if (category != null) {
						owner.addOwnedElement(category);
					}
					// Removed even when creation failed, so a broken declaration is not retried
					// and still ends the waiting of nothing else.
					categories.remove(config);
					added = true;
				}
			}
		}
		for (IConfigurationElement config : categories) {
			Log.severe("Category without owner: " + config.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Rules load after all categories, so any category that could be attached can own rules.
		for (IConfigurationElement config : configs("analysisRule")) { //$NON-NLS-1$
			AbstractAnalysisElement owner = elements.get(config.getAttribute("category")); //$NON-NLS-1$
			if (owner == null) {
				Log.severe("Rule without category: " + config.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			AbstractAnalysisElement rule = create(config, null);
			if (rule != null) {
				owner.addOwnedElement(rule);
			}
		}
	}

	private List<IConfigurationElement> configs(String point) {
		List<IConfigurationElement> list = new ArrayList<IConfigurationElement>();
		for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor(
				AnalysisCorePlugin.getPluginId(), point)) {
			list.add(config);
		}
		return list;
	}

	private AbstractAnalysisElement create(IConfigurationElement config, Class<? extends AbstractAnalysisElement> defaultClass) {
		try {
			// Only categories supply a default class; a declaration with a class attribute is
			// instantiated through the extension registry.
			AbstractAnalysisElement element = config.getAttribute("class") == null ? defaultClass.newInstance() //$NON-NLS-1$
					: (AbstractAnalysisElement) config.createExecutableExtension("class"); //$NON-NLS-1$
			element.initialize(config);
			// The element is indexed only after initialize has set its id; a failure in creation
			// logs the id and returns null, leaving it out of the tree.
			elements.put(element.getId(), element);
			return element;
		} catch (CoreException e) {
			Log.severe(config.getAttribute("id"), e); //$NON-NLS-1$
		} catch (ReflectiveOperationException e) {
			Log.severe(config.getAttribute("id"), e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * @return the provider, category or rule of the given id, or null
	 */
	public AbstractAnalysisElement getAnalysisElement(String id) {
		return elements.get(id);
	}

	public void setIncludedResources(List<String> includedResources) {
		this.includedResources = includedResources;
	}

	public void setExcludedResources(List<String> excludedResources) {
		this.excludedResources = excludedResources;
	}

	/**
	 * @return the resources of the current analysis run
	 */
	public List<IResource> getResources() {
		return resources;
	}

	/**
	 * Tells whether a file is in the scope that the included and excluded lists give. Entries are
	 * paths below the analyzed directory starting with the file separator, for example "/build".
	 * When the included list has entries, only files below one of them are in scope.
	 */
	public boolean isInScope(IResource resource) {
		IPath path = resource.getProjectRelativePath();
		// Drops a linked first folder, such as the source folder linked to the analyzed directory,
		// so that src/build/A.java is matched as /build/A.java with the separator of the platform.
		if (path.segmentCount() > 1 && resource.getProject().getFolder(path.segment(0)).isLinked()) {
			path = path.removeFirstSegments(1);
		}
		String name = File.separator + path.toOSString();
		boolean hasIncluded = false;
		if (includedResources != null) {
			for (String included : includedResources) {
				if (included.trim().length() > 0) {
					hasIncluded = true;
					// The first matching included entry decides: the file is in scope unless an
					// excluded entry also matches, so exclusion wins over inclusion.
					if (isBelow(name, included.trim())) {
						return !isExcluded(name);
					}
				}
			}
		}
		// Reached when no included entry matched; if any non-blank included entry exists the file
		// is out of scope, otherwise only exclusion decides.
		return !hasIncluded && !isExcluded(name);
	}

	private boolean isExcluded(String name) {
		if (excludedResources != null) {
			for (String excluded : excludedResources) {
				if (excluded.trim().length() > 0 && isBelow(name, excluded.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isBelow(String name, String entry) {
		if (!entry.startsWith(File.separator)) {
			entry = File.separator + entry;
		}
		// The separator check stops prefix clashes: entry build becomes /build and matches /build
		// and /build/A.java but not /builds/A.java.
		return name.equals(entry) || name.startsWith(entry.endsWith(File.separator) ? entry : entry + File.separator);
	}

	/**
	 * A selected element none of whose elements is selected stands for all of them.
	 */
	private void selectAll(AnalysisHistory history, AnalysisHistoryElement historyElement, AbstractAnalysisElement element) {
		if (element.getOwnedElements() != null) {
			for (AbstractAnalysisElement owned : element.getOwnedElements()) {
				// Each new history element registers itself with the history and its parent, so
				// the whole subtree becomes selected.
				selectAll(history, new AnalysisHistoryElement(history, historyElement, owned), owned);
			}
		}
	}

	/**
	 * Runs each provider selected in the history on the given resources, one after the other.
	 */
	public void synchronousAnalyze(AnalysisHistory history, List<IResource> resources, IProgressMonitor monitor) {
		// The resources are kept for the run and read by providers through getResources; null
		// becomes an empty list.
		this.resources = resources == null ? new ArrayList<IResource>() : resources;
		// Iterates over a copy, because selectAll adds entries to the history's element map during
		// the loop.
		for (AbstractAnalysisElement element : new ArrayList<AbstractAnalysisElement>(history.getSelectAnalysisElements())) {
			AnalysisHistoryElement historyElement = history.getHistoryElement(element);
			if (historyElement.getOwnedMembers().isEmpty()) {
				selectAll(history, historyElement, element);
			}
		}
		List<AbstractAnalysisProvider> providers = new ArrayList<AbstractAnalysisProvider>();
		// Providers run in the manager's order, not in selection order.
		for (AbstractAnalysisElement element : getOwnedElements()) {
			if (history.containsAnalysisElement(element)) {
				providers.add((AbstractAnalysisProvider) element);
			}
		}
		AnalysisDataCollectorsManager.addOptions(history.getSelectAnalysisElements());
		monitor.beginTask("", providers.size() * PROGRESS_SCALE); //$NON-NLS-1$
		try {
			for (AbstractAnalysisProvider provider : providers) {
				// Cancellation is checked before each provider, so the one already running
				// finishes its own work first.
				if (monitor.isCanceled()) {
					break;
				}
				AnalysisHistoryElement historyElement = history.getHistoryElement(provider);
				historyElement.startElapsedTimer();
				try {
					provider.analyze(new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE), history);
				} catch (OperationCanceledException e) {
					break;
				} catch (Exception e) {
					Log.severe(CoreMessages.bind(CoreMessages.execute_analyzeCategory_failure, provider.getLabel()), e);
				} finally {
					// Time is recorded even when the provider fails or is cancelled, and adds to
					// any earlier time of the element.
					historyElement.stopElapsedTime();
				}
			}
		} finally {
			// Runs after every outcome, including cancellation and failure, so the data collectors
			// set up by addOptions are always torn down and the monitor is completed.
			AnalysisDataCollectorsManager.tearDown();
			monitor.done();
		}
	}
}
