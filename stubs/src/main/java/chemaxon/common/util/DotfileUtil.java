/*
 * Stand-in for the chemistry toolkit's dot-file helper (not served by any registry).
 */
package chemaxon.common.util;

import java.io.File;

public final class DotfileUtil {

    private DotfileUtil() {
    }

    /** The named file in the toolkit's dot folder under user.home; the folder is made when missing. */
    public static File getDotFile(String name) {
        File folder = new File(System.getProperty("user.home"), ".chemtoolkit");
        folder.mkdirs();
        return new File(folder, name);
    }
}
