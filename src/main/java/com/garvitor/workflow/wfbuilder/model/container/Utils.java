/*
 * Keeps the container's template-variable DOM and the per-bean copies of its inputs in step, and
 * offers static helpers for building new actions, listing a step's incoming actions and computing
 * overlap areas for renderers. _updateAllBeanInputs is the entry point: it snapshots the old
 * notification-list and dyn_sel_gr names from GraphicBeanContainer.el__TemplateVariables, replaces
 * that element's children with clones of the new ones, and then compares old against new. From
 * that comparison it removes deleted fields, notification lists and dyn_sel_gr owners from initial
 * actions, actions, steps and condition results, adds the new ones, and refreshes the property
 * panel. The snapshots must be taken before the DOM is replaced, because afterwards only the new
 * names can be read.
 */
package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.AbstractResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.ConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.ia.InitialActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.AbstractOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.GroupSelectedAtStartOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.SecondaryPool;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.FieldLocalDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;

import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Helper methods of the graphic bean container for inputs, notification lists and unused areas.
 */
class Utils implements IVariablesDOM_Description {
	/**
	 * Only used to reach the builder's property panel at the end of _updateAllBeanInputs.
	 */
	private GraphicBeanContainer container = null;

	public Utils(GraphicBeanContainer container) {
		super();
		this.container = container;
	}


/**
 * Returns all actions joined to the step plus value which inform is action already joined
 * @return array of {label, hash code, joined flag, action} for each action resulting in the step
 */
	static Object[] _getListOfTheStepsJoinedActions(GenericGraphicBean _bean) {
		//INIT
		List list_InputActions = new ArrayList();
		//DEF
		Object objarr_ActionChar[];
		AbstractActionBean bean_Action;
		Object objarr_Return[];

		// First pass: collects, in enumeration order, every action for which isThisStepResulted is
		// true for the given bean.
		EntityEnumeration actions = GraphicBeanContainer.getEntities().getActionEnumeration();
		while (actions.hasMoreElements()) {
			bean_Action = (AbstractActionBean) actions.nextEntity();
			if (bean_Action.isThisStepResulted(_bean)) {
				list_InputActions.add(bean_Action);
			}
		}

		// One row per collected action; if no action leads into the step, an empty array is
		// returned.
		objarr_Return = new Object[list_InputActions.size()];

		// Each row holds {label, hashCode as text, joined flag, action}. For example, with three
		// enumerated actions where two lead into the step and one of those is joined, the result
		// has two rows, one flagged TRUE.
		for (int i = 0; !(i >= list_InputActions.size()); i++) {
			bean_Action = (AbstractActionBean) list_InputActions.get(i);

			boolean is_ActionJoined = false;
			// The joined list is re-read for every action and scanned linearly; the match uses
			// equals, and the scan stops at the first hit.
			List list_Joined = _bean.getModel().getJoinedActions().getActions();
			for (int j = 0; !(j >= list_Joined.size()); j++) {
				AbstractActionBean acttion_Joined = (AbstractActionBean) list_Joined
						.get(j);
				if (bean_Action.equals(acttion_Joined)) {
					is_ActionJoined = true;
					break;
				}
			}

			// The flag is boxed so it can sit in the Object row next to the strings and the bean.
			Boolean b_IsActionJoined = new Boolean(is_ActionJoined);
			objarr_ActionChar = new Object[] {
					bean_Action.getLabel(),
					String.valueOf(bean_Action.hashCode()),
					b_IsActionJoined, bean_Action };
			objarr_Return[i] = objarr_ActionChar;
		}
		return (Object[]) objarr_Return;
	} // Method


/**
 * Update unused areas in renderers of the bean.
 * @param _bean
 */
	static void _updateUnusedAreas(GenericGraphicBean _bean) {
		//DEFINE
		GenericGraphicBean bean;
		AbstractBeanRenderer rend;
		Shape cnt_Shape;
		Area area_Container;
		Area area_Own;
		AbstractBeanRenderer renderer_Own;
		// Stays -1 unless the bean is an action, step or initial action. For any other type, no
		// branch runs and each renderer receives an empty list.
		int I_DraggedBeantIndex = -1;
		EntityEnumeration allBeans = null;

		// Each renderer of the bean gets its own list, built fresh, so the areas computed on an
		// earlier call are replaced rather than extended.
		for (int i = 0; !(i >= _bean.getRenderers().size()); i++) {
			renderer_Own = (AbstractBeanRenderer) _bean.getRenderers().get(i);
			List list_UnusedAreas = new ArrayList();

			//START FOR ACTIONS
			if (_bean instanceof AbstractActionBean) {
				// An action's overlap is taken against actions with a lower action index, against
				// every initial action and against every step. The strict < keeps the action from
				// overlapping itself.
				I_DraggedBeantIndex = GraphicBeanContainer.getEntities()
						.getActionIndexOf(_bean);
				allBeans = GraphicBeanContainer.getEntities()
						.getAllBeansEnumeration();

				while (allBeans.hasMoreElements()) {
					bean = (GenericGraphicBean) allBeans.nextEntity();
					// For each renderer of a selected bean, the own outline is intersected with
					// that renderer's outline; only non-empty intersections are kept.
					if ((bean instanceof AbstractActionBean
							&& GraphicBeanContainer.getEntities().getActionIndexOf(bean) < I_DraggedBeantIndex)
							|| bean instanceof InitialActionBean
							|| bean instanceof StepBean) {
						for (int z = 0; !(z >= bean.getRenderers().size()); z++) {
							rend = (AbstractBeanRenderer) bean.getRenderers()
									.get(z);

							cnt_Shape = rend.getOutline();
							area_Container = new Area(cnt_Shape);
							// Area.intersect changes the Area in place, so a fresh Area of the own
							// outline is built for every comparison; reusing one would shrink it
							// cumulatively.
							area_Own = new Area(renderer_Own.getOutline());
							area_Own.intersect(area_Container);
							if (!area_Own.isEmpty())
								list_UnusedAreas.add(area_Own);
						}
					}
				}
			}

			//START FOR STEPS
			if (_bean instanceof StepBean) {
				// A step's overlap is taken against steps with a higher step index and against
				// every initial action; the ordering is the reverse of the action case.
				I_DraggedBeantIndex = GraphicBeanContainer.getEntities()
						.getStepIndexOf(_bean);
				allBeans = GraphicBeanContainer.getEntities()
						.getAllBeansEnumeration();

				while (allBeans.hasMoreElements()) {
					bean = (GenericGraphicBean) allBeans.nextEntity();
					if ((bean instanceof StepBean && GraphicBeanContainer.getEntities()
							.getStepIndexOf(bean) > I_DraggedBeantIndex)
							|| bean instanceof InitialActionBean) {
						for (int z = 0; !(z >= bean.getRenderers().size()); z++) {
							rend = (AbstractBeanRenderer) bean.getRenderers()
									.get(z);

							cnt_Shape = rend.getOutline();
							area_Container = new Area(cnt_Shape);
							area_Own = new Area(renderer_Own.getOutline());
							area_Own.intersect(area_Container);
							if (!area_Own.isEmpty())
								list_UnusedAreas.add(area_Own);
						}
					}
				}
			}

			//START FOR IA BEANS
			if (_bean instanceof InitialActionBean) {
				// An initial action only overlaps with initial actions of a higher index; steps
				// and actions are ignored.
				I_DraggedBeantIndex = GraphicBeanContainer.getEntities()
						.getIAIndexOf(_bean);

				allBeans = GraphicBeanContainer.getEntities()
						.getAllBeansEnumeration();

				while (allBeans.hasMoreElements()) {
					bean = (GenericGraphicBean) allBeans.nextEntity();
					if (bean instanceof InitialActionBean
							&& GraphicBeanContainer.getEntities().getIAIndexOf(
									bean) > I_DraggedBeantIndex) {
						for (int z = 0; !(z >= bean.getRenderers().size()); z++) {
							rend = (AbstractBeanRenderer) bean.getRenderers()
									.get(z);

							cnt_Shape = rend.getOutline();
							area_Container = new Area(cnt_Shape);
							area_Own = new Area(renderer_Own.getOutline());
							area_Own.intersect(area_Container);
							if (!area_Own.isEmpty())
								list_UnusedAreas.add(area_Own);
						}
					}
				}
			}

			//SAVE UnusedAreas FOR RENDERER
			renderer_Own.setUnusedAreas(list_UnusedAreas);
		}
	} // Method


/**
 * Main method where new inputs are set.
 * @param newInputs
 * @return always true
 */
	boolean _updateAllBeanInputs(Element newInputs) {
		//DEF
		List oldNlList = this.createInputsListBySpecificType("notification_list");
		// Both snapshots read the current, still-old DOM. notification lists are matched by
		// ii_type, and dyn_sel_gr by ii_type "fields" plus the type attribute.
		List oldDsgList = this.createFieldListBySpecificType("dyn_sel_gr");

		// From here on, getAllInputs and every DOM reader see only the new variables.
		createNewInputsDOM(newInputs);
		parseNewInputsList(oldNlList, oldDsgList);

		//REFRESH PROPERTIES CONTAINER
		container.builder.getPropertyContainerPanel().refreshAll();

		// Returns true on every path that completes.
		return true;
	}


