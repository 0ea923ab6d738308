/*
 * Tag and attribute names for the us configuration tree: a root of us elements, each marked by an
 * id attribute.
 */
package com.garvitor.workflow.BuilderExternalClasses;

public interface IUS_ConfigDOM_Description {
    public static final String SUSC__ELEMENT_ROOT="root";
    public static final String SUSC__ELEMENT_US="us";
    public static final String SUSC__ATTRIBUTE_ID="id";
}
