/*
 * Stand-in for the data framework's schema helpers (not served by any registry).
 */
package com.im.df.api.ddl;

public final class DFSchemas {

    private DFSchemas() {
    }

    /** The schema an item belongs to (itself for a schema), else null. */
    public static DFSchema find(DFItem item) {
        if (item instanceof DFList) {
            item = ((DFList) item).getEntity();
        }
        if (item instanceof DFEntity) {
            item = ((DFEntity) item).getSchema();
        }
        return item instanceof DFSchema ? (DFSchema) item : null;
    }
}