	private void parseNewInputsList(List oldNl, List oldDsg) {
		// The old field set is read from the first initial action, or from the first action. It is
		// null when neither exists, and then field reconciliation is skipped while notification
		// lists and dyn_sel_gr are still processed.
		Hashtable oldFieldsMap = getOldFieldsMap();

		if (oldFieldsMap != null) { //NOT INITIALIZING

			//GET ALL INPUTS
			List allInputs = getAllInputs();

			//CONVERT ALL INPUTS TO FIELDS
			Map allFields = createAllFieldsMap(allInputs);

			//GET ADDED FIELDS
			List addedFields = createAddedFieldsList(allInputs, oldFieldsMap);

			//GET REMOVED INPUTS
			List removedInputs = createRemovedInputsList(oldFieldsMap, allFields);

			//RESET CONDITION RESULTS USING REMOVED INPUTS
			setToZeroConditionsResultsWhichUseDeletedInputs(removedInputs);

			//UPDATE ALL ACTIONS AND IA
			updateInputsListForAllActionsAndIa(allFields, removedInputs, addedFields);
		}

		//NL
		updateNl(oldNl);

		//DSG
		updateDsg(oldDsg);
	}


	private void updateDsg(List oldDsg) {
		// Compares the pre-update dyn_sel_gr names with those in the new DOM and strips owners
		// that refer to names no longer present.
		Map newDsgMap = createNewDsgMap(getAllInputs());
		//DETERMINE REMOVED DSG
		List removedDsg = determineRemovedDsg(oldDsg, newDsgMap);
		//REMOVE UNUSED DSG FROM BEAN CONDITIONS
		removeUnusedDsgFromBeanConditions(removedDsg);
	}


