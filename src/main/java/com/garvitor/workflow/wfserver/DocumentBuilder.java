package com.garvitor.workflow.wfserver;

import com.garvitor.workflow.wfserver.template.config.TemplateConfigException;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** <p>построение JDOM-элемента из XML-строки
 * @param xml исходный XML-текст
 * @return Element соответствующий xml
 * @throws TemplateConfigException - выбрасывается при ошибке парсинга или построения документа XML
 */
public class DocumentBuilder {
    /**
     * The XML is parsed twice: once by Xerces to check it, then again to build the JDOM tree. Both
     * passes turn off external entities. Any failure comes back as TemplateConfigException with
     * the cause attached.
     */
    public static  Element build(String xml) throws TemplateConfigException {
        String FUNCTION_PREFIX = "build element from String XML";
        // Build a document from an XML string using a SAXBuilder
        SAXBuilder saxb = new SAXBuilder();
        // no external entities
        saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        //Check  XMLReader - for XML validation
        try {
            // Needs Xerces on the classpath. If it is absent, the failure is reported as a parse
            // error.
            XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new TemplateConfigException
                    (FUNCTION_PREFIX + " - can't parse  XML (possible invalid XML?)", e);
        }
        //before building JDOM
        try {
                doc = saxb.build( new StringReader(xml) );
        } catch (Exception e) {
            throw new TemplateConfigException(FUNCTION_PREFIX + " - can't build document from   XML format.", e);
        }
        return (Element) doc.getRootElement().detach();
    }
}
