/*
 * Stand-in for the host application's filter node children (not served by any registry).
 */
package com.im.commons.ui.spi;

import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;

public abstract class FilterNodeChildren extends FilterNode.Children {

    protected FilterNodeChildren(Node original) {
        super(original);
    }
}
