/*
 * Builds three JDOM configuration trees from the workflow entities held in GraphicBeanContainer:
 * dynamic conditions, template variables and notifications. All three read shared static state
 * there: the entity enumerations from getEntities(), the hsh__ElementId map that turns a bean into
 * its id string, and the el__TemplateVariables element. _createDCConfig walks every step and its
 * actions. For each bean it calls _getAllDynamicConditionsForBean, which packs flag tables into a
 * positional Object array, and then unpacks that array by index. The variables config takes the
 * template variables whose ii_type is absent or "fields". The notification config takes those
 * whose ii_type is "notification_list".
 */
package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.SplitedActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.FieldLocalDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

/**
 * Contains macros for all configuration (engine types) are processed
 * by <code>GraphicBeanContainer</code>.
 */
class CreateTemplateConfigs {
	
	/*
	 ################################################
	 # Macro formers for DC conditions configuration
	 ################################################
	 */

	/**
	 * Returns all configurations for single bean. For step is obtained
	 * only the configuration of its initialization. For action is obtained three
	 * configurations:<ul>
	 * <li> id of the action result step (ordinary actions only)
	 * <li> configuration for selection and assignment of the next step
	 * <li> configuration for onself initialization
	 * </ul>
	 * @param _bean
	 * @return configuration, or <code>null</code> for other bean types
	 */
	static Object[] _getAllDynamicConditionsForBean(GenericGraphicBean _bean) {
		// Action branch: the returned array has three slots in a fixed order. Slot 0 is the result
		// step id or null, slot 1 is the select-and-assign-next-step table, and slot 2 is the
		// initialization table. _createDCConfig reads these slots by index, so the order must not
		// change.
		if(_bean instanceof AbstractActionBean) {
			String str_Result = null;
			Hashtable hsh_SelectAndAssignNextStepConditions = new Hashtable();
			Hashtable hsh_ConditionsSelectedAtInitialization = new Hashtable(); 
			AbstractActionBean action = (AbstractActionBean)_bean;
			// Loop actions get only the initialization "user" flag. Their slot 1 holds just the
			// roler/group defaults added below, with no "user" key. This is harmless because
			// str_Result stays null, and _createDCConfig reads slot 1 only when a result step id
			// is present.
			if(action.isLoopAction()) {
					// for loop we won't get conditions for bringing step
				hsh_ConditionsSelectedAtInitialization.put("user", 
						new Boolean(action.getModel().getDConditions().isUserInitAtStartup()));
			} else {
				hsh_ConditionsSelectedAtInitialization.put("user",
						new Boolean(action.getModel().getDConditions().isUserInitAtStartup()));
				hsh_SelectAndAssignNextStepConditions.put("user",
						new Boolean(action.getModel().getDConditions().canAssignNextStepUser()));
				// A result step id is looked up only for plain ActionBean instances that are
				// neither split nor loop actions. Every other action kind leaves slot 0 null and
				// never appears under SELECT_AND_ASSIGMENT_NEXT_STEP.
				if(! (action instanceof SplitedActionBean) ) {
						// if action isn't split action
					if(!action.isLoopAction()) {
							// if action isn't loop action
						if(action instanceof ActionBean) {
								// if action is just ordinary action
							str_Result = (String)GraphicBeanContainer.hsh__ElementId.get(
									action.getResultedStep());
						}
					}
				}
			}
				// setting default values for not nessessary parameters of macroprocessor
			hsh_ConditionsSelectedAtInitialization.put("roler", new Boolean(false));
			hsh_ConditionsSelectedAtInitialization.put("group", new Boolean(false));
			// Both tables get these keys so that _createDCConfig can unbox "roler" and "group"
			// without a null check. Because they are always false, only the "user" flag can make
			// an element appear in the output.
			hsh_SelectAndAssignNextStepConditions.put("roler", new Boolean(false));
			hsh_SelectAndAssignNextStepConditions.put("group", new Boolean(false));
				
			// Array layout: [result step id, next-step table, initialization table].
			Object[] objarr_Return = new Object[3];
			objarr_Return[0] = str_Result;
			objarr_Return[1] = hsh_SelectAndAssignNextStepConditions;
			objarr_Return[2] = hsh_ConditionsSelectedAtInitialization;
			return objarr_Return;	
		}
		else if(_bean instanceof StepBean) {
			// Step branch: the array has a single slot holding the initialization table, so
			// callers read a step's table at index 0, not index 2 as for actions.
			Hashtable hsh_ConditionsSelectedAtInitialization = new Hashtable();
			hsh_ConditionsSelectedAtInitialization.put("user",
					new Boolean(_bean.getModel().getDConditions().isUserInitAtStartup()));
				// setting default values for not nessessary parameters of macroprocessor
			hsh_ConditionsSelectedAtInitialization.put("roler", new Boolean(false));
			hsh_ConditionsSelectedAtInitialization.put("group", new Boolean(false));
			
			Object[] objarr_Return = new Object[1];
			objarr_Return[0] = hsh_ConditionsSelectedAtInitialization;
			return objarr_Return;
		}
		// Beans that are neither actions nor steps get null, which _createDCConfig treats as a
		// failure: it logs and returns null.
		return null;
	}
	
