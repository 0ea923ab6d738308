/*
 * Parses the input configuration and notification configuration XML strings and builds one
 * descriptor per global variable, keyed by name. It then attaches per-action context to field
 * descriptors, first for the initial actions and then for each step's actions. Descriptors must
 * exist before the context passes, since those passes look inputs up by name in the shared map.
 * Callers then read fields or notification lists sorted by priority, which is each variable's
 * position in template_variables. The Class objects used for filtering are loaded once and cached
 * in static fields.
 */
package com.garvitor.workflow.wfserver.template.config.inputs;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfserver.template.config.TemplateConfigException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Builds input descriptors from the input configuration
 * and the notification configuration XML.
 */
public class InputsDescriptor  implements IVariablesDOM_Description{
    /**
     * Maps input name to descriptor; a later variable with the same name replaces an earlier one,
     * and all sorted getters read only from here.
     */
    private Map inputsMap = new HashMap();

    /**
     * Both documents are parsed before anything is built, and inputs are built before contexts are
     * attached. Parse failures and a missing template_variables tag surface as
     * TemplateConfigException.
     */
    public void init( String xmlInputConfig, String xmlNotifyConfig)
        throws TemplateConfigException {
        Element inputsConfigRoot = createRootElementFromInputStream(xmlInputConfig);
        Element notifyConfigRoot = createRootElementFromInputStream(xmlNotifyConfig);
        buildAllInputs(inputsConfigRoot, notifyConfigRoot);
        addInitialActionsContextToInputs(inputsConfigRoot);
        addStepActionsContextToInputs(inputsConfigRoot);
    }

    /**
     * Context for initial actions lives under initial_actions_node and uses the flat
     * index-to-action map built from meta_initial_actions.
     */
    private void addInitialActionsContextToInputs(Element inputsConfig) {
        Map iaContextMap = createInitialActionsContextMap(inputsConfig);
        Element iaNode = inputsConfig.getChild("initial_actions_node");
        addActionContextToInputs(iaNode, iaContextMap, true);
    }

   /**
    * Pairs each action_node, by its position among siblings, with the ActionInfo at that index in
    * actionsContextMap; e.g. the third action_node reads key 2. Variables whose name has no
    * descriptor are skipped. Only field descriptors receive context, so notification lists are
    * passed over here.
    */
   private void addActionContextToInputs(Element rootNode, Map actionsContextMap, boolean forIa) {
       List actionNodes = rootNode.getChildren("action_node");
       for (int i = 0; i < actionNodes.size(); i++) {
           Element actionNode = (Element) actionNodes.get(i);
           Element inputs = actionNode.getChild("variables");
           List inputList = inputs.getChildren("variable");
           for (int j = 0; j < inputList.size(); j++) {
               Element inputConfigForAction = (Element)inputList.get(j);
               String name = inputConfigForAction.getAttributeValue("name");
               AbstractInputDescriptor inputDescriptor = (AbstractInputDescriptor) inputsMap.get(name);
               if (inputDescriptor != null) {
                   // Relies on meta_data listing an action_index for every action_node position
                   // under this node.
                   String actionId = ((ActionInfo) actionsContextMap.get( new Integer(i) )).getId();
                   if (inputDescriptor instanceof FieldDescriptor) {
                       if (forIa) {
                           ((FieldDescriptor) inputDescriptor).
                                   addInfoAboutInitialAction(actionId, inputConfigForAction);
                       }
                       else {
                           ((FieldDescriptor) inputDescriptor).
                                   addInfoAboutAction(actionId, inputConfigForAction);

                       }
                   }
               }
           }
       }
   }

    /**
     * Keys are the action_index attribute values, not document order, so the indexes in meta_data
     * must line up with the positions of the action_node elements.
     */
    private Map createInitialActionsContextMap(Element inputsConfig) {
        Element metaData = inputsConfig.getChild("meta_data");
        Element metaDataInitialActions = metaData.getChild("meta_initial_actions");
        List actions = metaDataInitialActions.getChildren("meta_action");
        //construct map: key = action_Index, value = {action_id, action_name}
        Map iaContextMap = new HashMap();
        for (int i = 0; i < actions.size(); i++) {
            Element action = (Element) actions.get(i);
            String actionId = action.getAttributeValue("action_id");
            int actionIndex = Integer.parseInt(action.getAttributeValue("action_index"));
            String actionName = action.getAttributeValue("action_name");
            ActionInfo actionInfo = new ActionInfo(actionId, actionIndex, actionName);
            iaContextMap.put(new Integer(actionIndex), actionInfo);
        }
        return iaContextMap;
    }

