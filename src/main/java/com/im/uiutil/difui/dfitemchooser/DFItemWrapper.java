/*
 * Base for wrappers that stand in for a DFItem which may not exist yet or may be replaced.
 * Subclasses supply getItem, which resolves and caches the live item; each DFItem method here
 * calls it and falls back to null, an empty list, true, false or doing nothing when nothing is
 * resolved. Listeners register on the wrapper's own property change support, which subclasses feed
 * from the live item through the proxy listener and from their own ready events.
 */
package com.im.uiutil.difui.dfitemchooser;

import com.google.common.base.Objects;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFCapability;
import com.im.df.api.ddl.DFItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.SwingPropertyChangeSupport;

public abstract class DFItemWrapper implements DFItem {

	protected final SwingPropertyChangeSupport propertyChangeSupport = new SwingPropertyChangeSupport(this);
	private PropertyChangeListener listenerProxy;


	/**
	 * Each call replaces listenerProxy, and a proxy forwards only while it is the current one, so
	 * after getItem switches to a new item, events from proxies left on older items are dropped.
	 * Forwarded events carry this wrapper as their source.
	 */
	protected PropertyChangeListener createProxyListener() {
		this.listenerProxy = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Here this is the anonymous listener itself, compared with the newest proxy.
				if (this == listenerProxy) {
					propertyChangeSupport.firePropertyChange(evt.getPropertyName(), evt.getOldValue(),
							evt.getNewValue());
				}
			}
		};
		return listenerProxy;
	}

	protected abstract DFItem getItem();

	public abstract boolean isInitialized();

	@Override
	public List<DFCapability> getCapabilities() {
		return (getItem() == null) ? new ArrayList<>() : getItem().getCapabilities();
	}

	@Override
	public String getDescription() {
		return (getItem() == null) ? null : getItem().getDescription();
	}

	@Override
	public Handle<? extends DFItem> getHandle() {
		return (getItem() == null) ? null : getItem().getHandle();
	}

	@Override
	public String getId() {
		return (getItem() == null) ? null : getItem().getId();
	}

	@Override
	public String getName() {
		return (getItem() == null) ? null : getItem().getName();
	}

	@Override
	public String getType() {
		return (getItem() == null) ? null : getItem().getType();
	}

	/**
	 * An unresolved wrapper counts as valid, so callers do not discard it before the schema loads.
	 */
	@Override
	public boolean isValid() {
		if (getItem() != null) {
			return getItem().isValid();
		}

		return true;

	}

	@Override
	public void setDescription(String description, DFEnvironmentRW env) {
		if (getItem() != null) {
			getItem().setDescription(description, env);
		}
	}

	@Override
	public void setName(String name, DFEnvironmentRW env) {
		if (getItem() != null) {
			getItem().setName(name, env);
		}
	}

	/**
	 * Nothing is editable until the item is resolved.
	 */
	@Override
	public boolean isPropertyEditable(String propertyName) {
		if (getItem() != null) {
			return getItem().isPropertyEditable(propertyName);
		}

		return false;

	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);

	}

	/**
	 * Wrappers are unwrapped to their live items before comparing, so a wrapper equals the item it
	 * resolves to. Two unresolved wrappers both give null and are equal, even with different ids.
	 * Unwrapping calls getItem and may trigger a lookup.
	 */
	public static boolean equal(DFItem item1, DFItem item2) {
		if (item1 == item2) {
			return true;
		}
		if (item1 instanceof DFItemWrapper) {
			item1 = ((DFItemWrapper) item1).getItem();
		}
		if (item2 instanceof DFItemWrapper) {
			item2 = ((DFItemWrapper) item2).getItem();
		}
		return Objects.equal(item2, item1);
	}

}
