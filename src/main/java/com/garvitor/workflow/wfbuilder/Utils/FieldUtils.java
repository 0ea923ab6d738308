/*
 * Returns a new list of the given field descriptors, sorted by
 * FieldLocalDescriptorByPriorityComparator. Collections.sort is stable, so equal priorities keep
 * their order, and the input collection is untouched.
 */
package com.garvitor.workflow.wfbuilder.Utils;

import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.FieldLocalDescriptorByPriorityComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FieldUtils 
{
    private FieldUtils() {}
    
    public static List sortByPriority(Collection fieldLocalDescriptors)
    {
        List sorted = new ArrayList(fieldLocalDescriptors);
        
        Collections.sort(sorted, new FieldLocalDescriptorByPriorityComparator());
        
        return sorted;
    }
}
