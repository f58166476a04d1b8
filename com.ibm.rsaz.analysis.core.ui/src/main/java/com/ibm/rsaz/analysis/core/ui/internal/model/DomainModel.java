package com.ibm.rsaz.analysis.core.ui.internal.model;

import com.ibm.icu.text.Collator;
import com.ibm.rsaz.analysis.core.AnalysisConstants;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AbstractLightWeightAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.ui.UIMessages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The domain model holds the information shared between models and views, such as
 * the configuration of which rules and categories are selected for processing. In general
 * the model and views should not maintain their own copies of this domain data, but use
 * this domain model.
 */
public class DomainModel implements SelectionListener, TreeListener {

	private TreeViewer viewer;
	/** The singleton instance of this domain model */
	private static DomainModel instance = null;
	/** The HashMap tracking the selected status of rules and categories */
	private HashMap<AbstractAnalysisElement, DomainNode> elementNodeMap;
	/** The encoding to use when exporting and importing files */
	private static final String ENCODING = "UTF-8";  //$NON-NLS-1$
	
	
	/** Returns the singleton instance of this object */
	public static DomainModel getInstance() {
		// This is null until the first DomainModel is constructed. Each new instance replaces the
		// shared one.
		return instance;
	}

	/** 
	 * Constructor this object, for instance initialization.
	 * @param viewer The tree viewer the model manages
	 */
	public DomainModel(TreeViewer viewer) {
		instance = this;
		this.viewer = viewer;
	}
	
	/** 
	 * Initializes this object, after the domain rules have been defined
	 */
	public void initialize() {
		/* Initialize the element node Map */
		elementNodeMap = new HashMap<AbstractAnalysisElement, DomainNode>();
		// The root gets its own node because greyParentTreeItems and selectParentTreeItems climb
		// up to it and write its state.
		elementNodeMap.put(AnalysisProviderManager.getInstance(), new DomainNode());
		initialize(AnalysisProviderManager.getInstance());
	}
	private void initialize(AbstractAnalysisElement parent) {
		List<AbstractAnalysisElement> elemList = parent.getOwnedElements();
		if (elemList == null) return;
		for(AbstractAnalysisElement element: elemList) {
			elementNodeMap.put(element, new DomainNode());
			initialize(element);
		}		
	}
	
	/** 
	 * Resets this object, to reset all nodes to unselected status.
	 */
	public void reset() {
		reset(AnalysisProviderManager.getInstance());
		resetTree();
	}
	/** Initializes all domain nodes to the unselected state */
	private void reset(AbstractAnalysisElement parent) {
		List<AbstractAnalysisElement> elemList = parent.getOwnedElements();
		if (elemList == null) return;
		int size = elemList.size();
		AbstractAnalysisElement element;
		DomainNode node;
		for (int iCtr=0; iCtr < size; iCtr++) {
			element = elemList.get(iCtr);
			node = getDomainNode(element);
			// Elements that appear after initialize() get their nodes here, so the later lookups
			// in load() and save() find one.
			if (node == null) { // if elements are added after init
				node = new DomainNode();
				elementNodeMap.put(element, node);
			}
			node.setGrayed(false);
			node.setChecked(false);
			if (element.getOwnedElements() != null)
				reset(element);
		}
	}
	/** 
	 * Resets all items of the tree viewer to the unchecked state
	 */
	private void resetTree() {
		// Only items SWT has already created are visited. Items that are created later pick up
		// their state from the model through updateCheckboxes when they are expanded.
		TreeItem[] items = viewer.getTree().getItems();
		resetTree(items);
		viewer.refresh(true);
		viewer.getTree().update();
	}
	/** Sets the given tree items and their children to the unchecked state */
	private void resetTree(TreeItem[] items) {
		AbstractAnalysisElement element;
		for(int iCtr=0; iCtr < items.length; iCtr++) {
			element = (AbstractAnalysisElement) items[iCtr].getData();
			// Items without data are skipped along with their whole subtree.
			if (element  != null) {
				// Clear the check state of the tree item
				items[iCtr].setChecked(false);
				items[iCtr].setGrayed(false);
				// Recursively update the child tree items
				TreeItem[] children = items[iCtr].getItems();
				if (children.length > 0) resetTree(children);
			}
		}
	}
	