	/**
	 * Consistently obtain all needed information.
	 * @return constructed conditions
	 */
	static Element _createDCConfig() {
		// Used only as the prefix of the error log lines below.
		String FUNCTION_PREFIX = "save macros | get configuration of dynamic conditions.";
			// fromed structure of resulted configuration
		Element el_Root = new Element("root");
		// The root gets two sections: next-step selection/assignment entries and entries selected
		// at initialization. A FINISHED_ACTIONS section is appended after all steps are processed.
		Element el_SANSC_Node = new Element("SELECT_AND_ASSIGMENT_NEXT_STEP");
		Element el_SAI_Node = new Element("SELECTED_AT_INITIALIZATION");
		el_Root.addContent(el_SANSC_Node);
		el_Root.addContent(el_SAI_Node);
			// fromed configuration for all steps and their actions separetly
		EntityEnumeration steps = GraphicBeanContainer.getEntities().getStepEnumeration();
			// processing all steps
		while(steps.hasMoreElements()) {
				// getting information about step
			StepBean bean_Step = (StepBean)steps.nextEntity();
			// Ids come from the shared bean-to-id map; labels come from the bean itself.
			String str_StepId = (String)GraphicBeanContainer.hsh__ElementId.get(bean_Step);
			String str_StepName = bean_Step.getLabel();

				// processing all step actions
			for(int j = 0; j < bean_Step.getActions().size(); j++) {
					// getting information about action
				AbstractActionBean bean_Action = (AbstractActionBean)bean_Step.getActions().get(j);
				String str_ActionId = (String)GraphicBeanContainer.hsh__ElementId.get(bean_Action);
				String str_ActionName = bean_Action.getLabel();
				
					// getting dynamic conditions configuration for action
				Object[] obj_AllDynamicChar = _getAllDynamicConditionsForBean(bean_Action);
				if(obj_AllDynamicChar == null) {
					GraphicBeanContainer.logger.error(new StringBuffer()
							.append(FUNCTION_PREFIX)
							.append(" | Can't get dynamic conditions structure for action. ACTION ID |")
							.append(str_ActionId)
							.append("| step ID |")
							.append(str_StepId)
							.toString());
					return null;
				}
				
					/*
					 * getting of all possible  configuration for SELECT_AND_ASSIGNMENT_NEXT_STEP
					 * in the following order: user, roler, group
					 */
				String str_ResultStepId = null;
				// Slot 0 is non-null only for plain ActionBean actions, so every other action
				// skips the next-step section.
				if(obj_AllDynamicChar[0] != null) {
					str_ResultStepId = (String)obj_AllDynamicChar[0];
				}
				if(str_ResultStepId != null) {
						// we've got information for the result step of action
					
						// getting conditions for next step selection and assignment
					Hashtable hsh_Config = (Hashtable)obj_AllDynamicChar[1];
					// The roler and group values are always false here, so in practice
					// canAssignNextStepUser alone decides whether an entry is written.
					boolean is_UserConditions = ((Boolean)hsh_Config.get("user")).booleanValue();
					boolean is_RoleConditions = ((Boolean)hsh_Config.get("roler")).booleanValue();
					boolean is_GroupConditions = ((Boolean)hsh_Config.get("group")).booleanValue();
					
					// The element name is "action" plus the id, so an action with id 7 becomes
					// element action7. The same name can also appear under
					// SELECTED_AT_INITIALIZATION for the same action.
					if(is_UserConditions || is_RoleConditions || is_GroupConditions) {
							// at least one condition is setted up
						Element el_Action = new Element(new StringBuffer()
				                .append("action")
				                .append(str_ActionId)
				                .toString());
						el_Action.setAttribute("id", str_ActionId);
						el_Action.setAttribute("name", str_ActionName);
						el_Action.setAttribute("result_step_id", str_ResultStepId);
						// Unlike the initialization entry, this message comes from the result
						// step's bean, not from the action. A missing message becomes "".
						el_Action.setAttribute("selection_message", 
								getDcSelectionMessage(bean_Action.getResultedStep()));
						// The flag attributes carry an empty value; only their presence tells the
						// consumer which conditions apply.
						if(is_UserConditions) {
							el_Action.setAttribute("user_conditions_flag", "");
						}
						if(is_GroupConditions) {
							el_Action.setAttribute("group_conditions_flag", "");
						}
						if(is_RoleConditions) {
							el_Action.setAttribute("role_conditions_flag", "");
						}
						el_SANSC_Node.addContent(el_Action);
					}
				}
				
					/*
					 * getting of all possible elements for this action
					 * configuration of some element on start:
					 * 1 - user , 2 - role, 3 - group
					 */
				Hashtable hsh_Config = (Hashtable)obj_AllDynamicChar[2];
				// Slot 2 is the initialization table; its "user" value comes from
				// isUserInitAtStartup.
				boolean is_UserConditions = ((Boolean)hsh_Config.get("user")).booleanValue();
				boolean is_RoleConditions = ((Boolean)hsh_Config.get("roler")).booleanValue();
				boolean is_GroupConditions = ((Boolean)hsh_Config.get("group")).booleanValue();
				if(is_UserConditions || is_RoleConditions || is_GroupConditions) {
						// are present some contitions selected at beginning of action initialization
					Element el_Action = new Element(new StringBuffer()
					                .append("action")
					                .append(str_ActionId)
					                .toString());
					el_Action.setAttribute("id", str_ActionId);
					el_Action.setAttribute("name", str_ActionName);
					// This entry records the step that owns the action, while the next-step entry
					// records the step the action leads to (result_step_id).
					el_Action.setAttribute("own_step_id", str_StepId);
					el_Action.setAttribute("own_step_name", str_StepName);
					// The message here is the action's own selection message.
					el_Action.setAttribute("selection_message",
							getDcSelectionMessage(bean_Action));

					if(is_UserConditions) {
						el_Action.setAttribute("user_conditions_flag", "");
					}
					if(is_GroupConditions) {
						el_Action.setAttribute("group_conditions_flag", "");
					}
					if(is_RoleConditions) {
						el_Action.setAttribute("role_conditions_flag", "");
					}
					el_SAI_Node.addContent(el_Action);
				}
			}

				/*
				 * fromed configuration for step in
				 * in the following order: user, roler, group
				 */
			Object[] obj_AllDynamicChar = _getAllDynamicConditionsForBean(bean_Step);
			if(obj_AllDynamicChar == null) {
				GraphicBeanContainer.logger.error(new StringBuffer()
						.append(FUNCTION_PREFIX)
						.append(" | Can't get dynamic conditions structure for step. step ID |")
						.append(str_StepId)
						.toString());
				return null;
			}
				// for step only the conditions on start are available
			Hashtable hsh_Config = (Hashtable)obj_AllDynamicChar[0];
			boolean is_UserConditions = ((Boolean)hsh_Config.get("user")).booleanValue();
			boolean is_RoleConditions = ((Boolean)hsh_Config.get("roler")).booleanValue();
			boolean is_GroupConditions = ((Boolean)hsh_Config.get("group")).booleanValue();
			if(is_UserConditions || is_RoleConditions || is_GroupConditions) {
				// Step entries go only into SELECTED_AT_INITIALIZATION. Each one is added after
				// its own actions' entries, so within that section a step's actions come before
				// the step itself.
				Element el_Step = new Element(new StringBuffer()
				                .append("step")
				                .append(str_StepId)
				                .toString());
				el_Step.setAttribute("id", str_StepId);
				el_Step.setAttribute("name", str_StepName);
				el_Step.setAttribute("selection_message", 
						getDcSelectionMessage(bean_Step));
				if(is_UserConditions) {
					el_Step.setAttribute("user_conditions_flag", "");
				}
				if(is_GroupConditions) {
					el_Step.setAttribute("group_conditions_flag", "");
				}
				if(is_RoleConditions) {
					el_Step.setAttribute("role_conditions_flag", "");
				}
				el_SAI_Node.addContent(el_Step);			
			}
		}

		// Finished actions are collected from the flat action list, not per step. Only ActionBean
		// instances with isFinished() contribute. Each child element is also named
		// FINISHED_ACTIONS and holds the action id as text.
		Element el_FinishedActionsNode = new Element("FINISHED_ACTIONS");
		el_Root.addContent(el_FinishedActionsNode);
		EntityEnumeration actions = GraphicBeanContainer.getEntities().getActionEnumeration();
		while(actions.hasMoreElements()){
			AbstractActionBean bean = (AbstractActionBean) actions.nextEntity();
			if(bean instanceof ActionBean){
				if (((ActionBean)bean).isFinished()){
					Element el_FinishAction = new Element("FINISHED_ACTIONS");
					el_FinishAction.setText((String)GraphicBeanContainer.hsh__ElementId.get(bean));
					el_FinishedActionsNode.addContent(el_FinishAction);
				}
			}
		}		
		// Reached only if no bean returned a null structure; otherwise the method returns null and
		// the partial tree is dropped.
		return el_Root;
	}
	
