/*
 * Stand-in for the host application's core utilities (not served by any registry).
 */
package com.im.ijc.core.api.util;

import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFList;
import com.im.df.api.support.DFNewType;

import java.util.List;

public final class IJCCoreUtils {

    private IJCCoreUtils() {
    }

    /** The entity's new type for lists, else null. */
    public static DFNewType<DFList> findNewListNT(DFEntity entity) {
        List<DFNewType<DFList>> newTypes = entity.getLists().getNewTypes();
        return newTypes.isEmpty() ? null : newTypes.get(0);
    }
}
