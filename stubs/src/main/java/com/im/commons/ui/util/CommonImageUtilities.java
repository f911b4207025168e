/*
 * Stand-in for the host application's item icons: a blank placeholder image (not served by any registry).
 */
package com.im.commons.ui.util;

import com.im.df.api.ddl.DFItem;

import java.awt.Image;
import java.awt.image.BufferedImage;

public final class CommonImageUtilities {

    private static final Image BLANK = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

    private CommonImageUtilities() {
    }

    public static Image findIcon(DFItem item) {
        return BLANK;
    }
}