        /**
         * Getting of message in dynamic conditions onfiguration.
         * @return message, or an empty string if none is set
         */
        private static String getDcSelectionMessage(GenericGraphicBean _bean) {
            String str_Return = null;
            
            // The assignment inside the condition reads the message once. A null message is
            // replaced with "" so callers always get a string for setAttribute.
            if((str_Return = _bean.getModel().getDConditions()
                    .getSelectionMessageForDc()) == null) {
                str_Return = "";
            }
            
            return str_Return;
        }
        
	/*
	 ################################################
	 # Macro formers for template variables
	 ################################################
	 */

	/**
	 * Consistently obtain template variables and their settings
	 * for every initial action and every step action.
	 * @return structure
	 */
	static Element _createVariablesConfig(){
		// The result holds a copy of the template variables, then initial_actions_node (if any),
		// then one step_node per step, and finally meta_data.
		Element el_InformationAboutAllVariables = new Element("root_node");
		
		// The clone is needed because a JDOM Element can have only one parent. Adding the shared
		// el__TemplateVariables directly would fail or detach it from its current parent.
		Element el_Variables = (Element)GraphicBeanContainer.el__TemplateVariables.clone();
		ArrayList arl_AllVariablesName = new ArrayList();
		List list_Variables = el_Variables.getChildren("variable");
		for(int i = 0; i < list_Variables.size(); i++) {
				// extracting inforations about all variables names
			Element el_Variable = (Element)list_Variables.get(i);
			String str_IIType = el_Variable.getAttributeValue("ii_type");
			// Only variables with no ii_type or with ii_type "fields" enter the name list used for
			// per-action flags. Notification lists and other kinds are left out here, though the
			// cloned copy still contains them.
			if(str_IIType == null || str_IIType.equals("fields")) {
				String str_VariableName = el_Variable.getAttributeValue("name");
				arl_AllVariablesName.add(str_VariableName);
			}
		}
		el_InformationAboutAllVariables.addContent(el_Variables);
		Element el_MetaData = new Element("meta_data");
		
		// With no initial actions, neither initial_actions_node nor meta_initial_actions is
		// written.
		if(GraphicBeanContainer.getEntities().getIASize() > 0) {
			Element el_InitialActionsNode = new Element("initial_actions_node");
			Element el_MetaInitialActions = new Element("meta_initial_actions");
			EntityEnumeration ias = GraphicBeanContainer.getEntities().getInitialActionEnumeration();
			// counter gives each initial action a 0-based action_index in enumeration order. It
			// matches the position of that action's action_node in initial_actions_node; for
			// example, the third initial action gets "2".
			int counter = 0;
			while(ias.hasMoreElements()) {
				GenericGraphicBean bean_IA = (GenericGraphicBean)ias.nextEntity();
				Element el_MetaDataInitialAction = new Element("meta_action");
				el_MetaDataInitialAction.setAttribute(
						"action_id",
						(String) GraphicBeanContainer.hsh__ElementId.get(bean_IA));
				el_MetaDataInitialAction.setAttribute(
						"action_name",
						bean_IA.getLabel());
				el_MetaDataInitialAction.setAttribute("action_index", 
						String.valueOf(counter));
				counter++;
				el_MetaInitialActions.addContent(el_MetaDataInitialAction);
				Element el_ActionNode = new Element("action_node");
				Hashtable hsh_ActionFields = bean_IA
					.getModel()
					.getVariablesModel()
					.getFields();
				Element el_IA_Variables = new Element("variables");
				String strAllowOut;
				String strIsShown;
				String strIsObligatory;
				// One variable element per name in arl_AllVariablesName, in template order, so
				// every action node lists the same variables in the same order.
				for(int j = 0; j < arl_AllVariablesName.size(); j++) {
					Element el_Variable = new Element("variable");
					String fieldName = (String)arl_AllVariablesName.get(j);
					FieldLocalDescriptor fieldDsc
						= ((FieldLocalDescriptor)hsh_ActionFields.get(fieldName));						
					// A variable with no descriptor for this action is only traced; its three
					// flags fall through to "off" below.
					if(fieldDsc == null){
						GraphicBeanContainer.logger.trace(new StringBuffer().append("VAR = =  NULL|").append(fieldName).toString());						
					}
					// "on" only when a descriptor exists and the flag is true; otherwise "off".
					strAllowOut = (fieldDsc != null && fieldDsc.isWritable()) ? "on" : "off";
					strIsShown = (fieldDsc != null && fieldDsc.isShown()) ? "on" : "off";
					strIsObligatory = (fieldDsc != null && fieldDsc.isObligatory()) ? "on" : "off";
					el_Variable.setAttribute("name", fieldName);
					el_Variable.setAttribute("out", strAllowOut);
					el_Variable.setAttribute("is_shown", strIsShown);
					el_Variable.setAttribute("obligatory", strIsObligatory);
					el_IA_Variables.addContent(el_Variable);
				}
				el_ActionNode.addContent(el_IA_Variables);
				el_InitialActionsNode.addContent(el_ActionNode);
			}
			el_MetaData.addContent(el_MetaInitialActions);
			el_InformationAboutAllVariables.addContent(el_InitialActionsNode);
		}
		
		// Steps section: one step_node per step, holding one action_node per action, with matching
		// meta_action entries gathered into meta_steps_acttions.
		if(GraphicBeanContainer.getEntities().getStepsSize() > 0) {
			Element el_MetaDataStepsActions = new Element("meta_steps_acttions");
			EntityEnumeration steps = GraphicBeanContainer.getEntities().getStepEnumeration();
			// Starting at -1 and incrementing before use gives the first step step_index 0.
			// Because the increment runs for every step, including steps with no actions,
			// step_index always equals the step's enumeration position.
			int counter = -1;
			while(steps.hasMoreElements()) {
				StepBean bean_Step = (StepBean) steps.nextEntity();
				Element el_StepNode = new Element("step_node");
				List list_Actions = bean_Step.getActions();
				counter++;
				// A step without actions still adds an empty step_node, which keeps step_node
				// positions aligned with step_index.
				if(list_Actions.size() > 0) {
					for(int j = 0; j < list_Actions.size(); j++) {
						AbstractActionBean bean_Action = (AbstractActionBean)list_Actions.get(j);
						Element el_ActionMetaData = new Element("meta_action");
						el_ActionMetaData.setAttribute(
								"action_id", 
								(String)GraphicBeanContainer.hsh__ElementId.get(bean_Action));
						el_ActionMetaData.setAttribute("action_name", bean_Action.getLabel());
						// action_index restarts at 0 within each step; the second action of the
						// first step gets action_index "1" and step_index "0".
						el_ActionMetaData.setAttribute("action_index", String.valueOf(j));
						el_ActionMetaData.setAttribute("step_index", String.valueOf(counter));
						el_MetaDataStepsActions.addContent(el_ActionMetaData);
						Hashtable hsh_ActionVariables = bean_Action.getModel()
							.getVariablesModel()
							.getFields();
						Element el_ActionVariables = new Element("variables");
						for(int z = 0; z < arl_AllVariablesName.size(); z++) {
							Element el_Variable = new Element("variable");
							String fieldName = (String)arl_AllVariablesName.get(z);
							// A variable with no descriptor in the action's field table is written as
							// all "off".
							FieldLocalDescriptor fieldDsc
								= ((FieldLocalDescriptor)hsh_ActionVariables.get(fieldName));
							// Same "on"/"off" rule as for initial actions: a flag is "on" only
							// when a descriptor exists and reports true.
							String strAllowOut = (fieldDsc != null && fieldDsc.isWritable())?"on":"off";
							String strIsShown = (fieldDsc != null && fieldDsc.isShown())?"on":"off";
							String strIsObligatory = (fieldDsc != null && fieldDsc.isObligatory())?"on":"off";
							el_Variable.setAttribute("name", fieldName);
							el_Variable.setAttribute("out", strAllowOut);
							el_Variable.setAttribute("is_shown", strIsShown);
							el_Variable.setAttribute("obligatory", strIsObligatory);
							el_ActionVariables.addContent(el_Variable);
						}
						Element el_ActionNode = new Element("action_node");
						el_ActionNode.addContent(el_ActionVariables);
						el_StepNode.addContent(el_ActionNode);
					}
				}
				// The step_node is added even when empty, so the Nth step_node always belongs to
				// step_index N.
				el_InformationAboutAllVariables.addContent(el_StepNode);
			}
			el_MetaData.addContent(el_MetaDataStepsActions);
		}
		// meta_data is added last. It holds only the meta sections that were built, so it is empty
		// when there are neither initial actions nor steps.
		el_InformationAboutAllVariables.addContent(el_MetaData);
		return el_InformationAboutAllVariables;
	}
	
