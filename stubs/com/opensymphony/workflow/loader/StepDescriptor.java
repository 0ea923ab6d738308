// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.StepDescriptor).
package com.opensymphony.workflow.loader;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads no common actions, step pre- or post-functions or meta attributes, all of which the
 * library's step descriptor keeps.
 */
public class StepDescriptor {
    private int id;
    private String name;
    private List actions = new ArrayList();
    private List permissions = new ArrayList();

    StepDescriptor(Element step) {
        id = WorkflowLoader.intAttribute(step, "id");
        name = step.getAttribute("name");

        List list = WorkflowLoader.children(WorkflowLoader.child(step, "actions"), "action");

        for (int i = 0; i < list.size(); i++) {
            actions.add(new ActionDescriptor((Element) list.get(i)));
        }

        list = WorkflowLoader.children(WorkflowLoader.child(step, "external-permissions"), "permission");

        for (int i = 0; i < list.size(); i++) {
            permissions.add(new PermissionDescriptor((Element) list.get(i)));
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List getActions() {
        return actions;
    }

    public List getPermissions() {
        return permissions;
    }
}
