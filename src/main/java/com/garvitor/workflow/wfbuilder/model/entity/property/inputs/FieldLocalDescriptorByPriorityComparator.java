/*
 * Orders FieldLocalDescriptor objects by ascending priority: for priorities 2 and 5, compare
 * returns 2 - 5 = -3, so the priority-2 field sorts first.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.inputs;

import java.util.Comparator;

public class FieldLocalDescriptorByPriorityComparator implements Comparator {

    public int compare(Object o, Object o1) {
        // Any other argument, including null, fails the instanceof test and throws
        // ClassCastException.
        if (o instanceof FieldLocalDescriptor && o1 instanceof FieldLocalDescriptor) {
            return comparePriorities((FieldLocalDescriptor)o, (FieldLocalDescriptor)o1);
        } else
            throw new ClassCastException();
    }

    /**
     * Method which compares priorities of two objects
     */
    private int comparePriorities(FieldLocalDescriptor _localDescriptor1,
                                  FieldLocalDescriptor _localDescriptor2) {

        return _localDescriptor1.getPriority() - _localDescriptor2.getPriority();
    }
}
