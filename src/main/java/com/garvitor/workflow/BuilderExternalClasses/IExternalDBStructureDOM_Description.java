/*
 * Names the tags and attributes of two DOM trees. The first describes an external database
 * structure as root, folder, table and field elements with id and title attributes. The second is
 * a get-field-values reply, a root holding value elements. Both trees use the same root tag text.
 */
package com.garvitor.workflow.BuilderExternalClasses;

public interface IExternalDBStructureDOM_Description {
    //Tags:
    public static final String EDBS__ELEMENT_TABLE="table";
    public static final String EDBS__ELEMENT_FOLDER="folder";
    public static final String EDBS__ELEMENT_ROOT="root";
    public static final String EDBS__ELEMENT_FIELD="field";
    
    //Attributes
    public static final String EDBS__ATTRIBUTE_ID="id";
    public static final String EDBS__ATTRIBUTE_TITLE="title";
    
    
    //WF GET FIELD VALUES:
    public static final String GFV__ELEMENT_ROOT="root";
    public static final String GFV__ELEMENT_VALUE="value";

}
