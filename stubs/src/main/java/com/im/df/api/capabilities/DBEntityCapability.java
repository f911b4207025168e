/*
 * Stand-in for the data framework's database entity capability (not served by any registry).
 */
package com.im.df.api.capabilities;

import com.im.df.api.ddl.DFCapability;

import java.util.List;

public interface DBEntityCapability extends DFCapability {

    /** A database table of an entity. */
    interface DBTableInfo {

        List<String> getColumnNames();
    }

    DBTableInfo[] getTableInfos();
}