	/**
	 * Loads the tree selection from the configuration settings
	 * @param conf The launch configuration to load
	 */
	public void load(ILaunchConfiguration conf) {
		// reset() runs first so that it also creates nodes for elements added after initialize().
		// load() relies on every element having a node.
		reset();
		load(conf, AnalysisProviderManager.getInstance());
		updateTree();
	}
	private void load(ILaunchConfiguration conf, AbstractAnalysisElement parent) {
		List<AbstractAnalysisElement> elemList = parent.getOwnedElements();
		if (elemList == null) return;
		int size = elemList.size();
		AbstractAnalysisElement element;
		DomainNode node;
		for (int iCtr=0; iCtr < size; iCtr++) {
			element = elemList.get(iCtr);
			node = getDomainNode(element);
			node.setGrayed(false);
			try {
				// An element with no stored attribute loads as unchecked. The domain node must
				// exist here: getDomainNode returns null for elements that were never registered
				// by initialize() or reset().
				node.setChecked(conf.getAttribute(element.getId(), false));
			} catch (CoreException e) {
				Log.severe(element.getId(), e);
			}
			/*
			 * Load the values of any rule parameters.  Note: they are stored HTML-encoded,
			 * so we need to call decodeForHTML() here.
			 */
			if (element.getParameterCount() > 0) {
				Collection<AnalysisParameter> list = element.getParameterList();
				StringBuffer variableLabel;
				for (AnalysisParameter parameter: list) {
					// The key format "<id>.variable.<name>" must match the one used by save() and
					// by the export/import file format.
					variableLabel = new StringBuffer(element.getId()).append(".variable.").append(parameter.getName()); //$NON-NLS-1$
					String value = ""; //$NON-NLS-1$
					try {
						value = AnalysisCorePlugin.decodeForHTML(conf.getAttribute(variableLabel.toString(), "")); //$NON-NLS-1$
						// An empty stored value means the parameter was never saved. In that case
						// the parameter keeps its current value instead of being cleared.
						if (Collator.getInstance().equals(value, "")) //$NON-NLS-1$
							value = parameter.getValue();
					} catch (CoreException e) {
						Log.severe(variableLabel.toString(), e);
					}
					parameter.setValue(value);
				}
			}
			// Only checked elements recurse, so the children of an unchecked element keep the
			// unchecked state that reset() set at the start of load().
			if (node.isChecked()) {
				greyParentTreeItems(element);
				load(conf, element);
			}
		}
	}

	/**
	 * Saves the tree selection to the configuration
	 * @param conf the ILaunchConfigurationWorkingCopy
	 */
	public void save(ILaunchConfigurationWorkingCopy conf) {
		save(conf, AnalysisProviderManager.getInstance());
	}
	private void save(ILaunchConfigurationWorkingCopy conf, AbstractAnalysisElement parent) {
		List<AbstractAnalysisElement> elemList = parent.getOwnedElements();
		if (elemList == null) return;
		DomainNode node;
		for (AbstractAnalysisElement element : elemList) {
			node = getDomainNode(element);
			conf.setAttribute(element.getId(), node.isChecked());
			if (element.getParameterCount() > 0) {
				Collection<AnalysisParameter> list = element.getParameterList();
				for (AnalysisParameter parameter: list) {
					String variableLabel = new StringBuffer(element.getId()).append(".variable.").append(parameter.getName()).toString(); //$NON-NLS-1$
					// Escape the parameter value for special characters and quote characters for the specific case of
					// HTML and HTML attributes:
					conf.setAttribute(variableLabel, AnalysisCorePlugin.encodeForHTML(parameter.getValue()));
				}
			}
			if (element.getOwnedElements() != null) {
				save(conf, element);
			}
		}
	}
	