	private void removeUnusedDsgFromBeanConditions(List removedDsg) {
		// Both steps and actions are scanned; initial actions are not.
		removeUnusedDsgFromSteps(removedDsg);
		removeUnusedDsgFromActions(removedDsg);
	}


	private void removeUnusedDsgFromActions(List removedDsg) {
		EntityEnumeration actions = GraphicBeanContainer.getEntities().getActionEnumeration();
		while (actions.hasMoreElements()) {
			GenericGraphicBean action = (GenericGraphicBean) actions.nextEntity();
			removeUnusedDsgFromBean(action, removedDsg);
		}
	}


	private void removeUnusedDsgFromSteps(List removedDsg) {
		EntityEnumeration steps = GraphicBeanContainer.getEntities().getStepEnumeration();
		while (steps.hasMoreElements()) {
			GenericGraphicBean step = (GenericGraphicBean) steps.nextEntity();
			removeUnusedDsgFromBean(step, removedDsg);
		}
	}


	private void removeUnusedDsgFromBean(GenericGraphicBean bean, List removedDsg) {
		// In every secondary pool of the bean, group-selected-at-start owners whose input name is
		// in the removed list are dropped.
		List spList = bean.getModel().getConditions().getAllSecondaryPools();
		for (int i = 0; i < spList.size(); i++) {
			SecondaryPool sp = (SecondaryPool) spList.get(i);
			ArrayList owners = (ArrayList) sp.getOwners();
			// Matches are collected first and removed afterwards, so the list is not changed while
			// its iterator is running.
			List removedOwners = new ArrayList();
			for (Iterator it = owners.iterator(); it.hasNext();) {
				AbstractOwner owner = (AbstractOwner) it.next();
				if (owner instanceof GroupSelectedAtStartOwner) {
					GroupSelectedAtStartOwner dsgOwner = (GroupSelectedAtStartOwner) owner;
					if (removedDsg.contains(dsgOwner.getInputName())) {
						removedOwners.add(dsgOwner);
					}
				}
			}
			owners.removeAll(removedOwners);
			// The pruned list is written back and the pool is re-sorted, even when nothing was
			// removed.
			sp.setOwners(owners);
			sp.sort();
		}
	}


	private void updateNl(List oldNl) {
		// Both reads see the new DOM. newNL holds names absent from the old list, and newNlMap
		// maps each current notification list name to its label.
		List newNL = createNewNlList(getAllInputs(), oldNl);
		Map newNlMap = createNewNlMap(getAllInputs());

		//DETERMINE REMOVED NL
		List removedNL = determineRemovedNl(oldNl, newNlMap);

		// 	UPDATE ALL IA AND ACTIONS FOR NL
		updateAllBeanNlProperties(removedNL, newNL, newNlMap);
	}


	private List determineRemovedDsg(List oldDsg, Map newNlMap) {
		String str_OldNLName;

		List removedDsg = new ArrayList();

		for (int i = 0; i < oldDsg.size(); i++) {
			//FOR EVERY OLD DSG
			str_OldNLName = (String) oldDsg.get(i);

			// An old name counts as removed when the new map has no value for it. A new entry
			// whose label attribute is absent maps to null and is therefore also treated as
			// removed.
			if (newNlMap.get(str_OldNLName) == null) {
				//ONLY IF DSG REMOVED FROM TEMPLATE VARIABLES
				removedDsg.add(str_OldNLName);
			}
		}
		return removedDsg;
	}


	private Map createNewDsgMap(List allInputs) {
		Map allDsg = new HashMap();
		for (int i = 0; i < allInputs.size(); i++) {
			Element input = (Element) allInputs.get(i);
			String iiType = input.getAttributeValue("ii_type");
			String inputName = input.getAttributeValue("name");
			String inputLabel = input.getAttributeValue("label");

			// Unlike createAllFieldsMap, a missing ii_type is not treated as a field here; only an
			// explicit "fields" with type dyn_sel_gr qualifies.
			if (iiType != null
				&& iiType.equals("fields")
				&& input.getAttributeValue("type").equals("dyn_sel_gr")) {
				allDsg.put(inputName, inputLabel);
			}
		}
		return allDsg;
	}


