/*
 * Stand-in for the host application's Mac look helpers (not served by any registry).
 */
package com.im.commons.ui;

import javax.swing.JComponent;

public final class MacUtil {

    private MacUtil() {
    }

    /** On a Mac the component lets its parent's background show through. */
    public static void setTransparent(JComponent component) {
        if (System.getProperty("os.name", "").startsWith("Mac")) {
            component.setOpaque(false);
        }
    }
}
