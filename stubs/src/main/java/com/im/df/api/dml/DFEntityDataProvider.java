/*
 * Stand-in for the data framework's entity data provider (not served by any registry).
 */
package com.im.df.api.dml;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFLockable;
import com.im.df.api.support.SortDirective;

import java.util.List;
import java.util.Map;

public interface DFEntityDataProvider {

    List queryForIds(DFTermExpression expression, SortDirective sort, DFEnvironmentRO env);

    Map<Comparable<?>, Map<String, Object>> getData(List ids, DFEnvironmentRO env);

    DFLockable getLockable();
}
