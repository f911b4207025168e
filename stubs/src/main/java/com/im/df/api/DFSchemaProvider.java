/*
 * Stand-in for the data framework's schema provider: it loads a schema and reports when it is ready (not served by any registry).
 */
package com.im.df.api;

import com.im.df.api.ddl.DFSchema;

import java.beans.PropertyChangeListener;

public interface DFSchemaProvider {

    /** The provider's state; its schema is null until the schema is loaded. */
    interface State {

        DFSchema getSchema();
    }

    State getState();

    /** Told when the state changes, such as when the schema has been loaded. */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
