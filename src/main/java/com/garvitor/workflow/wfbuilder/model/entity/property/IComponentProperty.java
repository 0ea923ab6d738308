package com.garvitor.workflow.wfbuilder.model.entity.property;

import org.jdom.Element;

/**
 *  Why do we need this interface? Because all properties placed on tab, In other
 *  words on the ComponentDialogTab class. The main rule of property or properties
 *  which is added to the ComponentDialogTab: ComponentDialogTab contains list of 
 *  properties, and this properties can one or more save/load complex structure of data.
 */
public interface IComponentProperty
{
    /**
     *  Method saves state of property
     *
     *@return root for complex structure of data that describe property
     */
    public Element getState();


    /**
     *  Method loads data for established property from _config
     *
     *@param  _config  root for complex structure of data that describe property
     *@return true if data successfully loaded, otherwise is false.
     */
    public boolean loadState( Element _config );

    /**
     *  This method describe availableness/unavailableness of property at bean.
     *
     *@return true if property is available for bean, otherwise is false.
     */
    public boolean isAvailableForThisBean();

    /**
     *  This method clear all information that is collected in the frame of property.
     *  In other words it establishes default state of property.
     *
     */
    public void clearAll();
}
