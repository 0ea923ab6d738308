// Stands in for the older OSWorkflow API (com.opensymphony.workflow.config.ConfigLoader).
package com.opensymphony.workflow.config;

import com.opensymphony.workflow.InternalWorkflowException;
import com.opensymphony.workflow.loader.AbstractWorkflowFactory;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads &lt;osworkflow&gt;&lt;persistence class&gt;&lt;property key value/&gt;..&lt;/persistence&gt;
 * &lt;factory class&gt;..&lt;/factory&gt;&lt;/osworkflow&gt;, and sets up the workflow factory.
 * StoreFactory builds the store from persistence and persistenceArgs.
 */
public class ConfigLoader {
    /**
     * Parses the configuration into static state: the persistence class and properties
     * StoreFactory reads, and the factory getWorkflow asks, null until a load succeeds.
     */
    public static String persistence;
    public static Map persistenceArgs = new HashMap();
    private static AbstractWorkflowFactory factory;

    public static void load(InputStream is) {
        try {
            Element root = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(is).getDocumentElement();
            Element persistenceElement = (Element) root.getElementsByTagName("persistence").item(0);
            Element factoryElement = (Element) root.getElementsByTagName("factory").item(0);

            persistence = persistenceElement.getAttribute("class");
            persistenceArgs = new HashMap(properties(persistenceElement));

            AbstractWorkflowFactory newFactory = (AbstractWorkflowFactory) Class.forName(factoryElement.getAttribute("class")).newInstance();
            newFactory.init(properties(factoryElement));
            newFactory.initDone();
            // Installed only after initDone succeeds; the persistence fields are already replaced
            // by then.
            factory = newFactory;
        } catch (Exception e) {
            throw new InternalWorkflowException("Error loading the workflow configuration", e);
        }
    }

    public static WorkflowDescriptor getWorkflow(String name) {
        return factory.getWorkflow(name);
    }

    private static Properties properties(Element parent) {
        Properties properties = new Properties();
        NodeList list = parent.getElementsByTagName("property");

        for (int i = 0; i < list.getLength(); i++) {
            Element property = (Element) list.item(i);
            properties.setProperty(property.getAttribute("key"), property.getAttribute("value"));
        }

        return properties;
    }
}
