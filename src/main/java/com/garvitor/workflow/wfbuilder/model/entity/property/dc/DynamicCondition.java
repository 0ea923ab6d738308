/*
 * Holds the dynamic-condition settings of a workflow element: three on/off flags, the action bean
 * in which the owner is assigned, and a selection message. getState writes them as attributes of a
 * "dconditions" element, and loadState reads them back. Each flag is stored as an attribute that
 * is present only when the flag is true. The action is written as an id looked up in
 * GraphicBeanContainer's save map and read back through its load map, so those maps must be filled
 * before either call.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.dc;

import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;

import org.jdom.Element;

public class DynamicCondition implements IComponentProperty {

    private Boolean can__AssignNextStepUser = new Boolean(false);

    private Boolean is__UserInitAtStartup = new Boolean(false);

    private Boolean is__OwnerProcessInitiator = new Boolean(false);

    private AbstractActionBean action__InWhichOwnerIsAssigned = null;

    private String selectionMessageForDc = "";

    public static final int INITIAL_VALUE_ON = 1;

    public static final int INITIAL_VALUE_OFF = 0;

    public static final int INITIAL_VALUE_NOT_USED = -1;

    /**
     * Element and attribute names of the saved form; changing one stops previously saved documents
     * from loading that value.
     */
    private static final String SL__ELEMENT_DCONDITIONS = "dconditions";

    private static final String SL__ATTRIBUTE_CAN_ASSIGN_NEXT_STEP_USER = "cansu";

    private static final String SL__ATTRIBUTE_USER_INIT_AT_STARTUP = "uias";

    private static final String SL__ATTRIBUTE_OWNER_IS_PROCESS_INITIATOR = "oipi";

    private static final String SL__ATTRIBUTE_ACTION_IN_WHICH_OWNER_IS_ASSIGNED = "action";

    private static final String SL__ATTRIBUTE_SELECTION_MESSAGE_FOR_DC = "selection_message";

    public DynamicCondition() {
    }

    /**
     * A true flag becomes the attribute value "on", and a false one is left out; flags must be
     * non-null, since booleanValue is called on each. The action bean is replaced by the id the
     * save map holds for it. The message is written whenever it is non-null, so the default empty
     * string still produces an empty attribute.
     */
    public Element getState() {
        // create new element about Dynamic Conditions
        Element el_DynamicConditions = new Element(SL__ELEMENT_DCONDITIONS);

        // canAssignNextStepUser attribute
        if (can__AssignNextStepUser.booleanValue())
            el_DynamicConditions.setAttribute(SL__ATTRIBUTE_CAN_ASSIGN_NEXT_STEP_USER, "on");

        // isUserInitAtStartup attribute
        if (is__UserInitAtStartup.booleanValue())
            el_DynamicConditions.setAttribute(SL__ATTRIBUTE_USER_INIT_AT_STARTUP, "on");

        // isOwnerProcessInitiator attribute
        if (is__OwnerProcessInitiator.booleanValue())
            el_DynamicConditions.setAttribute(SL__ATTRIBUTE_OWNER_IS_PROCESS_INITIATOR, "on");

        // action OwnerIsAssigned attribute
        if (getActionInWhichOwnerIsAssigned() != null)
            el_DynamicConditions.setAttribute(
                SL__ATTRIBUTE_ACTION_IN_WHICH_OWNER_IS_ASSIGNED,
                (String)GraphicBeanContainer.getHshTmpSave().get(getActionInWhichOwnerIsAssigned()));

        // Message window for DC
        if (getSelectionMessageForDc() != null)
            el_DynamicConditions.setAttribute(SL__ATTRIBUTE_SELECTION_MESSAGE_FOR_DC, getSelectionMessageForDc());

        return el_DynamicConditions;
    }

    /**
     * A flag is true whenever its attribute exists, whatever its value, and false when it is
     * missing. An action id is turned back into a bean through the load map, and an id the map
     * lacks yields null. The action and message keep their current values when their attribute is
     * absent. The result is always true.
     */
    public boolean loadState(Element _config) {
        can__AssignNextStepUser = new Boolean(_config.getAttribute(SL__ATTRIBUTE_CAN_ASSIGN_NEXT_STEP_USER) != null);

        is__UserInitAtStartup = new Boolean(_config.getAttribute(SL__ATTRIBUTE_USER_INIT_AT_STARTUP) != null);

        is__OwnerProcessInitiator =
            new Boolean(_config.getAttribute(SL__ATTRIBUTE_OWNER_IS_PROCESS_INITIATOR) != null);

        String str_ActionId = _config.getAttributeValue(SL__ATTRIBUTE_ACTION_IN_WHICH_OWNER_IS_ASSIGNED);
        if (str_ActionId != null)
            setActionInWhichOwnerIsAssigned(
                (AbstractActionBean)GraphicBeanContainer.getHshTmpLoad().get(str_ActionId));

        if (_config.getAttributeValue(SL__ATTRIBUTE_SELECTION_MESSAGE_FOR_DC) != null)
            setSelectionMessageForDc(_config.getAttributeValue(SL__ATTRIBUTE_SELECTION_MESSAGE_FOR_DC));

        return true;
    }

    public boolean isAvailableForThisBean() {
        return true;
    }

    public void clearAll() {
        // does nothing
    }

    public Boolean canAssignNextStepUser() {
        return can__AssignNextStepUser;
    }

    public Boolean isUserInitAtStartup() {
        return is__UserInitAtStartup;
    }

    public void setCanAssignNextStepUser(Boolean can__AssignNextStepUser) {
        this.can__AssignNextStepUser = can__AssignNextStepUser;
    }

    public void setIsUserInitAtStartup(Boolean is__UserInitAtStartup) {
        this.is__UserInitAtStartup = is__UserInitAtStartup;
    }

    public Boolean isOwnerProcessInitiator() {
        return is__OwnerProcessInitiator;
    }

    public void setOwnerIsProcessInitiator(Boolean is__OwnerProcessInitiator) {
        this.is__OwnerProcessInitiator = is__OwnerProcessInitiator;
    }

    public AbstractActionBean getActionInWhichOwnerIsAssigned() {
        return action__InWhichOwnerIsAssigned;
    }

    public void setActionInWhichOwnerIsAssigned(AbstractActionBean action__InWhichOwnerIsAssigned) {
        this.action__InWhichOwnerIsAssigned = action__InWhichOwnerIsAssigned;
    }

    /**
     * True when the user is set up at startup or an owner-assigning action is set; the
     * next-step-user and initiator flags play no part. Unboxing isUserInitAtStartup throws
     * NullPointerException if that flag was set to null.
     */
    public boolean isSomeConditions() {
        return isUserInitAtStartup() || getActionInWhichOwnerIsAssigned() != null;
    }

    /**
     * Getter for property selectionMessageForDc.
     * @return Value of property selectionMessageForDc.
     */
    public String getSelectionMessageForDc() {
        return selectionMessageForDc;
    }

    /**
     * Setter for property selectionMessageForDc.
     * @param selectionMessageForDc New value of property selectionMessageForDc.
     */
    public void setSelectionMessageForDc(String selectionMessageForDc) {
        this.selectionMessageForDc = selectionMessageForDc;
    }
}
