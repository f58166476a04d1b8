package com.ibm.rsaz.analysis.architecture.core.data;

import java.util.HashMap;
import java.util.Map;

/**
 * AssociationDataPool is a pool for the AssociationData. It contains methods to
 * create and find(if exists) an AssociationData for various types of
 * associations
 * 
 */
public class AssociationDataPool {

	/**
	 * Caches one AssociationData per (type, source, target), so repeated createOrFind calls return
	 * the same instance.
	 */
	private Map<AssociationInfo, AssociationData> associationInfo = new HashMap<AssociationInfo, AssociationData>(
			10);

	/**
	 * <p>
	 * Key name of the association cache.
	 * </p>
	 */
	public static final String ARCHITECTURE_ASSOICATION_CACHE = "architecturaldiscovery.associationCash";
	 
	/**
	 * Lookup key; equality uses identity of source and target, not equals().
	 */
	private static final class AssociationInfo {

		private byte type;

		private ElementData source = null;

		private ElementData target = null;

		private AssociationInfo(byte typeValue, ElementData sourceValue,
				ElementData targetValue) {
			this.source = sourceValue;
			this.target = targetValue;
			this.type = typeValue;
		}

		public boolean equals(Object obj) {
			if (obj == this)
				return true;

			if (obj instanceof AssociationInfo) {
				AssociationInfo info = (AssociationInfo) obj;
				// Identity comparison means two equal but distinct ElementData objects give
				// different keys.
				if ((info.getType() == this.type)
						&& (info.getSource() == this.source)
						&& (info.getTarget() == this.target))
					return true;
				else
					return false;
			}

			return false;
		}

		public int hashCode() {
			// Null source or target throws NullPointerException here, so createOrFind calls need
			// non-null elements. Example: hashes 5 and 3 with type 1 give 5 + 51 + 289 = 345.
			return this.source.hashCode() + this.target.hashCode()
					* 17 + this.type * 17 * 17;
		}

		private byte getType() {
			return this.type;
		}

		private ElementData getSource() {
			return this.source;
		}

		private ElementData getTarget() {
			return this.target;
		}
	}

	// creates or finds an association of type dependency for a given source and
	// target
	public AssociationData createOrFindDependency(ElementData sourceElement,
			ElementData targetElement) {
		// A new key is built on every call; only the first call for a triple stores the
		// association.
		AssociationInfo newInfo = new AssociationInfo(
				AssociationData.DEPENDENCY, sourceElement, targetElement);
		AssociationData data = this.associationInfo.get(newInfo);
		if (data == null) {
			// Builds the association in the static creator, then caches it under the key.
			data = createDependency(sourceElement, targetElement);
			associationInfo.put(newInfo, data);
		}

		return data;
	}

	// creates an association of type dependency for a given source and target
	public static AssociationData createDependency(ElementData sourceElement,
			ElementData targetElement) {
		AssociationData data = AssociationData.createDependency(sourceElement,
				targetElement);

		return data;
	}

	// creates or finds an association of type Uses for a given source and
	// target
	public AssociationData createOrFindUses(TypeData sourceElement,
			TypeData targetElement) {
		AssociationInfo newInfo = new AssociationInfo(AssociationData.USES,
				sourceElement, targetElement);
		AssociationData data = this.associationInfo.get(newInfo);
		if (data == null) {
			data = createUses(sourceElement, targetElement);
			associationInfo.put(newInfo, data);
		}

		return data;
	}

	// creates an association of type Uses for a given source and target
	public static AssociationData createUses(TypeData sourceElement,
			TypeData targetElement) {
		AssociationData data = AssociationData
				.createUses(sourceElement, targetElement);

		return data;
	}

	// creates or finds an association of type Implements for a given source and
	// target

	public AssociationData createOrFindImplements(TypeData sourceElement,
			TypeData targetElement) {
		AssociationInfo newInfo = new AssociationInfo(
				AssociationData.IMPLEMENTS, sourceElement, targetElement);
		AssociationData data = this.associationInfo.get(newInfo);
		if (data == null) {
			data = createImplements(sourceElement, targetElement);
			associationInfo.put(newInfo, data);
		}

		return data;
	}

	// creates an association of type Implements for a given source and target
	public static AssociationData createImplements(TypeData sourceElement,
			TypeData targetElement) {
		AssociationData data = AssociationData.createImplements(sourceElement,
				targetElement);

		return data;
	}

	// creates or finds an association of type Generalization for a given source
	// and target

	public AssociationData createOrFindGeneralization(TypeData sourceElement,
			TypeData targetElement) {
		AssociationInfo newInfo = new AssociationInfo(
				AssociationData.GENERALIZATION, sourceElement, targetElement);
		AssociationData data = this.associationInfo.get(newInfo);
		if (data == null) {
			data = createGeneralization(sourceElement, targetElement);
			associationInfo.put(newInfo, data);
		}

		return data;
	}

	// creates an association of type Generalization for a given source and
	// target

	public static AssociationData createGeneralization(TypeData sourceElement,
			TypeData targetElement) {
		AssociationData data = AssociationData.createGeneralization(
				sourceElement, targetElement);

		return data;
	}

	// creates or finds an association of type Aggregation for a given source and
	// target

	public AssociationData createOrFindAggregation(TypeData sourceElement,
			TypeData targetElement) {
		AssociationInfo newInfo = new AssociationInfo(
				AssociationData.AGGREGATION, sourceElement, targetElement);
		AssociationData data = this.associationInfo.get(newInfo);
		if (data == null) {
			data = createAggregation(sourceElement, targetElement);
			associationInfo.put(newInfo, data);
		}

		return data;
	}

	// creates an association of type Aggregation for a given source and target
	public static AssociationData createAggregation(TypeData sourceElement,
			TypeData targetElement) {
		AssociationData data = AssociationData.createAggregation(
				sourceElement, targetElement);

		return data;
	}

}
