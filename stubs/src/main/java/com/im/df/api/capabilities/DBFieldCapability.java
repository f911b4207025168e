/*
 * Stand-in for the data framework's database field capability (not served by any registry).
 */
package com.im.df.api.capabilities;

import com.im.df.api.ddl.DFCapability;

import java.util.List;

public interface DBFieldCapability extends DFCapability {

    /** A database column of a field. */
    interface DBColumn {

        int getLength();

        int getScale();
    }

    List<DBColumn> getColumns();
}
