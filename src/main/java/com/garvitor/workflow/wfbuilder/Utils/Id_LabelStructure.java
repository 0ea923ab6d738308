/*
 * Pairs a display name with an id. toString returns the name, so Swing lists and combo boxes show
 * the name, while getId gives the id.
 */
package com.garvitor.workflow.wfbuilder.Utils;

public class Id_LabelStructure {
    private String name;
    private String id;

    public Id_LabelStructure(String str__Name, String _id) {
        name = str__Name;
        id = _id;
    }
    
    public String toString() {
        return name;
    }
    
    public String getId() {
        return id;
    }
}
