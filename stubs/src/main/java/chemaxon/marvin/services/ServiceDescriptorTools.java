/*
 * Stand-in for the chemistry toolkit's services helpers (not served by any registry).
 */
package chemaxon.marvin.services;

import chemaxon.common.util.DotfileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ServiceDescriptorTools {

    private ServiceDescriptorTools() {
    }

    public static ServiceDescriptorReader getDefaultServiceDescriptorReader() {
        return new ServiceDescriptorReader();
    }

    public static ServiceDescriptorWriter getDefaultServiceDescriptorWriter() {
        return new ServiceDescriptorWriter();
    }

    /** The user's services file when it exists, else an empty services list. */
    public static InputStream getServiceDescriptorConfigurationAsStream() throws IOException {
        File file = DotfileUtil.getDotFile("servicesconfig.xml");
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        return new ByteArrayInputStream("<services/>".getBytes(StandardCharsets.UTF_8));
    }
}