	private void updateDsgLabelsForAction(Map dsgMap, Map dsg) {
		// For each name in dsgMap, it overwrites slot 0 (the label) of the matching context array
		// in dsg; names without an array are skipped.
		Object key = null;
		Object[] dsgContext = null;
		for (Iterator it = dsgMap.keySet().iterator(); it.hasNext();) {
			key = it.next();
			dsgContext = (Object[]) dsg.get(key);
			if (dsgContext != null)
				dsgContext[0] = dsgMap.get(key);
		}
	}


	private List getAllInputs() {
		// Only children named "variable" are returned, whereas the type-specific list builders
		// below read every child.
		return GraphicBeanContainer.el__TemplateVariables.getChildren(
				"variable");
	}


	/**
	 *
	 * @param list_OldNotifList
	 * @param hsh_NewNotifList : (String, String) : LABEL
	 * @return List :  of removed notific list
	 */
	private List determineRemovedNl(List list_OldNotifList, Map hsh_NewNotifList) {
		//DEFINE
		String str_OldNLName;
		// Besides returning the removed names, this clears every step and finished-action
		// reference to them as a side effect.
		List list_RemovedNL = new ArrayList();
		String str_NLName;
		String str_AMBP_NLName;
		String str_PMRTS_NLName;
		GenericGraphicBean bean;
		AbstractActionBean action;

		for (int i = 0; i < list_OldNotifList.size(); i++) {
			//FOR EVER NL OLD
			str_OldNLName = (String) list_OldNotifList.get(i);

			// For each removed list, every step's notification list name and its AMBP and PMRTS
			// timer list names are set to null when they match.
			if (hsh_NewNotifList.get(str_OldNLName) == null) {
				//ONLY IF NL REMOVED FROM TEMPLATE VARIABLES
				list_RemovedNL.add(str_OldNLName);

				//IF NOTIF LIST IS USED IN ANY STEP
				EntityEnumeration steps = GraphicBeanContainer.getEntities().getStepEnumeration();
				while (steps.hasMoreElements()) {
					bean = (GenericGraphicBean) steps.nextEntity();
					str_NLName =
							bean.getModel().getNotificationProprty().getNotificationListName();

					if (str_NLName != null && str_NLName.equals(str_OldNLName)) {
						bean.getModel().getNotificationProprty().setNotificationListName(null);
					}

					//FOR AMBP
					str_AMBP_NLName = bean.getModel().getTimerProprty().getAMBP_NLName();
					if (str_AMBP_NLName != null && str_AMBP_NLName.equals(str_OldNLName)) {
						bean.getModel().getTimerProprty().setAMBP_NLName(null);
					}

					//FOR PMRTS
					str_PMRTS_NLName = bean.getModel().getTimerProprty().getPMRTS_NLName();
					if (str_PMRTS_NLName != null && str_PMRTS_NLName.equals(str_OldNLName)) {
						bean.getModel().getTimerProprty().setPMRTS_NLName(null);
					}

					// A step whose list survives gets its label refreshed from the new map. This
					// only happens while some list is being removed, and the label becomes null if
					// the name is not in the new map.
					if (bean.getModel().getNotificationProprty().getNotificationListName() != null) {
						bean.getModel().getNotificationProprty().setNotificationListLabel(
								(String) hsh_NewNotifList.get(
										bean.getModel().getNotificationProprty().getNotificationListName()));
					}
				}

				//IF NOTIF LIST IS USED IN ANY TIMER ACTION (PMRTS)
				EntityEnumeration actions = GraphicBeanContainer.getEntities().getActionEnumeration();
				while (actions.hasMoreElements()) {
					action = (AbstractActionBean) actions.nextEntity();
					// Only finished ActionBean instances are checked, and only their PMRTS timer
					// list name is cleared.
					if (action instanceof ActionBean
							&& ((ActionBean) action).isFinished()) {
						str_PMRTS_NLName = action.getModel().getTimerProprty().getPMRTS_NLName();
						if (str_PMRTS_NLName != null && str_PMRTS_NLName.equals(str_OldNLName)) {
							action.getModel().getTimerProprty().setPMRTS_NLName(null);
						}
					}
				}
			}
		}
		return list_RemovedNL;
	}


	Collection getAllFieldsDescriptors() {
		// The map's values are copied into a new list, so callers get a separate collection rather
		// than a view of the map.
		Collection allFieldsDescriptors = new ArrayList();
		Map allInputsMap = getAllFieldsMap();
		Collection allDescriptors = allInputsMap.values();
		allFieldsDescriptors.addAll(allDescriptors);
		return allFieldsDescriptors;
	}


	/**
	 * Rebuilt from the DOM on each call, so it always reflects the current variables.
	 */
	Map getAllFieldsMap() {
		List allFieldsDomElements = getAllInputs();
		Map allInputsMapByInputName = createAllFieldsMap(allFieldsDomElements);
		return allInputsMapByInputName;
	}


