/*
 * Describes a field input together with its behaviour in each action. init reads the type and a
 * default obligatory flag, then the builder adds one ActionContextData per action. These are kept
 * in separate maps for initial and step actions, keyed by action id string. The isField queries
 * pick a map by the caller's flag and interpret the stored strings.
 */
package com.garvitor.workflow.wfserver.template.config.inputs;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * Field data, i.e. an input whose "ii_type" is "fields".
 */
public class FieldDescriptor extends AbstractInputDescriptor{

    /**
     * Input-level obligatory value, defaulting to "on"; used for any action entry that lacks its
     * own obligatory attribute.
     */
    private String oldVersionObligatoryFlag;

    protected String fieldType;
    protected Map actionsContextInfo = new HashMap();
    protected  Map initialActionsContextInfo = new HashMap();


    public void init( Element inputConfig, int priority ){
        super.init(inputConfig,priority);

        fieldType = inputConfig.getAttributeValue("type");
        oldVersionObligatoryFlag = inputConfig.getAttributeValue("obligatory");
        if( oldVersionObligatoryFlag == null ){
            oldVersionObligatoryFlag = "on";
        }
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * get data-object for action denoted by actionId
     * @param actionId  action id
     * @return ActionContextData an element from actionsContextInfo
     */
    public ActionContextData getAdditionalInfoForAction( String actionId ){
        return (ActionContextData) actionsContextInfo.get( actionId );
    }

    public ActionContextData getAdditionalInfoForInitialAction( String actionId ){
        return (ActionContextData) initialActionsContextInfo.get( actionId );
    }

    /**
     * A later call with the same action id replaces the earlier entry; initial and step entries
     * never overwrite each other.
     */
    void addInfoAboutInitialAction(String actionId, Element inputConfigForAction) {
        ActionContextData data = createActionContextData(inputConfigForAction);
        initialActionsContextInfo.put( actionId, data );
    }

    void addInfoAboutAction( String actionId, Element inputConfigForAction) {
        ActionContextData data = createActionContextData(inputConfigForAction);
        actionsContextInfo.put( actionId, data );
    }

    private ActionContextData createActionContextData(Element inputConfigForAction) {
        // A missing "out" attribute leaves the read-only flag null, which isFieldReadOnly treats
        // as writable.
        String notReadOnlyFlag = inputConfigForAction.getAttributeValue("out");
        String isShown = getAttributeIsShown(inputConfigForAction);
        String obligatoryFlag = getAttributeObligatory(inputConfigForAction);
        ActionContextData data = new ActionContextData( notReadOnlyFlag, isShown, obligatoryFlag );
        return data;
    }

    private String getAttributeIsShown(Element inputConfigForAction ) {
        if (inputConfigForAction.getAttribute( "is_shown") == null ){
            //without this attribute the field is considered as shown
            return "";
        }
        return inputConfigForAction.getAttributeValue("is_shown");
    }

    /**
     * The per-action value overrides the input-level one; e.g. an input marked obligatory "off"
     * with no per-action attribute gives "off" for that action.
     */
    private String getAttributeObligatory(Element inputConfigForAction) {
        if (inputConfigForAction.getAttribute( "obligatory") == null ){
            //backward compatibility
            return oldVersionObligatoryFlag;
        }
        return inputConfigForAction.getAttributeValue("obligatory");
    }

    /**
     * The int id is turned into a string to match the map keys. Only an exact "off" in the out
     * attribute makes the field read-only, so "on", "" or a missing attribute do not. The action
     * must have been registered in the chosen map.
     */
    public boolean isFieldReadOnly( int actionId, boolean isInitialAction ) {
        String strActionId = String.valueOf(actionId);
        boolean isReadonly = false;
        ActionContextData actionContextData;
        if (isInitialAction) {
            actionContextData = getAdditionalInfoForInitialAction( strActionId );
        }
        else{
            actionContextData = getAdditionalInfoForAction( strActionId );
        }
        String notReadOnlyFlag = actionContextData.getNotReadOnlyFlag();
        isReadonly = "off".equals(notReadOnlyFlag);
        return isReadonly;
    }

    public boolean isFieldHidden(int actionId, boolean isInitialAction) {
        String strActionId = String.valueOf(actionId);
        boolean isHidden = false;
        ActionContextData actionContextData;
        if (isInitialAction) {
            actionContextData = getAdditionalInfoForInitialAction(strActionId);
        }
        else {
            actionContextData = getAdditionalInfoForAction(strActionId);
        }
        String isShownFlag = actionContextData.getShown();
        // Same rule as for read-only: only "off" hides, and the "" returned for a missing is_shown
        // counts as shown.
        isHidden = "off".equals(isShownFlag);
        return isHidden;
    }

}