	/*
	 ################################################
	 # Notification configuration
	 ################################################
	 */
	
	/**
	 * Directly fromed configuration.
	 * @return configuration
	 */
	static Element _createNotificationConfig() {
		
			// creating configuration structure
		Element el_Root = new Element("root");
			// getting all notification flags
		EntityEnumeration steps = GraphicBeanContainer.getEntities().getStepEnumeration();
		// One step element per step. A notification attribute is written as "on" only when needed;
		// an absent attribute means no notification.
		while(steps.hasMoreElements()) {
			GenericGraphicBean bean = steps.nextEntity();
			Element el_NotifyConfigForStep = new Element("step");
			el_NotifyConfigForStep.setAttribute("id",
					(String)GraphicBeanContainer.hsh__ElementId.get(bean));
			if(bean.getModel().getNotificationProprty().isNeededNotificationToProcessInitiator()) {
				el_NotifyConfigForStep.setAttribute("flag_sntpi", "on");
			}
			if(bean.getModel().getNotificationProprty().isNeededNotificationToStepOwner()) {
				el_NotifyConfigForStep.setAttribute("flag_sntso", "on");
			}
			el_Root.addContent(el_NotifyConfigForStep);
		}
			// getting information about all notification lists
		Element el_NLNode = new Element("nl_node");
			// for every notification list fromed information about them
		List list_NL_Names = new ArrayList();
		// This reads the shared template variables directly without cloning, because nothing is
		// added from it to the new tree.
		List list_Inputs = GraphicBeanContainer.el__TemplateVariables.getChildren("variable");
		for(int i = 0; i < list_Inputs.size(); i++) {
			Element el_Input = (Element)list_Inputs.get(i);
			String str_IType = el_Input.getAttributeValue("ii_type");
			if(str_IType != null) {
				if(str_IType.equals("notification_list")) {
						// notification list is found
					list_NL_Names.add(el_Input.getAttributeValue("name"));
				}
			}
		}

		// For each notification list name, scan all initial actions and then all actions for beans
		// whose second list flag is set.
		for(int i = 0; i < list_NL_Names.size(); i++) {
			String str_NLName = (String)list_NL_Names.get(i);
			String str_IAEdit = "";
			String str_ActionEdit = "";
			EntityEnumeration ias = GraphicBeanContainer.getEntities().getInitialActionEnumeration();
			while(ias.hasMoreElements()) {
				GenericGraphicBean bean = ias.nextEntity();
				Hashtable hsh_NL = bean.getModel().getVariablesModel()
					.getNotifLists();
				// Each bean's notification table must hold an entry for every list name. The
				// lookup result is indexed and unboxed directly, and index 1 is expected to be a
				// Boolean.
				Object[] obarr_NLC = (Object[])hsh_NL.get(str_NLName);
				if(((Boolean)obarr_NLC[1]).booleanValue()) {
						// second flag of the list is set: collecting the initial action id
					str_IAEdit += (String)GraphicBeanContainer.hsh__ElementId.get(bean) + ":";
				}
			}
			EntityEnumeration actions = GraphicBeanContainer.getEntities().getActionEnumeration();
			while(actions.hasMoreElements()) {
				GenericGraphicBean bean = actions.nextEntity();
				Hashtable hsh_NL = bean.getModel().getVariablesModel()
					.getNotifLists();
				Object[] obarr_NLC = (Object[])hsh_NL.get(str_NLName);
				// Same rule as for initial actions, applied to the flat action list; the ids
				// collected here go into the action text.
				if(((Boolean)obarr_NLC[1]).booleanValue()) {
						// second flag of the list is set: collecting the action id
					str_ActionEdit += (String)GraphicBeanContainer.hsh__ElementId.get(bean) + ":";
				}
			}
			// Each list becomes an nl element named after the list, with an ia child and an action
			// child whose texts are the colon-joined id strings.
			Element el_NL = new Element("nl");
			el_NL.setAttribute("name", str_NLName);
			Element el_IAEdit = new Element("ia");
			el_IAEdit.setText(str_IAEdit);
			el_NL.addContent(el_IAEdit);
			Element el_ActionEdit = new Element("action");
			el_ActionEdit.setText(str_ActionEdit);
			el_NL.addContent(el_ActionEdit);
			el_NLNode.addContent(el_NL);
		}

		// nl_node is appended after all step elements, so consumers find the step flags first and
		// the lists last.
		el_Root.addContent(el_NLNode);

		return el_Root;
	}
}