	private Map createAllFieldsMap(List allInputs) {
		Map allInputsMap;
		// Counts non-field inputs seen so far, so that priority is the position among fields only.
		int nUnusedPriority = 0;
		allInputsMap = new HashMap();

		for (int i = 0; !(i >= allInputs.size()); i++) {
			Element input = (Element) allInputs.get(i);
			String iiType = input.getAttributeValue("ii_type");
			String fieldName = input.getAttributeValue("name");
			String fieldType = input.getAttributeValue("type");
			String fieldLabel = input.getAttributeValue("label");
			// if not a field
			if (iiType != null && !iiType.equals("fields")) {
				nUnusedPriority++;
			} else {
				// Comparing with the constant first means an absent attribute gives false. The
				// "out" flag drives both writable and editable.
				boolean isObligatory = "on".equals(input.getAttributeValue("obligatory"));
				boolean isNotReadOnly = "on".equals(input.getAttributeValue("out"));
				int inpuPriority = i - nUnusedPriority;

				FieldLocalDescriptor fieldDsc;
				fieldDsc = new FieldLocalDescriptor();
				fieldDsc.setLabel(fieldLabel);
				fieldDsc.setVariableName(fieldName);
				fieldDsc.setVariableType(fieldType);
				fieldDsc.setWritable(isNotReadOnly);
				fieldDsc.setEditable(isNotReadOnly);
				fieldDsc.setPriority(inpuPriority);
				fieldDsc.setObligatory(isObligatory);

				// If two fields share a name, the later one replaces the earlier.
				allInputsMap.put(fieldName, fieldDsc);
			}
		}
		return allInputsMap;
	}


	private List createAddedFieldsList(List allInputs, Hashtable oldInputs) {
		List newFields;
		newFields = new ArrayList();
		for (int i = 0; !(i >= allInputs.size()); i++) {
			Element input = (Element) allInputs.get(i);
			String iiType = input.getAttributeValue("ii_type");
			String inputName = input.getAttributeValue("name");
			// if not a field
			if (iiType != null && !iiType.equals("fields")) {
				continue;
			} else {
				// A field is reported as added when its name is not a key of the old field table
				// taken from the first initial action or action.
				if (oldInputs.get(inputName) == null) {
					newFields.add(inputName);
				}
			}

		}
		return newFields;
	}


	private Map createNewNlMap(List allInputs) {
		//DEFINE
		Map allNl = new HashMap();

		for (int i = 0; !(i >= allInputs.size()); i++) {
			Element input = (Element) allInputs.get(i);
			String iiType = input.getAttributeValue("ii_type");
			String inputName = input.getAttributeValue("name");
			String inputLabel = input.getAttributeValue("label");
			// if notification list
			if (iiType != null && iiType.equals("notification_list")) {
				allNl.put(inputName, inputLabel);
			} else {
				continue;
			}
		}
		return allNl;
	} // Method


	private List createNewNlList(List allInputs, List list_OldNotifList) {
		List addedNL = new ArrayList();

		for (int i = 0; !(i >= allInputs.size()); i++) {
			Element input = (Element) allInputs.get(i);
			String iiType = input.getAttributeValue("ii_type");
			String inputName = input.getAttributeValue("name");
			// if notification list
			if (iiType != null && iiType.equals("notification_list")) {
				// Added notification lists are those whose name was not in the pre-update
				// snapshot.
				if (!list_OldNotifList.contains(inputName)) {
					addedNL.add(inputName);
				}
			} else {
				continue;
			}
		}
		return addedNL;
	} // Method


	private void updateAllBeanNlProperties(List list_RemovedNL, List list_AddedNL, Map hsh_NewNotifList) {
		//DEFINE
		GenericGraphicBean bean;
		EntityEnumeration ias;
		Hashtable hsh_NL;
		Object[] objarr_NLContext;
		EntityEnumeration actions;

		//UPDATE ALL IA
		ias = GraphicBeanContainer.getEntities().getInitialActionEnumeration();
		while (ias.hasMoreElements()) {
			bean = (GenericGraphicBean) ias.nextEntity();

			// The table returned by getNotifLists is changed directly, and no setter is called
			// afterwards.
			hsh_NL = bean.getModel().getVariablesModel().getNotifLists();

			// 				REMOVE AND ADD ALL NOTIFICATION LISTS
			for (int j = 0; j < list_RemovedNL.size(); j++) {
				// Removed names are dropped first. Each added name then gets a fresh {label,
				// FALSE} context, while surviving entries keep their existing flag.
				hsh_NL.remove(list_RemovedNL.get(j));
			}

			for (int j = 0; j < list_AddedNL.size(); j++) {
				objarr_NLContext = new Object[2];
				objarr_NLContext[0] = hsh_NewNotifList.get(list_AddedNL.get(j));
				objarr_NLContext[1] = new Boolean(false);
				hsh_NL.put(list_AddedNL.get(j), objarr_NLContext);
			}
		}

		//UPDATE ALL ACTIONS
		actions = GraphicBeanContainer.getEntities().getActionEnumeration();
		while (actions.hasMoreElements()) {
			bean = (GenericGraphicBean) actions.nextEntity();

			// Actions receive exactly the same removal and addition as initial actions.
			hsh_NL = bean.getModel().getVariablesModel().getNotifLists();

			// 				REMOVE AND ADD ALL NOTIFICATION LISTS
			for (int j = 0; j < list_RemovedNL.size(); j++) {
				hsh_NL.remove(list_RemovedNL.get(j));
			}

			for (int j = 0; j < list_AddedNL.size(); j++) {
				objarr_NLContext = new Object[2];
				objarr_NLContext[0] = hsh_NewNotifList.get(list_AddedNL.get(j));
				objarr_NLContext[1] = new Boolean(false);
				hsh_NL.put(list_AddedNL.get(j), objarr_NLContext);
			}
		}
	}


