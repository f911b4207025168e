/*
 * Stand-in for the data framework's item interface (not served by any registry).
 */
package com.im.df.api.ddl;

import com.im.commons.progress.DFEnvironmentRW;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface DFItem {

    /** A persistent reference to an item. */
    interface Handle<T extends DFItem> {
    }

    List<DFCapability> getCapabilities();

    String getDescription();

    Handle<? extends DFItem> getHandle();

    String getId();

    String getName();

    String getType();

    boolean isValid();

    void setDescription(String description, DFEnvironmentRW env);

    void setName(String name, DFEnvironmentRW env);

    boolean isPropertyEditable(String propertyName);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
