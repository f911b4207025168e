/*
 * Stand-in for the chemistry toolkit's molecule (not served by any registry): a plain holder of
 * the structure text it was made from and of named properties. No chemistry.
 */
package chemaxon.struc;

import java.util.HashMap;
import java.util.Map;

public class Molecule {

    private final String structure;
    private final Map<String, Object> properties = new HashMap<>();

    public Molecule() {
        this("");
    }

    public Molecule(String structure) {
        this.structure = structure;
    }

    public void setPropertyObject(String key, Object value) {
        properties.put(key, value);
    }

    public Object getPropertyObject(String key) {
        return properties.get(key);
    }

    /** The structure text the molecule was made from. */
    @Override
    public String toString() {
        return structure;
    }
}
