/*
 * Base for add events: each one carries its source and an integer action code, which subclasses
 * return as one of the constants below.
 */
package com.garvitor.workflow.wfbuilder.model.events;

import java.util.EventObject;

public abstract class GenericAddEvent extends EventObject {
    // Constants for subclasses
    public static final int ACTION_TYPE__ADD_STEP = 0;
    public static final int ACTION_TYPE__ADD_ACTION = 1;
    public static final int ACTION_TYPE__ADD_IA = 2;
    public static final int ACTION_TYPE__ADD_FINISH = 3;
    public static final int ACTION_TYPE__ADD_US = 4;

    public GenericAddEvent(Object _source) {
        super(_source);
    }


    /**
     * Several subclasses return ACTION_TYPE__ADD_STEP, so the code alone does not identify the
     * subclass.
     */
    public abstract int getActionType();
}
