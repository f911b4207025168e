/*
 * Stands in for a list inside an entity, resolved by list id through an entity wrapper, so it
 * rests on two levels of lazy lookup: schema, then entity, then list. Until the list is found,
 * getters return an empty list, -1, null or do nothing, while getId returns the stored id. Ready
 * events from the entity wrapper are re-fired with this wrapper as source, and changes on the live
 * list are forwarded through the proxy listener.
 */
package com.im.uiutil.difui.dfitemchooser;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFList;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.WeakListeners;

public class DFListWrapper extends DFItemWrapper implements DFList {

	protected final DFEntityWrapper entity;
	protected final String listId;
	protected DFList list = null;


	/**
	 * Held in a field so the weakly registered delegate stays reachable while this wrapper lives.
	 */
	private PropertyChangeListener entityListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Unlike the entity wrapper, the list is not resolved here; it is looked up on first
			// use.
			if (evt.getPropertyName().equals(DFSchemaWrapper.PROPERTY_KEY_SCHEMA_READY)) {
				propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(DFListWrapper.this,
						evt.getPropertyName(), evt.getOldValue(), evt.getNewValue()));
			}
		}
	};

	/**
	 * Builds its own entity wrapper, and with it its own schema wrapper and schema-ready
	 * registration.
	 */
	public DFListWrapper(SchemaProviderCookie cookie, String entityId, String listId) {
		this(new DFEntityWrapper(cookie, entityId), listId);
	}

	public DFListWrapper(DFEntityWrapper entity, String listId) {
		this.entity = entity;
		entity.addPropertyChangeListener(WeakListeners.propertyChange(entityListener, this));
		this.listId = listId;
	}

	@Override
	protected DFItem getItem() {
		// The lookup goes through entity.getLists(), which resolves the entity first, so a
		// reloaded schema yields a fresh list. Each successful lookup attaches a new proxy; only
		// the newest forwards events.
		if (list == null || !list.isValid()) {
			list = entity.getLists().findItemById(listId);
			if (list != null) {
				list.addPropertyChangeListener(WeakListeners.propertyChange(createProxyListener(), list));
			}
		}
		return list;

	}

	@Override
	public DFEntity getEntity() {
		return entity;
	}

	public DFEntityWrapper getEntityWrapper() {
		return entity;

	}

	public static DFListWrapper create(DFList list) {
		return new DFListWrapper(DFEntityWrapper.create(list.getEntity()), list.getId());
	}

	@Override
	public List getValues() {
		return (getItem() == null) ? new ArrayList<>() : ((DFList) getItem()).getValues();
	}

	/**
	 * Returns -1 when unresolved, so callers can tell that case from an empty list of size 0.
	 */
	@Override
	public int getSize() {
		return (getItem() == null) ? -1 : ((DFList) getItem()).getSize();
	}

	@Override
	public void setValues(List values, DFEnvironmentRW env) {
		if (getItem() != null) {
			((DFList) getItem()).setValues(values, env);
		}
	}

	@Override
	public Handle<DFList> getHandle() {
		return (getItem() == null) ? null : ((DFList) getItem()).getHandle();
	}

	@Override
	public boolean isInitialized() {
		return entity.isInitialized();
	}

	@Override
	public String getId() {
		return listId;
	}

	@Override
	public DFField getField() {
		return (getItem() == null) ? null : ((DFList) getItem()).getField();
	}

}