	private List createRemovedInputsList(Hashtable hsh_TestVariables, Map hsh_AllVariables) {
		List removedList = new ArrayList();
		// Any name in the old field table that has no descriptor in the new field map is reported
		// as removed.
		Enumeration enum_Keys = hsh_TestVariables.keys();
		while (enum_Keys.hasMoreElements()) {
			String str_VarNmae = (String) enum_Keys.nextElement();
			if (hsh_AllVariables.get(str_VarNmae) == null) {
				removedList.add(str_VarNmae);
			}
		}
		return removedList;
	}


	private void setToZeroConditionsResultsWhichUseDeletedInputs(List arl_RemovedVariables) {
		EntityEnumeration results = GraphicBeanContainer.getEntities().getResultsEnumeration();

		while (results.hasMoreElements()) {
			AbstractResultBean result = (AbstractResultBean) results.nextEntity();
			// Condition results that test a removed variable have their value, name, label and
			// comparison symbol all cleared, leaving an empty condition.
			if ((result instanceof ConditionResultBean)
					&& arl_RemovedVariables.contains(((ConditionResultBean) result).getModel().getVCProprty().getVarName())) {
				((ConditionResultBean) result).getModel().getVCProprty().setVarValue(null);
				((ConditionResultBean) result).getModel().getVCProprty().setVarName(null);
				((ConditionResultBean) result).getModel().getVCProprty().setLabel(null);
				((ConditionResultBean) result).getModel().getVCProprty().setComparsionSymbol(null);
			}
		}
	}


/**
 * Update fields in all IAs and actions.
 * @param hsh_AllVariables
 * @param arl_RemovedVariables
 * @param arl_AddedVariables
 */
	private void updateInputsListForAllActionsAndIa(Map hsh_AllVariables, List arl_RemovedVariables, List arl_AddedVariables) {
		//DEFINE
		GenericGraphicBean bean;
		Hashtable fieldsMap;
		EntityEnumeration iasEnum;
		EntityEnumeration actionsEnum;

		//ALL INITIAL ACTIONS
		iasEnum = GraphicBeanContainer.getEntities().getInitialActionEnumeration();
		while (iasEnum.hasMoreElements()) {
			bean = (GenericGraphicBean) iasEnum.nextEntity();
			// Each bean gets the same removed and added lists. These come from one reference
			// table, so every bean is assumed to hold the same field names as that table.
			fieldsMap = bean.getModel().getVariablesModel().getFields();
			changeActionVariablesDescriptors(fieldsMap, hsh_AllVariables, arl_RemovedVariables, arl_AddedVariables);
		}

		//ALL    ACTIONS
		actionsEnum = GraphicBeanContainer.getEntities().getActionEnumeration();
		while (actionsEnum.hasMoreElements()) {
			bean = (GenericGraphicBean) actionsEnum.nextEntity();
			fieldsMap = bean.getModel().getVariablesModel().getFields();
			changeActionVariablesDescriptors(fieldsMap, hsh_AllVariables, arl_RemovedVariables, arl_AddedVariables);
		}
	}


/**
 * Returns the fields map of the first IA, or of the first action if there is no IA.
 * @return the fields map, or null if there are no IAs and no actions
 */
	private Hashtable getOldFieldsMap() {
		// Read before any bean's fields are updated, so it still describes the inputs as they were
		// before the change.
		Hashtable hsh_TestVariables = null;
		// USED TO CHECH NOTIF LISTS AND FIELDS
		if (GraphicBeanContainer.getEntities().getIASize() > 0) {
			hsh_TestVariables = GraphicBeanContainer.getEntities().getIa(0).getModel().getVariablesModel()
					.getFields();
		} else if (GraphicBeanContainer.getEntities().getActionsSize() > 0) {
			hsh_TestVariables =
					GraphicBeanContainer.getEntities().getAction(0).getModel().getVariablesModel()
							.getFields();
		}
		return hsh_TestVariables;
	}



