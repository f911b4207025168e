/*
 * Stand-in for the data framework's schema data provider (not served by any registry).
 */
package com.im.df.api.dml;

import com.im.df.api.ddl.DFEntity;

public interface DFSchemaDataProvider {

    DFEntityDataProvider getEntityDataProvider(DFEntity entity);
}
