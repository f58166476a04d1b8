package com.ibm.rsaz.analysis.architecture.core.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TranslationUnitData extends NamedElementData {

	/**
	* Set of TranslationUnitData that this TranslationUnitData depends upon
	*/
	private Set<TranslationUnitData> dependencies;

	/**
	* Set of TranslationUnitData that depend upon this TranslationUnitData
	*/
	private Set<TranslationUnitData> dependents;

	public TranslationUnitData(String name, Object data) {
		super(name, data);
	}

	/**
	 * @param tuData
	 */
	public void addDependency(TranslationUnitData tuData) {
		// Like DomainData, the two adds mirror each other and stop once the second add fails.
		if (this.dependencies == null) {
			this.dependencies = new HashSet<TranslationUnitData>(2);
		}

		if (this.dependencies.add(tuData)) {
			tuData.addDependent(this);
		}
	}

	/**
	 * @param tuData
	 */
	public void addDependent(TranslationUnitData tuData) {
		if (this.dependents == null) {
			this.dependents = new HashSet<TranslationUnitData>(2);
		}

		if (this.dependents.add(tuData)) {
			tuData.addDependency(this);
		}
	}

	/**
	 * @return returns a Set of TranslationUnitData that depend upon this
	 *         TranslationUnitData
	 */
	public Collection<TranslationUnitData> getDependents() {
		// Empty immutable list when nothing was added, otherwise the live set.
		Collection<TranslationUnitData> _dependents = Collections.emptyList();

		if (this.dependents != null) {
			_dependents = this.dependents;
		}

		return _dependents;
	}

	/**
	 * @return returns a Set of TranslationUnitData containing the files that
	 *         this data item is dependent upon
	 */
	public Collection<TranslationUnitData> getDependencies() {
		Collection<TranslationUnitData> _dependencies = Collections.emptyList();

		if (this.dependencies != null) {
			_dependencies = this.dependencies;
		}

		return _dependencies;
	}
}
