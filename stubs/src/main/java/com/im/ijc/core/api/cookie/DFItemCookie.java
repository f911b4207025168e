/*
 * Stand-in for the host application's cookie of nodes that show a data framework item (not served by any registry).
 */
package com.im.ijc.core.api.cookie;

import com.im.df.api.ddl.DFItem;

import org.openide.nodes.Node;

public interface DFItemCookie extends Node.Cookie {

    DFItem getItem();
}
