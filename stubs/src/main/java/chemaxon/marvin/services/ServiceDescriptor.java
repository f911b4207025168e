/*
 * Stand-in for the chemistry toolkit's service descriptor (not served by any registry): one
 * <service> element of a services file, whose attributes are all kept.
 */
package chemaxon.marvin.services;

import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceDescriptor {

    final Map<String, String> attributes;

    public ServiceDescriptor(Map<String, String> attributes) {
        this.attributes = new LinkedHashMap<>(attributes);
    }

    public String getName() {
        return attributes.get("name");
    }
}
