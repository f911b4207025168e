/*
 * Stand-in for the host application's cookie of entity nodes (not served by any registry).
 */
package com.im.ijc.core.api.cookie;

import com.im.df.api.ddl.DFEntity;

public interface EntityCookie extends DFItemCookie {

    @Override
    DFEntity getItem();
}
