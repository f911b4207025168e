/*
 * Part of the stand-in for the data framework (not served by any registry): the in-memory
 * database read from a schema file. The base of its items; an item is its own handle.
 */
package com.im.df.memory;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.ddl.DFCapability;
import com.im.df.api.ddl.DFItem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

abstract class MemItem<T extends DFItem> implements DFItem, DFItem.Handle<T> {

    MemSchema schema;
    private final String id;
    private final String type;
    private String name;
    private String description = "";
    boolean valid = true;
    final List<DFCapability> capabilities = new ArrayList<>();
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /** A null schema is given by the schema itself. */
    MemItem(MemSchema schema, String id, String type, String name) {
        this.schema = schema;
        this.id = id;
        this.type = type;
        this.name = name;
        if (schema != null) {
            schema.items.put(id, this);
        }
    }

    @Override
    public List<DFCapability> getCapabilities() {
        return new ArrayList<>(capabilities);
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Handle<T> getHandle() {
        return this;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void setDescription(String description, DFEnvironmentRW env) {
        String old = this.description;
        this.description = description;
        firePropertyChange("description", old, description);
    }

    @Override
    public void setName(String name, DFEnvironmentRW env) {
        String old = this.name;
        this.name = name;
        firePropertyChange("name", old, name);
    }

    @Override
    public boolean isPropertyEditable(String propertyName) {
        return !schema.readOnly;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    void firePropertyChange(String property, Object oldValue, Object newValue) {
        support.firePropertyChange(property, oldValue, newValue);
    }

    @Override
    public String toString() {
        return name;
    }
}
