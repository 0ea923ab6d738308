// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.PermissionDescriptor).
package com.opensymphony.workflow.loader;

import org.w3c.dom.Element;

/**
 * No validate or writeXML, unlike the library's permission descriptor.
 */
public class PermissionDescriptor {
    private String name;
    private RestrictionDescriptor restriction;

    PermissionDescriptor(Element permission) {
        name = permission.getAttribute("name");
        restriction = new RestrictionDescriptor(WorkflowLoader.child(WorkflowLoader.child(permission, "restrict-to"), "conditions"));
    }

    public String getName() {
        return name;
    }

    public RestrictionDescriptor getRestriction() {
        return restriction;
    }
}
