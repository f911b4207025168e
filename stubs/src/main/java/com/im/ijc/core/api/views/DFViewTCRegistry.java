/*
 * Stand-in for the host application's registry of view windows: a plain record of the views that are open and the one that is active (not served by any registry).
 */
package com.im.ijc.core.api.views;

import com.im.df.api.ddl.DFView;

import java.util.ArrayList;
import java.util.List;

public class DFViewTCRegistry {

    private final List<DFView> opened = new ArrayList<>();
    private DFView active;

    /** Activates the view when it is open and tells whether it was. */
    public boolean activateIfOpened(DFView view) {
        if (opened.contains(view)) {
            active = view;
            return true;
        }
        return false;
    }

    /** Opens the view and activates it. */
    public void open(DFView view) {
        if (!opened.contains(view)) {
            opened.add(view);
        }
        active = view;
    }

    public DFView getActiveView() {
        return active;
    }
}
