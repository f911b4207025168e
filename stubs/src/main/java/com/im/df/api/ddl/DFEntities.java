/*
 * Stand-in for the data framework's entity helpers (not served by any registry).
 */
package com.im.df.api.ddl;

import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.util.DIFUtilities;

public final class DFEntities {

    private DFEntities() {
    }

    /** True for an entity that has a structure field. */
    public static boolean isJChemEntity(DFEntity entity) {
        for (DFField field : entity.getFields().getItems()) {
            if (DIFUtilities.findCapability(field, DFFieldStructureCapability.class) != null) {
                return true;
            }
        }
        return false;
    }
}
