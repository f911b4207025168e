/*
 * Stand-in for the host application's cookie of list nodes (not served by any registry).
 */
package com.im.ijc.core.api.cookie;

import com.im.df.api.ddl.DFEntity;

import org.openide.nodes.Node;

public interface GenericListCookie extends Node.Cookie {

    DFEntity getEntity();

    String getName();
}
