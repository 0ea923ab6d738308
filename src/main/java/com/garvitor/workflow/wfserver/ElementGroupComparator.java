/*
 * Orders JDOM elements lexicographically by their NAME attribute, so groups of elements can be
 * sorted by name.
 */
package com.garvitor.workflow.wfserver;

import java.util.Comparator;

import org.jdom.Element;

/** comparator for comparing two xml elements groups i.e. processing/transactions/statuses etc.
 */
public class ElementGroupComparator implements Comparator {
    public int  compare(Object o1, Object o2) {
        String groupName1;
        String groupName2;
        Element group1 = (Element)o1;
        Element group2 = (Element)o2;
        groupName1 = group1.getAttributeValue("NAME");
        groupName2 = group2.getAttributeValue("NAME");
        // Both elements need a NAME attribute; a missing one gives null and compareTo then throws.
        return groupName1.compareTo(groupName2);
    }
}