    /**
     * Builds a two-level map: step_index to an inner map of action_index to ActionInfo; e.g.
     * actions with step_index 0, 0 and 1 yield two inner maps holding two and one entries.
     */
    private Map createStepActionsContextMap(Element inputsConfig) {
        Element metaData = inputsConfig.getChild("meta_data");
        Element metaDataSteps = metaData.getChild("meta_steps_acttions");
        List actions = metaDataSteps.getChildren("meta_action");
        //construct map: key = step_Index, value = map with: key = action_Index, value={action_id, action_name}
        Map stepActionsContextMap = new HashMap();
        for (int i = 0; i < actions.size(); i++) {
            Element action = (Element) actions.get(i);
            String actionId = action.getAttributeValue("action_id");
            int actionIndex = Integer.parseInt(action.getAttributeValue("action_index"));
            String actionName = action.getAttributeValue("action_name");
            int stepIndex = Integer.parseInt(action.getAttributeValue("step_index"));
            ActionInfo actionInfo = new ActionInfo(actionId, actionIndex, actionName, stepIndex);
            Map actionsContextMap = (Map) stepActionsContextMap.get( new Integer(stepIndex) );
            if (actionsContextMap == null) {
                actionsContextMap = new HashMap();
                stepActionsContextMap.put(new Integer(stepIndex), actionsContextMap);
            }
            actionsContextMap.put(new Integer(actionIndex), actionInfo);
        }
        return stepActionsContextMap;
    }

   /**
    * Each step_node is matched to its inner map by position, so the first step_node uses
    * step_index 0, the second step_index 1, and so on.
    */
   private void addStepActionsContextToInputs(Element inputsConfig) {
       Map stepsContextMap = createStepActionsContextMap(inputsConfig);
       List stepNodes = inputsConfig.getChildren("step_node");
       for (int i = 0; i < stepNodes.size(); i++) {
           Element stepNode = (Element) stepNodes.get(i);
           Map actionsContextMap = (Map) stepsContextMap.get(new Integer(i));
           addActionContextToInputs(stepNode, actionsContextMap, false);
       }
    }

    /**
     * Each variable's position in template_variables becomes its priority, so sorting later
     * restores document order.
     */
    private void buildAllInputs(Element inputsConfig, Element notifyConfigRoot)
        throws TemplateConfigException {
        Element getGlobalInputs = getGlobalInputs(inputsConfig);
        List inputs = getGlobalInputs.getChildren("variable");
        for( int i = 0; i < inputs.size(); i++ ){
            buildInputDescriptor( ( Element )inputs.get(i), i, notifyConfigRoot );
        }
    }

    /**
     * An unrecognised ii_type yields no descriptor and the variable is dropped. init must run
     * first because the NL setup matches entries on the descriptor's name.
     */
    private void buildInputDescriptor(Element inputDOM, int priority, Element notifyConfigRoot ) {
        AbstractInputDescriptor dsc = createInputDescriptor(inputDOM);
        if ( dsc != null){
            dsc.init(inputDOM, priority);
            performAdditionalInitForNLDescriptor(dsc, notifyConfigRoot);
            inputsMap.put( dsc.getName(), dsc);
        }
    }

    private void performAdditionalInitForNLDescriptor(AbstractInputDescriptor dsc, Element notifyConfigRoot) {
        if (dsc instanceof NLDescriptor) {
            ((NLDescriptor) dsc).setAvailableActionsAndInitialActions(notifyConfigRoot);
        }
    }

    private AbstractInputDescriptor createInputDescriptor(Element inputDOM) {
        AbstractInputDescriptor dsc = null;
        String inputType = inputDOM.getAttributeValue("ii_type");
        if( inputType.equals("fields")){
            dsc = createFieldDescriptor(inputDOM);
        }
        else if ( inputType.equals("notification_list")){
            dsc = new NLDescriptor();
        }
        return dsc;
    }

    /**
     * A "db_column" type gets the table and column path parsing; every other type becomes a plain
     * FieldDescriptor.
     */
    private AbstractInputDescriptor createFieldDescriptor(Element inputDOM) {
        AbstractInputDescriptor dsc;
        String fieldType = inputDOM.getAttributeValue("type");
        if ( fieldType.equals("db_column") ){
            dsc =  new DBFieldDescriptor();
        }
        else{
            dsc =  new FieldDescriptor();
        }
        return dsc;
    }

    private Element getGlobalInputs(Element inputsConfig ) throws TemplateConfigException {
        Element el_TemplateVariables =
                inputsConfig.getChild("template_variables");
        if( el_TemplateVariables == null ){
            throw new TemplateConfigException( "Can't find tag \"template_variables\"");
        }
        return el_TemplateVariables;
    }

