/*
 * Stand-in for the data framework's list interface (not served by any registry).
 */
package com.im.df.api.ddl;

import com.im.commons.progress.DFEnvironmentRW;

import java.util.List;

public interface DFList extends DFItem {

    DFEntity getEntity();

    DFField getField();

    List getValues();

    int getSize();

    void setValues(List values, DFEnvironmentRW env);

    @Override
    Handle<DFList> getHandle();
}
