/*
 * Stand-in for the host application's node children by keys (not served by any registry).
 */
package com.im.commons.ui.spi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.openide.nodes.Children;
import org.openide.util.Mutex;

public abstract class ChildrenKeys<T> extends Children.Keys<T> {

    /** Sets the keys on the event thread: now when called there, else later. */
    protected void setKeysInEDT(Collection<? extends T> keys) {
        Collection<T> copy = new ArrayList<>(keys);
        Mutex.EVENT.writeAccess(() -> setKeys(copy));
    }

    protected void setKeysInEDT(T[] keys) {
        setKeysInEDT(Arrays.asList(keys));
    }
}
