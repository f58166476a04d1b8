package com.ibm.rsaz.analysis.core.element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

/**
 * An element of the analysis tree: the manager owns providers, providers own categories,
 * categories own categories and rules. Elements are declared in plugin.xml.
 */
public abstract class AbstractAnalysisElement extends AbstractLightWeightAnalysisElement {

	private String id;
	private String pluginId;
	private String iconName;
	private AbstractAnalysisElement owner;
	private List<AbstractAnalysisElement> ownedElements;
	/**
	 * Keyed by name in declaration order. A later parameter of the same name replaces the earlier
	 * one.
	 */
	private final Map<String, AnalysisParameter> parameters = new LinkedHashMap<String, AnalysisParameter>();

	/**
	 * Reads id, label, icon and parameters from the element's declaration.
	 */
	public void initialize(IConfigurationElement config) {
		id = config.getAttribute("id"); //$NON-NLS-1$
		setLabel(config.getAttribute("label")); //$NON-NLS-1$
		iconName = config.getAttribute("icon"); //$NON-NLS-1$
		// The name of the contributing bundle.
		pluginId = config.getContributor().getName();
		for (IConfigurationElement param : config.getChildren("parameter")) { //$NON-NLS-1$
			AnalysisParameter parameter = new AnalysisParameter(param.getAttribute("name"), //$NON-NLS-1$
					param.getAttribute("label"), param.getAttribute("value"), //$NON-NLS-1$ //$NON-NLS-2$
					param.getAttribute("comboValues")); //$NON-NLS-1$
			parameters.put(parameter.getName(), parameter);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPluginId() {
		return pluginId;
	}

	public String getIconName() {
		return iconName;
	}

	public AbstractAnalysisElement getOwner() {
		return owner;
	}

	/**
	 * @return the owned elements, or null for an element that owns none
	 */
	public List<AbstractAnalysisElement> getOwnedElements() {
		return ownedElements;
	}

	public void addOwnedElement(AbstractAnalysisElement element) {
		if (ownedElements == null) {
			ownedElements = new ArrayList<AbstractAnalysisElement>();
		}
		ownedElements.add(element);
		// The back link lets getOwner and getProvider walk up the tree.
		element.owner = this;
	}

	/**
	 * @return the provider this element belongs to
	 */
	public AbstractAnalysisProvider getProvider() {
		AbstractAnalysisElement element = this;
		// Walks up to the first provider. Returns null for elements not below a provider, such as
		// the manager.
		while (element != null && !(element instanceof AbstractAnalysisProvider)) {
			element = element.getOwner();
		}
		return (AbstractAnalysisProvider) element;
	}

	/**
	 * @return the level of the SEVERITY parameter, as markers and icons show it: 2 (severe) for 2 to 4, 1 (warning)
	 *         for 1, else 0 (recommendation)
	 */
	public int getSeverityLevel() {
		AnalysisParameter severity = getParameter("SEVERITY"); //$NON-NLS-1$
		// A missing SEVERITY parameter counts as level 0.
		String value = severity == null ? "" : severity.getValue(); //$NON-NLS-1$
		// The value is a combo index: "3" gives 2, "1" gives 1, and "0" or anything else gives 0.
		return value.matches("[234]") ? 2 : "1".equals(value) ? 1 : 0; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public AnalysisParameter getParameter(String name) {
		return parameters.get(name);
	}

	public Collection<AnalysisParameter> getParameterList() {
		return parameters.values();
	}

	public int getParameterCount() {
		return parameters.size();
	}
}
