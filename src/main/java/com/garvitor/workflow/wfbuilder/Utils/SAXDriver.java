package com.garvitor.workflow.wfbuilder.Utils;

import org.apache.xerces.parsers.SAXParser;

/**
 * SAX2 XMLReader the connectors hand to SAXBuilder by class name: the Xerces SAX parser.
 */
public class SAXDriver extends SAXParser
{
    public SAXDriver()
    {
        super();
    }
}