	/**
	 * Exports the tree selection information to a file.
	 * @param filePath The file path
	 */
	public void exportToFile(String filePath) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), ENCODING));
			exportToFile(bw, AnalysisProviderManager.getInstance());
		} catch (IOException e) {
			Log.severe(UIMessages.XML_EXPORT_ERROR_, e);
		} catch (CoreException e) {
			Log.severe(UIMessages.XML_EXPORT_ERROR_, e);
		} finally {
			if (bw != null) try { bw.close(); } catch (IOException e) {
				Log.severe(UIMessages.XML_EXPORT_ERROR_, e);
			}
		}
	}
	/** Helper method to recursively export rule information to the disk */
	private void exportToFile(BufferedWriter bw, AbstractAnalysisElement parent) throws CoreException, IOException {
		List<AbstractAnalysisElement> elemList = parent.getOwnedElements();
		if (elemList == null) return;
		DomainNode node;
		for (AbstractAnalysisElement element : elemList) {
			node = getDomainNode(element);
			// Only checked branches are written, so a rule whose parent is unchecked is left out
			// of the file even if its own node is checked.
			if (node.isChecked()) {
				// Element type 3 denotes a rule
				if (element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE) {
					bw.write(element.getId());
					bw.write(AnalysisConstants.LINE_SEPARATOR);
				}
				if (element.getParameterCount() > 0) {
					Collection<AnalysisParameter> list = element.getParameterList();
					for (AnalysisParameter parameter: list) {
						StringBuffer sb = new StringBuffer();
						// Escape the value for special characters within it:
						sb.append(element.getId()).append(".variable.").append(parameter.getName()).append(',').append(AnalysisCorePlugin.encodeForHTML(parameter.getValue())).append(AnalysisConstants.LINE_SEPARATOR);  //$NON-NLS-1$
						bw.write(sb.toString());
					}
				}
				// Recursively export the child items if there are any:
				if (element.getOwnedElements() != null) exportToFile(bw, element);
			}
		}
	}
	
	/**
	 * Imports information about which rules are selected from a file
	 * @param filePath The file to import
	 */
	public void importFromFile(String filePath) {
		// Import starts from a cleared selection, so the file replaces the current selection
		// rather than adding to it.
		reset();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), ENCODING));
			String line;
			line = br.readLine();
			int index;
			while (line != null) {
				index = line.indexOf(".variable.");  //$NON-NLS-1$
				if (index == -1) {
					// An unknown id gives a null element, and the null node check below skips it.
					// Blank lines end up here as well.
					AbstractAnalysisElement element = AnalysisProviderManager.getInstance().getAnalysisElement(line);
					DomainNode node = getDomainNode(element);
					if (node != null) {
						node.setChecked(true);
						node.setGrayed(false);
						selectParentTreeItems(element, true);
						greyParentTreeItems(element);
					}
				} else {
					// If the line has no comma after the variable marker, commaIndex is -1 and the
					// substring call throws an unchecked exception, which is not caught here.
					int commaIndex = line.indexOf(",");  //$NON-NLS-1$
					String ruleId = line.substring(0, index);
					String variable = line.substring(index + ".variable.".length(), commaIndex);  //$NON-NLS-1$
					String value = AnalysisCorePlugin.decodeForHTML(line.substring(commaIndex + 1));
					// Get the appropriate rule and set its variable values.
					AbstractAnalysisElement element = AnalysisProviderManager.getInstance().getAnalysisElement(ruleId);
					// The rule might have been removed since the file was exported, so check for null:
					if (element != null) {
						AnalysisParameter parameter = element.getParameter(variable);
						/*
						 * The parameter will be null if it no longer exists in the rule; this is not treated as an error:
						 */
						if (parameter != null) {
							parameter.setValue(value);
						}
					}
				}
				line = br.readLine();
			}
			// br is closed only on the success path.
			br.close();
		} catch (IOException e) {
			Log.severe(UIMessages.XML_EXPORT_ERROR_, e);
		}
	}

	/**
	 * Implements SelectionListener.widgetSelected(SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		TreeItem item = (TreeItem)e.item;
		DomainNode node;
		if (item != null) {
			// Update the domain node information to the tree view
			AbstractAnalysisElement element = (AbstractAnalysisElement) item.getData();
			node = getDomainNode(element);
			// Only checkbox toggles change the model; plain selection of a row is ignored.
			if (e.detail == SWT.CHECK) {
				node.setChecked(item.getChecked());
				// Update the status of the parent AND OWNED / CHILD nodes if the check box is selected
				if (node.isChecked()) selectParentTreeItems(element, true);
				node.setGrayed(false);
				// The new state spreads to every descendant. selectTreeItem also walks each
				// subtree itself, so deep subtrees are visited more than once; the result is the
				// same.
				if (element.getOwnedElements() != null) selectChildTreeItems(element.getOwnedElements(), node.isChecked());
				greyParentTreeItems(element);
				updateTree();
			}
		}
	}
	
	/** 
	 * Implements the selection state of all the parent items on a tree item when
	 * the child is selected.
	 * @param element The element that should be updated
	 * @param state true indicates the element should be checked, false otherwise
	*/
	private void selectParentTreeItems(AbstractAnalysisElement element, boolean state) {
		DomainNode node;
		AbstractAnalysisElement parentElement = element.getOwner();
		// Update the parent nodes
		do {
			node = getDomainNode(parentElement);
			node.setChecked(state);
			parentElement = parentElement.getOwner();
		} while (parentElement != null);
	}
	
	private void selectChildTreeItems(List<AbstractAnalysisElement> childItems, boolean state) {
		int size = childItems.size();
		AbstractAnalysisElement element;
		List<AbstractAnalysisElement> list;
		for (int jCtr=0; jCtr < size; jCtr++) {
			element = childItems.get(jCtr);
			selectTreeItem(element, state);
			list = element.getOwnedElements();
			if (list != null) selectChildTreeItems(list, state);
		}
	}

	/**
	 * Selects a tree item that is possibly part of many nested child rules
	 * @param element The rule element to select
	 */
	public void selectTreeItem(AbstractAnalysisElement element, boolean state) {
		DomainNode node = getDomainNode(element);
		node.setChecked(state);
		node.setGrayed(false);
		// Ancestors are set to the same state, even when the state is false. The
		// greyParentTreeItems call at the end then corrects them from their children.
		selectParentTreeItems(element, state);
		List<AbstractAnalysisElement> children = element.getOwnedElements();
		if (children != null) {
			for (AbstractAnalysisElement child : children) {
				selectTreeItem(child, state);				
			}
		}
		// This item might be part of a larger nested rule, and should have its status 
		// reset on the tree view.
		greyParentTreeItems(element);
	}

	/** 
	 * Implements the selection state of the parent item on a tree item when
	 * the child checkboxes change.
	 * @param element The rule element to update
	 */
	public void greyParentTreeItems(AbstractAnalysisElement element) {
		int childrenSelected;
		int childrenGrayed;
		List<AbstractAnalysisElement> children;
		DomainNode node;
		AbstractAnalysisElement parentElement = element.getOwner();
		// Update the parent nodes
		do {
			childrenSelected = 0;
			childrenGrayed = 0;
			children = parentElement.getOwnedElements();
			if (children != null) {
				int size = children.size();
				AbstractAnalysisElement child;
				for (int iCtr=0; iCtr < size; iCtr++) {
					child = children.get(iCtr);
					node = getDomainNode(child);
					// A grayed child counts only toward childrenGrayed, even when it is also
					// checked, so a parent above any partly selected branch stays grayed.
					if (node.isChecked() && !node.isGrayed()) {
						childrenSelected++;
					} else if (node.isGrayed()) {
						childrenGrayed++;
					}
				}
			}
			node = getDomainNode(parentElement);
			// If no child is checked or grayed, the parent is cleared. Its own earlier checked
			// state is dropped, so a category's check follows its children once this runs.
			if (childrenSelected == 0 && childrenGrayed == 0) {
				node.setChecked(false);
				node.setGrayed(false);
			} else {
				node.setChecked(true);
				node.setGrayed(childrenSelected < children.size());
			}
			parentElement = parentElement.getOwner();
		} while (parentElement != null);
	}
	
	/** 
	 * Updates the tree viewer with the domain model information 
	 */
	public void updateTree() {
		TreeItem[] items = viewer.getTree().getItems();
		updateTree(items);
		viewer.refresh(true);
		viewer.getTree().update();
	}
	/** Updates the tree viewer with the various nodes. */
	private void updateTree(TreeItem[] items) {
		AbstractAnalysisElement element;
		DomainNode node;
		for(int iCtr=0; iCtr < items.length; iCtr++) {
			element = (AbstractAnalysisElement) items[iCtr].getData();
			if (element  != null) {
				// Update the domain node information to the tree view
				node = getDomainNode(element);
				items[iCtr].setChecked(node.isChecked());
				items[iCtr].setGrayed(node.isGrayed());
				// Recursively update the child tree items
				TreeItem[] children = items[iCtr].getItems();
				if (children.length > 0) updateTree(children);
			}
		}
	}
	
	/**
	 * Gets an approximate count of the number of rules that have 
	 * been selected.
	 * @return an approximate count
	 */
	public int getEnabledRuleCount(AbstractAnalysisElement startElement) {
		int iCtr = 0;
		DomainNode node;
		List<AbstractAnalysisElement> children = startElement.getOwnedElements();
		// Unlike getRuleCount, this also tolerates an element without a node, counting it as not
		// enabled.
		if (children == null) return iCtr;
		for(AbstractAnalysisElement element: children) {
			// Element type 3 denotes a rule
			if (element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE) {
				node = getDomainNode(element);
				if (node != null && node.isChecked()) iCtr++;
			}
			if (element.getOwnedElements() != null)
					iCtr += getEnabledRuleCount(element);
		}
		return iCtr;
	}
	
	/**
	 * Gets an approximate count of the number of rules that 
	 * are part of the element.
	 * @param startElement The parent element on which to get a rule count
	 * @return an approximate total rule count
	 */
	public int getRuleCount(AbstractAnalysisElement startElement) {
		int iCtr = 0;
		List<AbstractAnalysisElement> children = startElement.getOwnedElements();
		if (children == null) return iCtr;
		for(AbstractAnalysisElement element: children) {
			// Element type 3 denotes a rule
			if (element.getElementType() == AbstractLightWeightAnalysisElement.TYPE_RULE) {
				iCtr++;
			}
			/*
			 * Categories and rules can own further elements, so count the rules below them too:
			 */
			if (element.getOwnedElements() != null)
				iCtr += getRuleCount(element);
		}
		return iCtr;
	}
	
	/** Helper method to get the domain node of the element */
	private DomainNode getDomainNode(AbstractAnalysisElement element) {
		// This returns null for any element that was not registered by initialize() or reset().
		// Most callers dereference the result without checking it.
		return elementNodeMap.get(element);
	}
	
	/**
	 * Implements SelectionListener.widgetDefaultSelected(SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	/*
	 * Implements TreeListener.treeCollapsed(TreeEvent)
	 */
	public void treeCollapsed(TreeEvent e) {
		return;
	}
	/*
	 * Implements TreeListener.treeExpanded(TreeEvent)
	 * @param e The TreeEvent
	 */
	public void treeExpanded(TreeEvent e) {
		TreeItem item = (TreeItem)e.item;
		updateCheckboxes(item);
	}
	/** Helper method to update the check box information when a tree
	 * expands. Creates an artificial memory of the previous selection
	 * state of the check box.
	 */
	private void updateCheckboxes(TreeItem item) {
		// Lazily set the tree items information from the model when expanded:
		TreeItem[] items = item.getItems();
		AbstractAnalysisElement element;
		DomainNode node;
		for(int iCtr=0; iCtr < items.length; iCtr++) {
			element = (AbstractAnalysisElement) items[iCtr].getData();
			node = getDomainNode(element);
			items[iCtr].setChecked(node.isChecked());
			items[iCtr].setGrayed(node.isGrayed());
		}
	}
	
}
