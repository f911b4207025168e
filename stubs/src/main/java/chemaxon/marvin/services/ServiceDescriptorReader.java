/*
 * Stand-in for the chemistry toolkit's services file reader (not served by any registry): reads
 * <services> holding one <service name="..." .../> element per service.
 */
package chemaxon.marvin.services;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServiceDescriptorReader {

    public List<ServiceDescriptor> readServiceDescriptors(InputStream is) throws IOException {
        try {
            NodeList services = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                    .getDocumentElement().getElementsByTagName("service");
            List<ServiceDescriptor> result = new ArrayList<>();
            for (int i = 0; i < services.getLength(); i++) {
                NamedNodeMap attributes = ((Element) services.item(i)).getAttributes();
                Map<String, String> map = new LinkedHashMap<>();
                for (int j = 0; j < attributes.getLength(); j++) {
                    map.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                result.add(new ServiceDescriptor(map));
            }
            return result;
        } catch (ParserConfigurationException | SAXException ex) {
            throw new IOException("Not a services file: " + ex.getMessage(), ex);
        }
    }
}
