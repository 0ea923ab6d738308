// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.RestrictionDescriptor).
package com.opensymphony.workflow.loader;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * One flat &lt;conditions type="AND|OR"&gt; list; a missing element gives an empty AND list.
 */
public class RestrictionDescriptor {
    public static final int AND = 0;
    public static final int OR = 1;

    private int conditionType;
    private List conditions = new ArrayList();

    RestrictionDescriptor(Element conditionsElement) {
        if (conditionsElement != null) {
            conditionType = "OR".equalsIgnoreCase(conditionsElement.getAttribute("type")) ? OR : AND;

            List list = WorkflowLoader.children(conditionsElement, "condition");

            for (int i = 0; i < list.size(); i++) {
                conditions.add(new ConditionDescriptor((Element) list.get(i)));
            }
        }
    }

    public int getConditionType() {
        return conditionType;
    }

    public List getConditions() {
        return conditions;
    }
}