	private void createNewInputsDOM(Element el_TmpVariables) {
		//REMOVE OLD VARIABLES
		GraphicBeanContainer.el__TemplateVariables.removeChildren();

//ADD NEW VARIABLES
		List list_NewChildren = el_TmpVariables.getChildren();
		for (int i = 0; i < list_NewChildren.size(); i++) {

			// Each child is cloned because a JDOM element that already has a parent cannot be
			// added elsewhere; the passed element is left untouched.
			GraphicBeanContainer.el__TemplateVariables.addContent(
					(Element) ((Element) list_NewChildren.get(i)).clone());
		}
	}


/**
 * Create old notification lists list.
 * @return names of the notification list inputs
 */
	private List createOldNlList() {
		List nlList = new ArrayList();

		// Produces the same result as createInputsListBySpecificType("notification_list").
		List list_OldVariables = GraphicBeanContainer.el__TemplateVariables.getChildren();

		for (int i = 0; i < list_OldVariables.size(); i++) {
			Element el = (Element) list_OldVariables.get(i);
			String str_IIType = el.getAttributeValue("ii_type");
			if (str_IIType != null && str_IIType.equals("notification_list")) {
				nlList.add(el.getAttributeValue("name"));
			}
		}

		return nlList;
	}


	private List createInputsListBySpecificType(String inputType) {
		List returnedList = new ArrayList();
		List list_OldVariables = GraphicBeanContainer.el__TemplateVariables.getChildren();
		for (int i = 0; i < list_OldVariables.size(); i++) {
			Element el = (Element) list_OldVariables.get(i);
			String str_IIType = el.getAttributeValue("ii_type");
			if (str_IIType != null && str_IIType.equals(inputType)) {
				returnedList.add(el.getAttributeValue("name"));
			}
		}
		return returnedList;
	}


/**
 * Create old fields list.
 */
	private List createFieldListBySpecificType(String fieldType) {
		List returnedList = new ArrayList();

		List list_OldVariables = GraphicBeanContainer.el__TemplateVariables.getChildren();

		for (int i = 0; i < list_OldVariables.size(); i++) {
			Element el = (Element) list_OldVariables.get(i);
			String str_IIType = el.getAttributeValue("ii_type");
			// The type attribute must be present on every "fields" variable, otherwise equals is
			// called on null.
			if (str_IIType != null && str_IIType.equals("fields") && el.getAttributeValue("type").equals(fieldType)) {
				returnedList.add(el.getAttributeValue("name"));
			}
		}

		return returnedList;
	}


/**
 * Method compares an action fields and all current inputs
 * @param _actionFields
 * @param _allFields
 */
	private static void changeActionVariablesDescriptors(Hashtable _actionFields, Map _allFields, List _removedVariables, List _addedVariables) {
		//DEFINE
		Object obj_RemovedVariableName;
		Object obj_AddedVariableName;

		//REMOVE VARIABLES FROM ACTION FIELDS
		for (int j = 0; j < _removedVariables.size(); j++) {
			obj_RemovedVariableName = (Object) _removedVariables.get(j);
			// Removal runs first, so the relabel loop below only meets names that still have a
			// descriptor; a stale key would make newFieldDsc null.
			_actionFields.remove(obj_RemovedVariableName);
		}

		//CHANGE CONTROLED VARIABLES LABELS AND PRIORITIES
		Object fieldName = null;
		FieldLocalDescriptor newFieldDsc = null;
		FieldLocalDescriptor oldField = null;
		for (Enumeration enum_Keys = _actionFields.keys(); enum_Keys.hasMoreElements();) {
			fieldName = enum_Keys.nextElement();
			newFieldDsc = (FieldLocalDescriptor) _allFields.get(fieldName);
			oldField = (FieldLocalDescriptor) _actionFields.get(fieldName);
			// Only label and priority are copied onto existing descriptors; their writable,
			// editable and obligatory settings are kept.
			oldField.setLabel(newFieldDsc.getLabel());
			oldField.setPriority(newFieldDsc.getPriority());
		}

		//ADD TO ACTION ADDED FIELDS
		for (int i = 0; i < _addedVariables.size(); i++) {
			obj_AddedVariableName = (Object) _addedVariables.get(i);
			FieldLocalDescriptor fieldDsc = (FieldLocalDescriptor) _allFields.get(obj_AddedVariableName);

			// Added fields are cloned so that each bean owns a separate descriptor and later edits
			// do not leak between beans.
			Object fieldDescriptorToAdd = fieldDsc.clone();
			_actionFields.put(obj_AddedVariableName, fieldDescriptorToAdd);
		}
	}


