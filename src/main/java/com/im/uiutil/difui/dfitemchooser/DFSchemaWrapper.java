package com.im.uiutil.difui.dfitemchooser;

import com.im.commons.progress.DFLockable;
import com.im.df.api.DFSchemaProvider;
import com.im.df.api.ddl.DFContainer;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFRelationship;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFScript;
import com.im.df.api.ddl.DFUserItem;
import com.im.df.api.ddl.DFVisibilityRestriction;
import com.im.df.api.dml.DFSchemaDataProvider;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;

import org.openide.util.WeakListeners;

public final class DFSchemaWrapper extends DFItemWrapper implements DFSchema {

	/**
	 * Event name fired once the schema is ready; entity and list wrappers match on it to re-fire
	 * the event.
	 */
	public static final String PROPERTY_KEY_SCHEMA_READY = "DFSchemaWrapper_SchemaReady";
	private final SchemaProviderCookie schemaProviderCookie;
	private DFSchema schema = null;


	/**
	 * Resolves the schema before firing, so listeners that query the wrapper in response already
	 * see data.
	 */
	private final DIFUtilities.SchemaReadyRunnable schemaReadyRunnable = new DIFUtilities.SchemaReadyRunnable() {

		@Override
		public void schemaReady(DFSchemaProvider schemaProvider, DFSchema schema) {
			getItem();
			DFSchemaWrapper.this.propertyChangeSupport.firePropertyChange(PROPERTY_KEY_SCHEMA_READY, false, true);
		}
	};

	public DFSchemaWrapper(SchemaProviderCookie cookie) {
		this.schemaProviderCookie = cookie;
		// The provider is requested with true at construction, so creating a wrapper can start
		// schema loading. Without a cookie the wrapper stays empty, as getItem expects.
		if (schemaProviderCookie != null) {
			DFSchemaProvider provider = schemaProviderCookie.getSchemaProvider(true);
			DIFUtilities.registerWhenSchemaReady(provider, schemaReadyRunnable);
		}
	}

	@Override
	public boolean isInitialized() {
		// True only when a schema is resolved and its provider's state currently holds a schema;
		// an unresolved wrapper gives false.
		if (getItem() != null) {
			return ((DFSchema) getItem()).getSchemaProvider().getState().getSchema() != null;
		}
		return false;
	}

	@Override
	protected DFItem getItem() {
		if (schema == null || !schema.isValid()) {
			// With no cookie nothing can be resolved, so every call on this wrapper falls back to
			// its default.
			if (schemaProviderCookie == null) {
				return null;
			}
			// The state may hold no schema while loading; then nothing is cached and the next call
			// tries again.
			schema = schemaProviderCookie.getSchemaProvider(true).getState().getSchema();
			if (schema != null) {
				schema.addPropertyChangeListener(WeakListeners.propertyChange(createProxyListener(), schema));
			}
		}
		return schema;
	}

	public SchemaProviderCookie getSchemaPropviderCookie() {
		return schemaProviderCookie;

	}

	@Override
	public DFContainer<DFEntity> getEntities() {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getEntities();

		}

		return new VirtualEntity.VirtualDFContainer<>();
	}

	@Override
	public DFContainer<DFRelationship> getRelationships() {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getRelationships();

		}

		return new VirtualEntity.VirtualDFContainer<>();
	}

	@Override
	public DFContainer<DFDataTree> getDataTrees() {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getDataTrees();

		}

		return new VirtualEntity.VirtualDFContainer<>();
	}

	@Override
	public DFContainer<DFVisibilityRestriction> getVisibilityRestrictions() {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getVisibilityRestrictions();

		}

		return new VirtualEntity.VirtualDFContainer<>();
	}

	@Override
	public DFContainer<DFScript> getScripts() {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getScripts();

		}

		return new VirtualEntity.VirtualDFContainer<>();
	}

	/**
	 * Returns null for any id while the schema is unresolved.
	 */
	@Override
	public <E extends DFItem> E findItemById(String id, Class<E> type) {
		if (getItem() != null) {
			return ((DFSchema) getItem()).findItemById(id, type);

		}

		return null;
	}

	/**
	 * Returns the live schema, not a wrapper, or null while unresolved.
	 */
	public DFSchema getSchema() {
		return (DFSchema) getItem();
	}

	@Override
	public DFSchemaDataProvider getDataProvider() {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getDataProvider();

		}

		return null;
	}

	@Override
	public DFSchemaProvider getSchemaProvider() {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getSchemaProvider();

		}

		return null;
	}

	@Override
	public DFLockable getLockable() {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getLockable();

		}

		return null;
	}

	@Override
	public DFLockable getUserLockable() {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getUserLockable();

		}

		return null;
	}

	@Override
	public DFLockable getUserLockable(DFUserItem item) {
		if (getItem() != null) {
			return ((DFSchema) getItem()).getUserLockable(item);

		}

		return null;
	}

	/**
	 * An existing wrapper is returned as is, so wrappers are not nested. Otherwise the cookie is
	 * looked up on the schema, and the new wrapper makes its own schema-ready registration.
	 */
	public static DFSchemaWrapper create(DFSchema schema) {
		if (schema instanceof DFSchemaWrapper) {
			return (DFSchemaWrapper) schema;
		}
		SchemaProviderCookie spc = DIFUtilities.findCapability(schema,
				SchemaProviderCookie.class);
		return new DFSchemaWrapper(spc);

	}

}
