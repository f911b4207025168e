/*
 * Stands in for an entity of the given schema while holding no data. Id and type are a fixed
 * constant, while fields, id field and handle come back null. Lists come from one empty container
 * shared by every instance. Name and description start as that constant and change only in memory,
 * with the environment ignored and no listeners told.
 */
package com.im.uiutil.difui.dfitemchooser;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFCapability;
import com.im.df.api.ddl.DFContainer;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFList;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.support.DFNewType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

class VirtualEntity implements DFEntity {

	protected final DFSchema schema;

	protected String name = VIRTUAL_ENTITY;
	protected String description = VIRTUAL_ENTITY;
	private static final String VIRTUAL_ENTITY = "virtualEntity";
	/**
	 * One static container serves all instances; it holds nothing and ignores changes, so sharing
	 * it carries no per-entity state.
	 */
	private static final DFContainer<DFList> virtualLists = new VirtualDFContainer<DFList>();

	VirtualEntity(DFSchema schema) {
		this.schema = schema;
	}

	@Override public DFSchema getSchema() {
		return schema;
	}

	@Override public DFContainer<DFField> getFields() {
		// Callers must cope with null here, unlike getLists, which always returns a container.
		return null;
	}

	@Override public DFField getIdField() {
		return null;
	}

	@Override public DFContainer<DFList> getLists() {
		return virtualLists;
	}

	@Override public Handle<DFEntity> getHandle() {
		return null;
	}

	@Override public String getId() {
		return VIRTUAL_ENTITY;
	}

	@Override public String getName() {
		return name;
	}

	/**
	 * The environment is unused, so the new name lives only in this object and getId keeps
	 * returning the constant.
	 */
	@Override public void setName(String name, DFEnvironmentRW env) {
		this.name = name;
	}

	@Override public String getDescription() {
		return description;
	}

	@Override public void setDescription(String description, DFEnvironmentRW env) {
		this.description = description;
	}

	@Override public String getType() {
		return VIRTUAL_ENTITY;
	}

	@Override public List<DFCapability> getCapabilities() {
		return new ArrayList<DFCapability>();
	}

	@Override public boolean isValid() {
		return true;
	}

	@Override public void addPropertyChangeListener(PropertyChangeListener listener) {

	}

	@Override public void removePropertyChangeListener(PropertyChangeListener listener) {

	}

	@Override public boolean isPropertyEditable(String propertyName) {
		return false;
	}


	/**
	 * Lookups return null, listings return new empty lists, removal does nothing and is never
	 * allowed, and reordering throws.
	 */
	public static final class VirtualDFContainer<T extends DFItem> implements DFContainer<T> {

		@Override public List<DFNewType<T>> getNewTypes() {
			return new ArrayList<DFNewType<T>>();
		}

		@Override public void remove(T itemToRemove, boolean destroyArtefacts, DFEnvironmentRW env) {
		}

		@Override public List<String> getAllItemIds() {
			return new ArrayList<String>();
		}

		@Override public T findItemById(String id) {
			return null;
		}

		@Override public T findItemByName(String name) {
			return null;
		}

		@Override public List<T> getItems() {
			return new ArrayList<T>();
		}

		@Override public boolean isDeleteAllowed(T itemToRemove) {
			return false;
		}

		@Override public void setItemsOrder(List<? extends T> items,
				DFEnvironmentRW env) {
			// Unlike remove, which silently does nothing, reordering fails with an exception.
			throw new UnsupportedOperationException("Not supported yet.");
		}

	}


}
