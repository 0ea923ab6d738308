package com.garvitor.workflow.wfbuilder.model.container.inputs;

/**
 * Template input of type dyn_sel_gr: a group selected at process start. toString gives the label.
 */
public class DynamicSelectedGroupDescriptor
{
    private String label;
    private String name;

    public DynamicSelectedGroupDescriptor(String label, String name)
    {
        this.label = label;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return label;
    }
}
