/*
 * Stand-in for the host application's view window base (not served by any registry).
 */
package com.im.ijc.core.api.views;

public abstract class AbstractViewTopComponent {

    private static final DFViewTCRegistry REGISTRY = new DFViewTCRegistry();

    public static DFViewTCRegistry getViewRegistry() {
        return REGISTRY;
    }
}
