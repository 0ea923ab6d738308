// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.WorkflowLoader).
package com.opensymphony.workflow.loader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the template XML the builder writes (no DOCTYPE, not validated) into a WorkflowDescriptor.
 * The helpers below are shared by the descriptors; a missing element gives an empty list.
 */
public class WorkflowLoader {
    public static WorkflowDescriptor load(InputStream is) throws SAXException, IOException {
        try {
            // The JDK parser: the old Xerces on the classpath lacks DOM level 3 (getTextContent).
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            return new WorkflowDescriptor(factory.newDocumentBuilder().parse(is).getDocumentElement());
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    static List children(Element parent, String name) {
        List list = new ArrayList();

        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if ((node instanceof Element) && name.equals(node.getNodeName())) {
                    list.add(node);
                }
            }
        }

        return list;
    }

    static Element child(Element parent, String name) {
        List list = children(parent, name);

        return list.isEmpty() ? null : (Element) list.get(0);
    }

    /** A missing or empty attribute gives 0. */
    static int intAttribute(Element element, String name) {
        String value = element.getAttribute(name).trim();

        return (value.length() == 0) ? 0 : Integer.parseInt(value);
    }

    /** null when the attribute is absent. */
    static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    static HashMap args(Element element) {
        HashMap args = new HashMap();
        List list = children(element, "arg");

        for (int i = 0; i < list.size(); i++) {
            Element arg = (Element) list.get(i);
            args.put(arg.getAttribute("name"), arg.getTextContent());
        }

        return args;
    }

    /** The functions of every &lt;wrapper&gt; child of parent (pre-functions, post-functions). */
    static List functions(Element parent, String wrapper) {
        List functions = new ArrayList();
        List wrappers = children(parent, wrapper);

        for (int i = 0; i < wrappers.size(); i++) {
            List list = children((Element) wrappers.get(i), "function");

            for (int j = 0; j < list.size(); j++) {
                functions.add(new FunctionDescriptor((Element) list.get(j)));
            }
        }

        return functions;
    }
}
