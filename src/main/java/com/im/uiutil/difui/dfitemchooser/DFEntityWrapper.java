/*
 * Stands in for one schema entity, known only by its id and a schema wrapper, so it can be built
 * before the schema is loaded and can follow a reload. Every entity call goes through getItem,
 * which looks the entity up by id in the schema's entities, caches it while it stays valid, and
 * forwards its property changes to this wrapper's listeners. Until the entity is found, getters
 * return a new VirtualEntity.VirtualDFContainer or null, but getId always returns the stored id.
 * When the schema wrapper reports it is ready, this wrapper resolves the entity and re-fires that
 * event with itself as source.
 */
package com.im.uiutil.difui.dfitemchooser;

import com.im.df.api.ddl.DFCapability;
import com.im.df.api.ddl.DFContainer;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFList;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.openide.util.WeakListeners;

public class DFEntityWrapper extends DFItemWrapper implements DFEntity {

	protected final DFSchemaWrapper schema;
	protected final String entityID;
	protected DFEntity entity = null;

	/**
	 * Kept in a field because WeakListeners only holds the delegate weakly; the field keeps it
	 * alive as long as this wrapper lives.
	 */
	private final PropertyChangeListener schemaListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only the ready event is passed on; other schema events are not re-fired by this
			// listener.
			if (evt.getPropertyName().equals(DFSchemaWrapper.PROPERTY_KEY_SCHEMA_READY)) {
				getItem(); // to initialize schema otherwise DFEntityWrappers won't have any data
							// until something else is initialized first
				propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(DFEntityWrapper.this,
						evt.getPropertyName(), evt.getOldValue(), evt.getNewValue()));
			}
		}
	};

	public DFEntityWrapper(SchemaProviderCookie cookie, String entityID) {
		this.schema = new DFSchemaWrapper(cookie);
		this.schema.addPropertyChangeListener(WeakListeners.propertyChange(schemaListener, this));
		this.entityID = entityID;
	}

	@Override
	protected DFItem getItem() {
		// A cached entity is reused only while valid; a missing or invalid one triggers a fresh
		// lookup by id. Each successful lookup attaches a new proxy, and createProxyListener makes
		// only that newest proxy forward events.
		if (entity == null || !entity.isValid()) {
			entity = schema.getEntities().findItemById(entityID);
			if (entity != null) {
				entity.addPropertyChangeListener(WeakListeners.propertyChange(createProxyListener(), entity));
			}
		}
		return entity;
	}

	/**
	 * The new wrapper keeps only the id and a cookie taken from the entity's schema, not the
	 * passed entity, so it resolves its own copy through a new schema wrapper.
	 */
	public static DFEntityWrapper create(DFEntity ent) {
		SchemaProviderCookie spc = DIFUtilities.findCapability(ent.getSchema(),
				SchemaProviderCookie.class);
		return new DFEntityWrapper(spc, ent.getId());
	}

	@Override
	public DFSchema getSchema() {
		return schema;
	}

	public DFSchemaWrapper getSchemaWrapper() {
		return schema;
	}

	@Override
	public boolean isInitialized() {
		return schema.isInitialized();
	}

	@Override
	public DFContainer<DFField> getFields() {
		return (getItem() == null) ? new VirtualEntity.VirtualDFContainer<>() : ((DFEntity) getItem()).getFields();
	}

	@Override
	public DFField getIdField() {
		return (getItem() == null) ? null : ((DFEntity) getItem()).getIdField();
	}

	@Override
	public DFContainer<DFList> getLists() {
		return (getItem() == null) ? new VirtualEntity.VirtualDFContainer<>() : ((DFEntity) getItem()).getLists();
	}

	@Override
	public Handle<DFEntity> getHandle() {
		return (getItem() == null) ? null : ((DFEntity) getItem()).getHandle();
	}

	/**
	 * Returns the stored id even when nothing is resolved, so the wrapper's identity does not
	 * depend on schema loading.
	 */
	@Override
	public String getId() {
		return entityID;
	}

	public DFEntity getOriginalEntity() {
		return (DFEntity) getItem();
	}

	/**
	 * Returns null when unresolved, unlike the base class, which returns an empty list.
	 */
	@Override
	public List<DFCapability> getCapabilities() {
		return (getItem() == null) ? null : ((DFEntity) getItem()).getCapabilities();
	}

}