    /**
     * Parses the string twice: first with a Xerces SAX reader to check well-formedness, then with
     * JDOM's SAXBuilder to build the tree. Both parsers get the same external entity settings.
     * Each stage wraps its failure in TemplateConfigException with its own message.
     */
    private Element createRootElementFromInputStream( String xml )
        throws TemplateConfigException {
        final String FUNCTION_PREFIX = "build element from xml";
        SAXBuilder saxb = new SAXBuilder();
        // external entities are not resolved
        saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc_tmp = null;
        try {
            // The reader has no content handler set, so this parse builds nothing and matters only
            // for the exception it raises on malformed input.
            XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.parse( new InputSource( new StringReader(xml)));
        }
        catch (Exception e) {
            throw new TemplateConfigException(
                    FUNCTION_PREFIX + " - can't parse  XML (possible invalid XML?)",
                    e );
        }
        try {
            doc_tmp = saxb.build(new StringReader(xml));
        }
        catch (Exception e) {
            throw new TemplateConfigException(
                    FUNCTION_PREFIX + " - can't build document from   XML format.",
                    e );
        }
        // The root element is what later steps navigate for template_variables, meta_data, the
        // action and step nodes, and nl_node.
        Element el_Return = doc_tmp.getRootElement();
        return el_Return;
    }


    /**
     * Filters the priority-sorted fields by exact type match; since DBFieldDescriptor is a
     * FieldDescriptor, "db_column" fields are included.
     */
    public List getSortedFieldsByType( String fieldType ) {
        List result = new ArrayList();
        List sortedFieldDescriptors = getSortedFields();
        for (int i = 0; i < sortedFieldDescriptors.size(); i++) {
            FieldDescriptor fieldDescriptor = (FieldDescriptor) sortedFieldDescriptors.get(i);
            if ( fieldDescriptor.getFieldType().equals(fieldType) ) {
                result.add( fieldDescriptor );
            }
        }
        return result;
    }

    /**
     * Lazily loaded FieldDescriptor class; the assignment inside the conditional below fills this
     * cache on the first call.
     */
    static Class fieldDescriptorClass;

    /**
     * Returns FieldDescriptor and DBFieldDescriptor instances in ascending priority order.
     */
    public List getSortedFields() {
        return getSortedInputDescriptorsByDescriptorClass(
                fieldDescriptorClass == null?
                        fieldDescriptorClass = loadClass("com.garvitor.workflow.wfserver.template.config.inputs.FieldDescriptor")
                        : fieldDescriptorClass);
    }

    /**
     * Same lazy cache, for NLDescriptor.
     */
    static Class nlDescriptorClass;

    public List getSortedNotificationLists() {
        return getSortedInputDescriptorsByDescriptorClass(
                nlDescriptorClass == null?
                        nlDescriptorClass = loadClass("com.garvitor.workflow.wfserver.template.config.inputs.NLDescriptor")
                        : nlDescriptorClass);
    }

    /**
     * Selects map values that are instances of the given class, subclasses included, then sorts
     * the new list; the map itself is not reordered.
     */
    private List getSortedInputDescriptorsByDescriptorClass(Class inputDescriptorClass) {
        Collection inputDescriptors = inputsMap.values();
        List result = new ArrayList();
        for( Iterator iterator = inputDescriptors.iterator(); iterator.hasNext(); ){
            Object obj = iterator.next();
            if( inputDescriptorClass.isInstance( obj ) ){
                result.add( obj );
            }
        }
        sortInputDescriptors( result );
        return  result;
    }

    private static void sortInputDescriptors( List inputDescriptors ){
        Collections.sort( inputDescriptors, new InputDescriptorByPriorityComparator() );
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, an Error, so the getters need no
     * checked handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static class InputDescriptorByPriorityComparator implements Comparator{

        public int compare( Object o1, Object o2 ) {
            AbstractInputDescriptor dsc1 = ( AbstractInputDescriptor )o1;
            AbstractInputDescriptor dsc2 = ( AbstractInputDescriptor )o2;
            // Ascending by priority; e.g. priorities 4 and 1 give 3, so the descriptor with
            // priority 1 sorts first.
            return dsc1.getPriority() - dsc2.getPriority();
        }
    }

    /**
     * Action data read from the "meta_data" section of the input configuration.
     */
    class ActionInfo {
        String id;
        int index;
        String name;
        /**
         * Left at 0 when built with the three-argument constructor, which is the one used for
         * initial actions.
         */
        int stepIndex;

        public ActionInfo(String id, int index, String name, int stepIndex) {
            this.id = id;
            this.index = index;
            this.name = name;
            this.stepIndex = stepIndex;
        }

        public ActionInfo(String id, int index, String name) {
            this.id = id;
            this.index = index;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public int getStepIndex() {
            return stepIndex;
        }
    }

}