	private static void __macross_ChangeActionVariablesHash(Hashtable _actionFields, Map _allFields, List _removedVariables, List _addedVariables, boolean isInitialAction) {
		//DEFINE
		Object obj_RemovedVariableName;
		Object obj_AddedVariableName;

		//REMOVE VARIABLES FROM ACTION FIELDS
		for (int j = 0; j < _removedVariables.size(); j++) {
			obj_RemovedVariableName = (Object) _removedVariables.get(j);
			_actionFields.remove(obj_RemovedVariableName);
		}

		//CHANGE CONTROLED VARIABLES LABELS AND PRIORITIES
		Object fieldName = null;
		FieldLocalDescriptor newFieldDsc = null;
		FieldLocalDescriptor oldField = null;
		for (Enumeration enum_Keys = _actionFields.keys(); enum_Keys.hasMoreElements();) {
			fieldName = enum_Keys.nextElement();
			newFieldDsc = (FieldLocalDescriptor) _allFields.get(fieldName);
			oldField = (FieldLocalDescriptor) _actionFields.get(fieldName);
			// Unlike changeActionVariablesDescriptors, this also copies obligatory, and it resets
			// both editable and writable to the new editable value when the editable setting
			// differs.
			oldField.setLabel(newFieldDsc.getLabel());
			oldField.setPriority(newFieldDsc.getPriority());
			//OBLIGATORY
			oldField.setObligatory(newFieldDsc.isObligatory());

			//EDITABLE
			if (newFieldDsc.isEditable() != oldField.isEditable()) {
				if (newFieldDsc.isEditable()) {
					oldField.setEditable(true);
					oldField.setWritable(true); // always
				} else {
					oldField.setEditable(false);
					oldField.setWritable(false);
				}
			}

		} //for

		//ADD TO ACTION ADDED FIELDS
		for (int i = 0; i < _addedVariables.size(); i++) {
			obj_AddedVariableName = (Object) _addedVariables.get(i);
			FieldLocalDescriptor fieldDsc = (FieldLocalDescriptor) _allFields.get(obj_AddedVariableName);

			Object fieldDescriptorToAdd = fieldDsc.clone();
			// A newly added field is forced writable only when isInitialAction is set.
			if (isInitialAction)
				((FieldLocalDescriptor) fieldDescriptorToAdd).setWritable(true);

			_actionFields.put(obj_AddedVariableName, fieldDescriptorToAdd);
		}
	}


/**
 * Create fields hash for new action.
 * @return Hashtable of variable name to FieldLocalDescriptor
 */
	static Hashtable _createFieldsMapForNewAction() {
		Hashtable fieldsMap = new Hashtable();
		//DECALRE
		FieldLocalDescriptor fieldDsc = null;
		Element el_Variable = null;
		String str_IIType;
		// Priority is the index among field variables only, using the same scheme as
		// createAllFieldsMap.
		int I_UnusedPriority = 0;    //COUNTS NON-FIELD INPUTS

		//GET ALL VARIABLES
		List list_AllVariables = GraphicBeanContainer.el__TemplateVariables.getChildren("variable");

		for (int i = 0; !(i >= list_AllVariables.size()); i++) {
			// SKIP NON-FIELD INPUTS
			el_Variable = (Element) list_AllVariables.get(i);
			str_IIType = el_Variable.getAttributeValue("ii_type");
			if (str_IIType != null && !str_IIType.equals("fields")) {
				I_UnusedPriority++;
				continue;
			}

			fieldDsc = new FieldLocalDescriptor();
			fieldDsc.setLabel(el_Variable.getAttributeValue("label"));
			fieldDsc.setVariableName(el_Variable.getAttributeValue("name"));
			fieldDsc.setVariableType(el_Variable.getAttributeValue("type"));
			// Here the "out" attribute must exist on every field variable, whereas
			// createAllFieldsMap treats a missing one as off.
			fieldDsc.setEditable(el_Variable.getAttributeValue("out").equals("on"));
			fieldDsc.setWritable(el_Variable.getAttributeValue("out").equals("on"));

			//PRIORITY IGNORES NON-FIELD INPUTS
			fieldDsc.setPriority(i - I_UnusedPriority);
			fieldDsc.setObligatory("on".equals(el_Variable.getAttributeValue("obligatory")));

			//PUT TO HASHTABLE
			fieldsMap.put(el_Variable.getAttributeValue("name"), fieldDsc);
		} //FOR
		return fieldsMap;
	}

	
	/**
	 * Create notification list hash table for new action.
	 * @return Hashtable
	 */
	static Hashtable _createNLHashForNewAction() {
		Hashtable hsh_NL = new Hashtable();
		//DECALRE
		Object[] objarr_Variable = null;
		Element el_Variable = null;
		String str_IIType;

		//GET ALL VARIABLES
		List list_AllVariables = GraphicBeanContainer.el__TemplateVariables.getChildren("variable");

		// Iterating backwards means that, for duplicate names, the earliest variable is put last
		// and therefore wins.
		for (int i = list_AllVariables.size() - 1; i >= 0; i--) {
			el_Variable = (Element) list_AllVariables.get(i);
			//ADD NOTIFICATION LISTS
			str_IIType = el_Variable.getAttributeValue("ii_type");
			if (str_IIType != null && str_IIType.equals("notification_list")) {
				//GET CONTEXT
				objarr_Variable = new Object[2];
				objarr_Variable[0] = el_Variable.getAttributeValue("label");
				// Every entry starts as {label, FALSE}, matching the contexts added in
				// updateAllBeanNlProperties.
				objarr_Variable[1] = new Boolean(false);

				//PUT TO HASHTABLE
				hsh_NL.put(el_Variable.getAttributeValue("name"), objarr_Variable);
			}
		}

		return hsh_NL;
	}

}
