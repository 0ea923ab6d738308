package com.garvitor.workflow.wfbuilder.model.entity.property.functions;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.plugins.functions.FunctionPluginsService;
import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;
import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.jdom.Element;

/**
 * Function property. There can be many functions assigned
 * to graphical bean (action,activity).
 * 
 */
public class Functions implements IComponentProperty, IVariablesDOM_Description {

    /**
     * Ordered list of FunctionLocalDescriptor. getState writes the functions in list order.
     */
    List functionList = new ArrayList();

    // logger
    private Log logger = WorkflowLogFactory.getExtendLog(this.getClass());


    private static final String SL__ELEMENT_FUNCTIONS = "functions";

    private static final String SL__ELEMENT_FUNCTION = "function";

    private static final String SL__ATTRIBUTE_TYPE = "type";

    private static final String SL__ATTRIBUTE_PRE_POST = "pre_post";

    private static final String SL__ELEMENT_CONFIGURATION = "configuration";

    private static final String SL__ELEMENT_ARGUMENT = "arg";

    private static final String SL__ATTRIBUTE_ARGUMENT_NAME = "name";

    public Functions() {
        // Does nothing
    }

    /**
     * Writes one function element per descriptor in list order. Each holds a configuration element
     * with one arg per map entry, in whatever order the map's key set gives.
     */
    public Element getState() {

        // create new element about Functions
        Element elFunctions = new Element(SL__ELEMENT_FUNCTIONS);

        // for each function create new node with its configuration
        for (int i = 0; i < functionList.size(); i++) {
            Element elFunction = new Element(SL__ELEMENT_FUNCTION);

            FunctionLocalDescriptor functionLocalDescriptor = (FunctionLocalDescriptor)functionList.get(i);

            // function type attribute
            String type = functionLocalDescriptor.getType();
            elFunction.setAttribute(SL__ATTRIBUTE_TYPE, type);

            // function type pre_post attribute
            String pre_post = functionLocalDescriptor.getPre_post();
            elFunction.setAttribute(SL__ATTRIBUTE_PRE_POST, pre_post);

            // function configuration
            Element elConfiguration = new Element(SL__ELEMENT_CONFIGURATION);

            // function arguments
            Map functionArguments = functionLocalDescriptor.getFunctionConfiguration().getArguments();
            Set functionArgumentNames = functionArguments.keySet();
            Iterator iterator = functionArgumentNames.iterator();
            while (iterator.hasNext()) {
                // Keys and values are cast to String, so every argument map must hold only
                // strings.
                String argName = (String)iterator.next();
                String argValue = (String)functionArguments.get(argName);

                Element elArgument = new Element(SL__ELEMENT_ARGUMENT);
                elArgument.setAttribute(SL__ATTRIBUTE_ARGUMENT_NAME, argName);
                elArgument.setText(argValue);
                elConfiguration.addContent(elArgument);
            }

            elFunction.addContent(elConfiguration);

            elFunctions.addContent(elFunction);
        }

        return elFunctions;
    }

    public boolean isAvailableForThisBean() {
        return true;
    }

    public void clearAll() {
        functionList.clear();
    }

    /**
     * loads configuration from DOM element into property. DOM element structure: <functions>
     * <function type="class_name" pre_post="..."> <configuration> <arg name="arg_name">arg_value</arg>...
     * </configuration> </function> ... </functions>
     * @param _config
     * @return false if a function configuration could not be created, true otherwise
     */
    public boolean loadState(Element _config) {

        // reset data from yours
        clearAll();

        // get all function which are defined in _config element.
        List functionNodes = _config.getChildren(SL__ELEMENT_FUNCTION);

        // for each saved function create its configuration object by type
        // and fill it with the saved arguments
        for (int i = 0; i < functionNodes.size(); i++) {
            Element elFunction = (Element)functionNodes.get(i);

            // function type
            String type = elFunction.getAttributeValue(SL__ATTRIBUTE_TYPE);
            
            // function type pre_post
            String prePost = elFunction.getAttributeValue(SL__ATTRIBUTE_PRE_POST);

            // create new FunctionConfiguration class by type
            FunctionConfiguration functionConfiguration = null;
            // On the first type that cannot be instantiated, the method returns false. Functions
            // read before that one stay in the list, and the rest are skipped.
            try{
            	functionConfiguration = createFunctionConfigurationObjectByType(type);
            }catch(Exception e){
            	logger.error("An error has occured reading Functions property's element: " + e.getMessage(), e);
            	return false;
            }

            // function's configuration nodes
            Element elConfiguration = elFunction.getChild(SL__ELEMENT_CONFIGURATION);

            // Every function element must contain a configuration child. getChild returns null
            // when it is absent.
            List argumentNodes = elConfiguration.getChildren(SL__ELEMENT_ARGUMENT);

            // place function's configuration arguments inside FunctionConfiguration bean
            // for argument extract name and value
            for (int j = 0; j < argumentNodes.size(); j++) {
                Element elArgument = (Element)argumentNodes.get(j);

                String argName = elArgument.getAttributeValue(SL__ATTRIBUTE_ARGUMENT_NAME);
                String argValue = elArgument.getText();

                // Arguments are added in document order. A repeated name is passed to addArgument
                // again, and the shown code does not say how it is handled.
                functionConfiguration.addArgument(argName, argValue);
            }

            addFunction(type, prePost, functionConfiguration);
        }
        
        return true;
    }

    private FunctionConfiguration createFunctionConfigurationObjectByType(String type) throws InvocationTargetException,
                                                                                      IllegalAccessException,
                                                                                      InstantiationException,
                                                                                      ClassNotFoundException,
                                                                                      NoSuchMethodException {

        return FunctionPluginsService.instantiateFunctionConfigurationObjectByType(type);

    }

    /**
     * Read-only view that still reflects later changes to the list.
     */
    public List getFunctionList() {
        return Collections.unmodifiableList(functionList);
    }

    /**
     * Keeps the caller's list itself, so addFunction and clearAll then modify that list, and it
     * must be modifiable.
     */
    public void setFunctionList(List functionList) {
        this.functionList = functionList;
    }

    public void addFunction(String type, String pre_post, FunctionConfiguration functionConfiguration) {
        FunctionLocalDescriptor functionLocalDescriptor = new FunctionLocalDescriptor(type, pre_post, functionConfiguration);
        addFunction(functionLocalDescriptor);
    }

    public void addFunction(FunctionLocalDescriptor functionLocalDescriptor) {
        functionList.add(functionLocalDescriptor);
    }

}
