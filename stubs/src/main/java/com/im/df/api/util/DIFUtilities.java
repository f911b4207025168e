/*
 * Stand-in for the data framework's utilities (not served by any registry).
 */
package com.im.df.api.util;

import com.im.df.api.DFSchemaProvider;
import com.im.df.api.ddl.DFCapability;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.support.DFNewType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

public final class DIFUtilities {

    /** Told once the schema of a provider is loaded. */
    public interface SchemaReadyRunnable {

        void schemaReady(DFSchemaProvider schemaProvider, DFSchema schema);
    }

    private DIFUtilities() {
    }

    /** The item's first capability of that class, else null. */
    public static <T> T findCapability(DFItem item, Class<T> capabilityClass) {
        for (DFCapability capability : item.getCapabilities()) {
            if (capabilityClass.isInstance(capability)) {
                return capabilityClass.cast(capability);
            }
        }
        return null;
    }

    /** The first new type whose items would have all of the given classes, else null. */
    public static <T extends DFItem> DFNewType<T> findFirstAppropriateNewType(List<DFNewType<T>> newTypes, boolean interactive,
            Class<?>[] classes, Object options) {
        for (DFNewType<T> newType : newTypes) {
            if (Arrays.asList(newType.getItemClasses()).containsAll(Arrays.asList(classes))) {
                return newType;
            }
        }
        return null;
    }

    /** Runs the runnable now when the schema is loaded, else once it is. */
    public static void registerWhenSchemaReady(DFSchemaProvider provider, SchemaReadyRunnable runnable) {
        PropertyChangeListener listener = new PropertyChangeListener() {
            private boolean done;

            @Override
            public synchronized void propertyChange(PropertyChangeEvent evt) {
                DFSchema schema = provider.getState().getSchema();
                if (!done && schema != null) {
                    done = true;
                    provider.removePropertyChangeListener(this);
                    runnable.schemaReady(provider, schema);
                }
            }
        };
        provider.addPropertyChangeListener(listener);
        listener.propertyChange(null);
    }
}
