/*
 * Stand-in for the chemistry toolkit's services file writer (not served by any registry): writes
 * the form that ServiceDescriptorReader reads.
 */
package chemaxon.marvin.services;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServiceDescriptorWriter {

    public void writeServiceDescriptors(List<ServiceDescriptor> services, OutputStream os) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("services");
            doc.appendChild(root);
            for (ServiceDescriptor service : services) {
                Element element = doc.createElement("service");
                service.attributes.forEach(element::setAttribute);
                root.appendChild(element);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(os));
        } catch (ParserConfigurationException | TransformerException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }
}
