/*
 * Holds the workflow diagram editor's drawing surface. It is a Swing panel that creates, selects,
 * paints, deletes and converts the diagram's beans: steps, initial actions, actions and their
 * results. All beans live in one static EntityContainer, so every instance shares them. Add and
 * delete requests arrive as listener events, are applied to the store and to the selected bean,
 * and end in a repaint. Selecting a bean drives the builder's toolbar buttons and property panes
 * through setViewProperiesDependsFromSelectedBean. Saving and loading go through JDOM elements,
 * and createUS_Config and the step screenshots read the id table that createIdForAllBeans must
 * build first.
 */
package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.DrasaVio.InternalLogger;
import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.BuilderExternalClasses.IDynamicConditionsDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.INotificationConfig;
import com.garvitor.workflow.BuilderExternalClasses.IUS_ConfigDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.BuilderAuxilaryClasses.ITemplateTreeTitlesDescription;
import com.garvitor.workflow.wfbuilder.Controls.AbstractNestedPane;
import com.garvitor.workflow.wfbuilder.Controls.BugStatusPane;
import com.garvitor.workflow.wfbuilder.Controls.ConditionResultsPane;
import com.garvitor.workflow.wfbuilder.Controls.LocalVariablesPane;
import com.garvitor.workflow.wfbuilder.Controls.NavigatorPane;
import com.garvitor.workflow.wfbuilder.Controls.NotificationPane;
import com.garvitor.workflow.wfbuilder.Controls.Step_JoinPropertyPane;
import com.garvitor.workflow.wfbuilder.Controls.TimerPropertyPane;
import com.garvitor.workflow.wfbuilder.InternalException;
import com.garvitor.workflow.wfbuilder.JPEGParam;
import com.garvitor.workflow.wfbuilder.Utils.IWorkflowDTD_Description;
import com.garvitor.workflow.wfbuilder.model.container.inputs.DynamicSelectedGroupDescriptor;
import com.garvitor.workflow.wfbuilder.model.container.template.TemplateInfo;
import com.garvitor.workflow.wfbuilder.model.entity.Disconnectable;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.IComponentsSaveLoadDescr;
import com.garvitor.workflow.wfbuilder.model.entity.IGraphicBeanTypes;
import com.garvitor.workflow.wfbuilder.model.entity.PaintComponentException;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionWithConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.SplitedActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.VariableConditionAction;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.AbstractResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.ConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.UnconditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.ia.InitialActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.PIOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.SecondaryPool;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean;
import com.garvitor.workflow.wfbuilder.model.events.AddComponentListener;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddActionEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddActionWCR_Event;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddConditionResultEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddFinishEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddIAEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddSplitEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddStepEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddUserSelectorEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddVCActionEvent;
import com.garvitor.workflow.wfbuilder.model.events.DeleteComponentListener;
import com.garvitor.workflow.wfbuilder.model.events.DeleteEvent;
import com.garvitor.workflow.wfbuilder.model.events.DisconnectEvent;
import com.garvitor.workflow.wfbuilder.model.events.DisconnectListener;
import com.garvitor.workflow.wfbuilder.model.events.GenericAddEvent;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IConditionDTDDescr;
import com.garvitor.workflow.wse.IFunctionDTDDescr;
import com.garvitor.workflow.wse.ITriggerDTDDescr;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.jdom.Element;

public class GraphicBeanContainer extends JPanel implements
		AddComponentListener, DeleteComponentListener, ITemplateTreeTitlesDescription,
		DisconnectListener, IVariablesDOM_Description, IDynamicConditionsDOM_Description,
		IWorkflowDTD_Description, IComponentsSaveLoadDescr, IUS_ConfigDOM_Description,
		INotificationConfig, IConditionDTDDescr, ITriggerDTDDescr, ICommon, IFunctionDTDDescr,
		IGraphicBeanTypes {
	/**
	 * Static logger, used for paint failures, image export errors and missing model flags.
	 */
	static InternalLogger logger = (InternalLogger) WorkflowLogFactory
			.getExtendLog(GraphicBeanContainer.class);

	/**
	 * Static, so setDraftMode on any instance switches antialiasing for all of them; exposed
	 * through getAntiAliasingMode.
	 */
	static boolean is__AntiAliasing = true;
	/**
	 * When true, paint skips the navigator refresh for an empty diagram; static, and changed only
	 * through setBlocked.
	 */
	static boolean is__Blocked = false;

	/**
	 * Replaced on each construction with an accessor built from that builder; static, so the
	 * latest instance's builder wins.
	 */
	private static ImageAccessor imageAccessor;
	private MainPanelPopupMenu popupMenu;

	/**
	 * The single store of all beans, grouped into actions, steps, initial actions and results. It
	 * is static, so every container instance and getEntities see the same diagram, and reset
	 * clears it for all of them.
	 */
	private static EntityContainer entities = new EntityContainer();
	Localizer localizer = null;

	/**
	 * Static builder reference, overwritten by the constructor and setBuilder; every toolbar and
	 * property panel update goes through it.
	 */
	static BuilderApplet builder;
	boolean is__MousePressedOnSomeBean = false;

	/**
	 * Currently selected bean; add events attach new actions to it, delete falls back to it, and
	 * the conversion methods read it.
	 */
	GenericGraphicBean bean__Selected = null;
	private AbstractBeanRenderer renderer__Selected = null;

	/**
	 * Bean being dragged; paint skips it inside its category and draws it after all others, so it
	 * stays on top.
	 */
	GenericGraphicBean bean__Dragged = null;
	AbstractBeanRenderer renderer__Dragged = null;

	/**
	 * Static navigator pane; paint, zoom and the screenshot code use it without a null check, so
	 * setNavigator must run before the first paint.
	 */
	static NavigatorPane pane__Navigator;

	/**
	 * Holds the template_variables element taken out of a loaded config; rebuilt empty by the
	 * constructor and reset.
	 */
	static Element el__TemplateVariables = new Element("template_variables");

	/**
	 * Maps each bean to its numeric id string, built by createIdForAllBeans; ids restart at 1 for
	 * each category.
	 */
	static Hashtable hsh__ElementId = null;

	/**
	 * Bean-to-position map built by createTmpSaveHash and exposed through getHshTmpSave.
	 */
	private static Hashtable hsh__TmpSave = null;
	/**
	 * Id-to-bean map filled by the first pass of loadState and exposed through getHshTmpLoad.
	 */
	private static Hashtable hsh__TmplLoad = null;

	private TemplateInfo templateInfo = new TemplateInfo();

	/**
	 * Helper bound to this container; it applies input updates and supplies the field descriptors
	 * that loadState passes to every bean.
	 */
	private Utils cu_Instance = new Utils(this);

	/**
	 * Popup mouse position, starting at -1; the create methods add the navigator's workspace shift
	 * to it to place a new bean where the popup was opened.
	 */
	int I__PopupMouseX = -1;
	int I__PopupMouseY = -1;

	/**
	 * 640 minus 56, that is 584; together with the builder's vertical alignment this is the normal
	 * height that setContainerZoom compares against.
	 */
	public static int DEFAULT_PANEL_HEIGHT = 640 -56; // 584; 
	/**
	 * Together with the builder's horizontal alignment, the normal width that setContainerZoom
	 * compares against.
	 */
	public static int DEFAULT_PANEL_WIDTH = 664;

	public static final String DCHK__USER_ID = "user";

	public static final String DCHK__ROLE_ID = "roler";

	public static final String DCHK__GROUP_ID = "group";

	/**
	 * Start corners for automatic placement: steps begin at (20,20), initial actions at (120,140)
	 * and user selectors at (220,260). Each is then shifted diagonally by __getNewXYForRectangle
	 * until free.
	 */
	private static final int BEGIN_STEP_X = 20;

	private static final int BEGIN_STEP_Y = 20;

	private static final int BEGIN_IA_X = 120;

	private static final int BEGIN_IA_Y = 140;

	private static final int BEGIN_US_X = 220;

	private static final int BEGIN_US_Y = 260;

	static final int TRIGGER_TYPE_AMBP_NL = 1;

	static final int TRIGGER_TYPE_PMRTS_NL = 2;

	static final int TRIGGER_MODE_AMBP = 1;

	static final int TRIGGER_MODE_PMRTS = 2;

	/**
	 * Construction also resets the static template variables and replaces the static builder and
	 * image accessor, so a second instance changes state the first one sees. The popup menu is
	 * built from the builder's property actions. One adapter receives both click and motion
	 * events.
	 */
	public GraphicBeanContainer(BuilderApplet _builder) {
		this.localizer = createLocalizer();
		el__TemplateVariables = new Element("template_variables");
		builder = _builder;
		imageAccessor = new ImageAccessor(_builder);
		this.popupMenu = new MainPanelPopupMenu(
				_builder.getPropertyActionsByMnemonics(), this);
		ContainerMouseAdapter mouseAdapter = new ContainerMouseAdapter(this);
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
	}

	private Localizer createLocalizer() {
		Localizer local = new Localizer();
		return local;
	}

	/**
	 * The passed dimension is not used. Both preferred and actual size come from the navigator's
	 * size divided by its zoom, plus one for the fraction the int cast drops. Example: a navigator
	 * 200 wide at zoom 0.25 gives 801. Before setNavigator is called nothing changes.
	 */
	public void setPreferredSize(Dimension preferredSize) {
		if (pane__Navigator != null) {
			// Set preffered size for center panel of the builder window
			// Setted workspace width
			int I_WorkspaceWidth = (int) (pane__Navigator.getWidth() / pane__Navigator
					.getZoom()) + 1;

			// Setted workspace height
			int I_WorkspaceHeight = (int) (pane__Navigator.getHeight() / pane__Navigator
					.getZoom()) + 1;
			Dimension dimension = new Dimension(I_WorkspaceWidth,
					I_WorkspaceHeight);
			super.setPreferredSize(dimension);
			setSize(dimension);
		}
	}

	public void setNavigator(NavigatorPane _navigator) {
		pane__Navigator = _navigator;
	}

	public void setBuilder(BuilderApplet _builder) {
		builder = _builder;
	}

	/**
	 * Clears the navigator and paints a white background. It then draws actions, steps, initial
	 * actions and results in that order, so later categories cover earlier ones. The dragged bean
	 * is skipped in its category and drawn last. A PaintComponentException is logged with the
	 * bean's type and label and ends the pass, so the remaining beans are not drawn.
	 */
	public void paint(Graphics g) {
		final String FUNCTION_PREFIX = "paint all components";

		int n_Beans = 0;
		Graphics2D g2d = (Graphics2D) g;
		pane__Navigator.clearAll();
		// Fill background
		g2d.setPaint(Color.white);
		g2d.fillRect(0, 0, (int) getBounds().getWidth(), (int) getBounds()
				.getHeight());
		// First paint all actions
		EntityEnumeration actions = entities.getActionEnumeration();
		while (actions.hasMoreElements()) {
			GenericGraphicBean component = actions.nextEntity();
			if (bean__Dragged != null && bean__Dragged.equals(component))
				continue;
			try {
				component.paint(g2d);
				n_Beans++;
			} catch (PaintComponentException e) {
				logger.error(FUNCTION_PREFIX
						+ " | Internal Error was occur while paint component "
						+ __getComponentTypeDecription(component.getType())
						+ " name |" + component.getLabel());
				return;
			}
		}

		// Second paint all Step
		EntityEnumeration steps = entities.getStepEnumeration();
		while (steps.hasMoreElements()) {
			GenericGraphicBean component = steps.nextEntity();
			if (bean__Dragged != null && bean__Dragged.equals(component))
				continue;
			try {
				component.paint(g2d);
				n_Beans++;
			} catch (PaintComponentException e) {
				logger.error(FUNCTION_PREFIX
						+ " | Internal Error was occur while paint component "
						+ __getComponentTypeDecription(component.getType())
						+ " name |" + component.getLabel());
				return;
			}
		}

		// Third paint all IA
		EntityEnumeration ias = entities.getInitialActionEnumeration();
		while (ias.hasMoreElements()) {
			GenericGraphicBean component = ias.nextEntity();
			if (bean__Dragged != null && bean__Dragged.equals(component))
				continue;
			try {
				component.paint(g2d);
				n_Beans++;
			} catch (PaintComponentException e) {
				logger.error(FUNCTION_PREFIX
						+ " | Internal Error was occur while paint component "
						+ __getComponentTypeDecription(component.getType())
						+ " name |" + component.getLabel());
				return;
			}
		}

		// Fourth paint all Result
		EntityEnumeration results = entities.getResultsEnumeration();
		while (results.hasMoreElements()) {
			GenericGraphicBean component = results.nextEntity();
			if (bean__Dragged != null && bean__Dragged.equals(component))
				continue;
			try {
				component.paint(g2d);
				n_Beans++;
			} catch (PaintComponentException e) {
				logger.error(FUNCTION_PREFIX
						+ " | Internal Error was occur while paint component "
						+ __getComponentTypeDecription(component.getType())
						+ " name |" + component.getLabel());
				return;
			}
		}

		if (bean__Dragged != null) {
			try {
				bean__Dragged.paint(g2d);
				n_Beans++;
			} catch (PaintComponentException e) {
				logger.error(FUNCTION_PREFIX
						+ " | Internal Error was occur while paint component "
						+ __getComponentTypeDecription(bean__Dragged.getType())
						+ " name |" + bean__Dragged.getLabel());
				return;
			}
		}

		if (!isBlocked())
			if (entities.getAllBeansSize() == 0)
				pane__Navigator.repaint();
	}

	/**
	 * Maps a numeric bean type to a label for the paint log messages. Types 1 to 7 have names; any
	 * other value gives "Undefined", including 9 to 13, which loadState also handles.
	 */
	private String __getComponentTypeDecription(int _componentType) {
		String str_ComponentTypeDescription = null;

		switch (_componentType) {
		case 1:
			str_ComponentTypeDescription = "step";
			break;
		case 2:
			str_ComponentTypeDescription = "Initial action";
			break;
		case 3:
			str_ComponentTypeDescription = "action";
			break;
		case 4:
			str_ComponentTypeDescription = "Split Mode";
			break;
		case 5:
			str_ComponentTypeDescription = "Split Point";
			break;
		case 6:
			str_ComponentTypeDescription = "Finish";
			break;
		case 7:
			str_ComponentTypeDescription = "User Selector";
			break;
		default:
			str_ComponentTypeDescription = "Undefined";
		}

		return str_ComponentTypeDescription;
	}

	/**
	 * Adds an initial action titled "Start  N", where N is the current count plus one. If either
	 * coordinate is -1 it is auto-placed starting from (120,140). Otherwise it goes to the popup
	 * mouse position in workspace coordinates; _x and _y serve only as the test. It starts with
	 * the default field map and notification lists and does not notify the step owner.
	 */
	private void __createInitialAction(int _x, int _y) {

		InitialActionBean ia = new InitialActionBean();
		String str_Title = "Start  " + (entities.getIASize() + 1);
		int I_IAX = -1;
		int I_IAY = -1;

		if (_x == -1 || _y == -1) {
			Object[] objarr_XY = __getNewXYForRectangle(150, 60, 2);
			I_IAX = ((Integer) objarr_XY[0]).intValue();
			I_IAY = ((Integer) objarr_XY[1]).intValue();
		} else {
			I_IAX = (int) (I__PopupMouseX + pane__Navigator
					.getWorspaceShiftX());
			I_IAY = (int) (I__PopupMouseY + pane__Navigator
					.getWorspaceShiftY());
		}

		ia.initRenders(getWidth(),getHeight(), str_Title, I_IAX, I_IAY);

		// getClass().equals matches plain StepBean only, so a selected user selector does not get
		// the new initial action connected.
		if (bean__Selected != null
				&& bean__Selected.getClass().equals(StepBean.class)) {
			// If is selected any step bean , then ia will be connected with
			// other, else will be added without making connection
			Object[] objarr_XY = __getNewXYForIAAddedToStep(
					(StepBean) bean__Selected, ia);
			I_IAX = ((Integer) objarr_XY[0]).intValue();
			I_IAY = ((Integer) objarr_XY[1]).intValue();

			// Make connection
			ia.setConnectedStep((StepBean) bean__Selected, renderer__Selected);
			// initRenders already placed the renderer; this moves it to the spot found around the
			// selected step.
			ia.getRendererIA().setLocation(I_IAX, I_IAY);
		}
		ia.getModel().getVariablesModel().setFieldsMap(
				Utils._createFieldsMapForNewAction());
		ia.getModel().getVariablesModel().setNotifLists(
				Utils._createNLHashForNewAction());
		ia.getModel().getNotificationProprty().setNeededNotificationToStepOwner(
				false);
		entities.addIA(ia);
	}

	/**
	 * Adds a step titled "Step  N", where N counts every bean in the step group, user selectors
	 * included, since both go through addStep. Placement follows the same -1 rule as initial
	 * actions, starting from (20,20). Each new step gets a secondary pool whose only owner is a
	 * PIOwner, the same setup that creatProcessInitiatorOwnerForBean performs.
	 */
	private void __createStep(int _x, int _y) {

		StepBean step = new StepBean();
		int I_StepX = -1;
		int I_StepY = -1;
		String str_Title = "Step  " + (entities.getStepsSize() + 1);

		if (_x == -1 || _y == -1) {
			Object[] objarr_XY = __getNewXYForRectangle(150, 60, 1);
			I_StepX = ((Integer) objarr_XY[0]).intValue();
			I_StepY = ((Integer) objarr_XY[1]).intValue();
		} else {
			I_StepX = (int) (I__PopupMouseX + pane__Navigator
					.getWorspaceShiftX());
			I_StepY = (int) (I__PopupMouseY + pane__Navigator
					.getWorspaceShiftY());
		}
		step.initRenders(getWidth(),getHeight(), str_Title, I_StepX, I_StepY);
		
        SecondaryPool sp = step.getModel().getConditions().createNewSecondaryPool();
        ArrayList list_Owners = new ArrayList();
        list_Owners.add(new PIOwner());
        sp.setOwners(list_Owners);
        sp.sort();
        
		entities.addStep(step);

	}

	/**
	 * Creates a plain action on the given step and registers this container for its delete events;
	 * _bean is cast to StepBean, so it must be one. Finish actions are numbered by counting
	 * existing finished ActionBeans: with two present, the title is "Finish 3". Other actions
	 * count every action in the store, finished ones included. setFinished runs after the action
	 * is attached to the step.
	 */
	private AbstractActionBean __createAction(
			AbstractBeanRenderer _renderer, GenericGraphicBean _bean, boolean _isFinished) {

		ActionBean action = new ActionBean(_renderer, (StepBean) _bean);
		String str_Title = null;

		if (_isFinished) {
			int n_Finish = 0;
			EntityEnumeration actions = entities.getActionEnumeration();
			while (actions.hasMoreElements()) {
				AbstractActionBean action_Bean = (AbstractActionBean) actions
						.nextEntity();
				if (action_Bean instanceof ActionBean)
					if (((ActionBean) action_Bean).isFinished())
						n_Finish++;
			}
			str_Title = "Finish " + (n_Finish + 1);
		} else
			str_Title = "Action  " + (entities.getActionsSize() + 1);
		action.initRenders(getWidth(),getHeight(), str_Title, -1, -1);
		((StepBean) _bean).addAction(action);
		action.addDeleteBeanListener(this);
		if (_isFinished)
			action.setFinished();
		action.getModel().getVariablesModel().setFieldsMap(
				Utils._createFieldsMapForNewAction());
		action.getModel().getVariablesModel().setNotifLists(
				Utils._createNLHashForNewAction());
		entities.addAction(action);
		return action;
	}

	/**
	 * A user selector is titled like a step and gets one plain action at once, flagged to allow
	 * assigning the next step's user. Auto-placement starts at (220,260) and uses
	 * UserSelectorBean.DEFAULT_WIDTH instead of 150.
	 */
	private void __createUserSelector(int _x, int _y) {

		UserSelectorBean us = new UserSelectorBean();
		String str_Title = "Step  " + (entities.getStepsSize() + 1);
		int I_USX = -1;
		int I_USY = -1;

		if (_x == -1 || _y == -1) {
			Object[] objarr_XY = __getNewXYForRectangle(
					UserSelectorBean.DEFAULT_WIDTH, 60, 7);
			I_USX = ((Integer) objarr_XY[0]).intValue();
			I_USY = ((Integer) objarr_XY[1]).intValue();
		} else {
			I_USX = (int) (I__PopupMouseX + pane__Navigator
					.getWorspaceShiftX());
			I_USY = (int) (I__PopupMouseY + pane__Navigator
					.getWorspaceShiftY());
		}

		us.initRenders(getWidth(),getHeight(), str_Title, I_USX, I_USY);

        SecondaryPool sp = us.getModel().getConditions().createNewSecondaryPool();
        ArrayList list_Owners = new ArrayList();
        list_Owners.add(new PIOwner());
        sp.setOwners(list_Owners);
        sp.sort();
		
		entities.addStep(us);
		ActionBean action = (ActionBean) __createAction(us.getUSRenderer(), us, false);
		action.getModel().getDConditions().setCanAssignNextStepUser(new Boolean(true));
	}

	/**
	 * Built the same way as a plain action, but as a variable-condition action; there is no finish
	 * variant.
	 */
	private void __createVC_Action(AbstractBeanRenderer _renderer, GenericGraphicBean _bean) {

		VariableConditionAction action = new VariableConditionAction(_renderer, (StepBean) _bean);
		String str_Title = "Action  " + (entities.getActionsSize() + 1);
		action.initRenders(getWidth(),getHeight(), str_Title, -1, -1);
		((StepBean) _bean).addAction(action);
		action.addDeleteBeanListener(this);
		action.getModel().getVariablesModel().setFieldsMap(
				Utils._createFieldsMapForNewAction());
		action.getModel().getVariablesModel().setNotifLists(
				Utils._createNLHashForNewAction());
		entities.addAction(action);
	}

	/**
	 * Creates an action with condition results plus its unconditional result bean, and stores
	 * both. The result is marked as not belonging to an initial action and is left unconnected.
	 */
	private void __createAction_WCR(AbstractBeanRenderer _renderer, GenericGraphicBean _bean){

		ActionWithConditionResultBean action = new ActionWithConditionResultBean(_renderer, (StepBean) _bean);
		String str_Title = "Action  " + (entities.getActionsSize() + 1);
		action.initRenders(getWidth(),getHeight(), str_Title, -1, -1);
		((StepBean) _bean).addAction(action);
		action.addDeleteBeanListener(this);
		action.getModel().getVariablesModel().setFieldsMap(
				Utils._createFieldsMapForNewAction());
		action.getModel().getVariablesModel().setNotifLists(
				Utils._createNLHashForNewAction());
		entities.addAction(action);

		UnconditionResultBean bean_UNR = new UnconditionResultBean(
				action, action.getRendAction());
		bean_UNR.setParentAction_IA(false);
		bean_UNR.initRenders(getWidth(),getHeight(), null, -1, -1);
		action.setUnconditionalResult(bean_UNR);
		entities.addResult(bean_UNR);
	}

	/**
	 * Adds one condition result to the given action and to the store, and returns it; addComponent
	 * calls this for condition result events.
	 */
	public GenericGraphicBean __createConditionResult(
			ActionWithConditionResultBean _action) {

		ConditionResultBean bean_CR = new ConditionResultBean(_action,    		                 
				_action.getRendAction());
		bean_CR.setParentAction_IA(false);
		bean_CR.initRenders(getWidth(),getHeight(), null, -1, -1);
		_action.addConditionalResult(bean_CR);
		entities.addResult(bean_CR);
		return bean_CR;
	}

	/**
	 * Returns the first bean, in the store's all-beans order, that reports the click as inside it,
	 * or null if none does; overlapping beans resolve by that order.
	 */
	public GenericGraphicBean isSomeComponentClickable(MouseEvent e) {
		EntityEnumeration allBeans = entities.getAllBeansEnumeration();
		while (allBeans.hasMoreElements()) {
			GenericGraphicBean component = allBeans.nextEntity();
			if (component.isComponentClickable(e))
				return component;
		}
		return null;
	}

	/**
	 * Works like isSomeComponentClickable, but returns the renderer of the first bean that can be
	 * dragged at the point.
	 */
	public AbstractBeanRenderer isSomeComponentDragable(MouseEvent e) {
		EntityEnumeration allBeans = entities.getAllBeansEnumeration();
		while (allBeans.hasMoreElements()) {
			GenericGraphicBean bean = allBeans.nextEntity();
			AbstractBeanRenderer rend = bean
					.isComponentDragableInThisPoint(e);
			if (rend != null)
				return rend;
		}
		return null;
	}

	/**
	 * Takes the template_variables child out of the config and keeps it, or starts an empty one if
	 * it is absent. Hidden variables (any with a hidden attribute) are collected first and removed
	 * afterwards. Removing them from the live JDOM child list while indexing it would shift later
	 * entries and skip some.
	 */
	public void setVariables(Element _config) {

		el__TemplateVariables = _config.getChild("template_variables");
		if (el__TemplateVariables == null) {
			el__TemplateVariables = new Element("template_variables");
		} else
			_config.removeContent(el__TemplateVariables);

		List list_HiddenVariables = new ArrayList();
		// Remove all hidden Variables from result xml document
		List list_Variables = el__TemplateVariables
				.getChildren();

		for (int i = 0; i < list_Variables.size(); i++) {
			Element el_Variable = (Element) list_Variables
					.get(i);

			if (el_Variable.getAttribute("hidden") != null)
				list_HiddenVariables.add(el_Variable);
		}

		for (int i = 0; i < list_HiddenVariables.size(); i++) {
			Element el_HiddenVariable = (Element) list_HiddenVariables
					.get(i);
			el__TemplateVariables
					.removeContent(el_HiddenVariable);
		}
	}

	/**
	 * Numbers every bean by its position in the all-beans enumeration, starting at "0", and stores
	 * each bean with its number string in the static save map.
	 */
	public void createTmpSaveHash() {
		hsh__TmpSave = new Hashtable();
		EntityEnumeration allBeans = entities.getAllBeansEnumeration();
		int counter = 0;
		while (allBeans.hasMoreElements()) {
			hsh__TmpSave.put(allBeans.nextElement(), String.valueOf(counter));
			counter++;
		}
	}

	/**
	 * Builds root/beans with one child per bean, taken from the bean's own saveState; loadState
	 * reads this same shape.
	 */
	public Element saveState() {
		Element el_Root = new Element("root");
		Element el_Beans = new Element("beans");
		GenericGraphicBean bean;
		Element el_Bean;

		// Convert all beans to JDOM Elements
		EntityEnumeration allBeans = entities.getAllBeansEnumeration();
		while (allBeans.hasMoreElements()) {
			bean = (GenericGraphicBean) allBeans.nextEntity();
			el_Bean = bean.saveState();
			el_Beans.addContent(el_Bean);
		}
		el_Root.addContent(el_Beans);
		return el_Root;
	}

	/**
	 * Rebuilds beans in two passes. The first creates an empty bean for each element by its type
	 * code, adds it to the store and records it under its id, so every id resolves before any bean
	 * reads its state. The second loads each bean and updates its old-style template variable
	 * properties with the current descriptor map. Existing beans are not cleared. A missing beans
	 * child, a non-numeric type, or a type with no case (bean_New stays null, which Hashtable.put
	 * rejects) throws; otherwise it returns true.
	 */
	public boolean loadState(Element _config) {
		int I_Type;
		String str_Type;

		GenericGraphicBean bean_New;
		String str_Id;
		Element el_Beans = _config.getChild("beans");
		List list_Beans = el_Beans.getChildren();
		Element el_Bean;
		hsh__TmplLoad = new Hashtable();
		for (int i = 0; i < list_Beans.size(); i++) {
			el_Bean = (Element) list_Beans.get(i);
			str_Id = el_Bean.getAttributeValue("id");
			str_Type = el_Bean.getAttributeValue("type");
			I_Type = Integer.parseInt(str_Type);
			bean_New = null;
			switch (I_Type) {
			case 1: {
				bean_New = new StepBean();
				entities.addStep(bean_New);
				break;
			}
			// Of the loaded kinds, only types 3 and 10 register this container as delete listener
			// here.
			case 3: {
				bean_New = new ActionBean();
				bean_New.addDeleteBeanListener(this);
				entities.addAction(bean_New);
				break;
			}

			case 2: {
				bean_New = new InitialActionBean();
				entities.addIA(bean_New);
				break;
			}
			case 7: {
				bean_New = new UserSelectorBean();
				entities.addStep(bean_New);
				break;
			}
			case 9: {
				bean_New = new SplitedActionBean();
				entities.addAction(bean_New);
				break;
			}
			case 10: {
				bean_New = new VariableConditionAction();
				bean_New.addDeleteBeanListener(this);
				entities.addAction(bean_New);
				break;
			}
			case 11: {
				bean_New = new ActionWithConditionResultBean();
				entities.addAction(bean_New);
				break;

			}
			case 12: {
				bean_New = new ConditionResultBean();
				entities.addResult(bean_New);
				break;
			}
			case 13: {
				bean_New = new UnconditionResultBean();
				entities.addResult(bean_New);
				break;
			}
			}
			hsh__TmplLoad.put(str_Id, bean_New);
		}

		for (int i = 0; i < list_Beans.size(); i++) {
			el_Bean = (Element) list_Beans.get(i);
			str_Id = el_Bean.getAttributeValue("id");
			GenericGraphicBean bean = (GenericGraphicBean) hsh__TmplLoad
					.get(str_Id);
			bean.loadState(el_Bean);
			Map templateVariablesDescriptorsMap = this.getTemplateVariablesDescriptorsMap();
			bean.fixOldStyleTemplateVariablesProperty(templateVariablesDescriptorsMap);
		}

		return true;
	}

	/**
	 * Gives each bean an id string, numbered from "1" separately for initial actions, actions and
	 * steps, so the first bean of each category gets "1"; results get no id. createUS_Config and
	 * createListOfScreenshotsForEachWorkflowSteps read this table, so this must run before them.
	 */
	public void createIdForAllBeans() {
		hsh__ElementId = null;
		hsh__ElementId = new Hashtable();
		EntityEnumeration ias = entities.getInitialActionEnumeration();
		int I_ID;
		int counter = 0;
		while (ias.hasMoreElements()) {
			GenericGraphicBean bean = (GenericGraphicBean) ias
					.nextEntity();
			I_ID = counter + 1;
			hsh__ElementId.put(bean, String.valueOf(I_ID));
			counter++;
		}
		EntityEnumeration actions = entities.getActionEnumeration();
		counter = 0;
		while (actions.hasMoreElements()) {
			GenericGraphicBean bean = (GenericGraphicBean) actions
					.nextEntity();
			I_ID = counter + 1;
			hsh__ElementId.put(bean, String.valueOf(I_ID));
			counter++;
		}

		EntityEnumeration steps = entities.getStepEnumeration();
		counter = 0;
		while (steps.hasMoreElements()) {
			GenericGraphicBean bean = (GenericGraphicBean) steps
					.nextEntity();
			I_ID = counter + 1;
			hsh__ElementId.put(bean, String.valueOf(I_ID));
			counter++;
		}
	}

	public Element createTemplateXML() {
		return GenerateTemplateXML._createTemplateXML();
	}

	/**
	 * Emits one us element per user selector in the step group, carrying the id from
	 * createIdForAllBeans; returns an empty root if there are none.
	 */
	public Element createUS_Config() {
		String str_Id;
		EntityEnumeration steps;
		GenericGraphicBean bean;
		Element el_Root = new Element("root");
		Element el_US;

		steps = entities.getStepEnumeration();
		while (steps.hasMoreElements()) {
			bean = (GenericGraphicBean) steps.nextEntity();
			if (bean instanceof UserSelectorBean) {
				str_Id = (String) hsh__ElementId.get(bean);
				el_US = new Element("us");
				el_US.setAttribute("id", str_Id);
				el_Root.addContent(el_US);
			}
		}

		return el_Root;
	}

	public Element createNotificationConfig() {

		return CreateTemplateConfigs._createNotificationConfig();
	}

	public Element createVariablesConfig() {
		return CreateTemplateConfigs._createVariablesConfig();
	}

	public Element createDC_Config() {
		return CreateTemplateConfigs._createDCConfig();
	}

	/**
	 * For each step it highlights the step on the navigator, rebuilds the navigator from all
	 * beans, stores {id, navigator image} as a two-element array, then clears the highlight. Each
	 * image therefore shows exactly one step highlighted. Ids come from createIdForAllBeans. The
	 * panel is repainted once at the end.
	 */
	public List createListOfScreenshotsForEachWorkflowSteps() {
		EntityEnumeration steps;
		GenericGraphicBean step;
		List list_Screenshots = new ArrayList();
		Object[] obj_ScreenshotsInfo;

		steps = entities.getStepEnumeration();
		while (steps.hasMoreElements()) {
			step = (GenericGraphicBean) steps.nextEntity();
			step.setThisBeanSelectedOnNavigatorPane(true);
			__repaintNavigatorPane();
			obj_ScreenshotsInfo = new Object[2];
			obj_ScreenshotsInfo[0] = hsh__ElementId.get(step);
			obj_ScreenshotsInfo[1] = pane__Navigator.getImage();
			list_Screenshots.add(obj_ScreenshotsInfo);
			step.setThisBeanSelectedOnNavigatorPane(false);
		}
		this.repaint();
		return list_Screenshots;
	}

	/**
	 * Renders the whole panel at its current bounds into an image through paint, JPEG-encodes it
	 * at quality 0.95 and returns the bytes. After an IOException it logs and returns null. A zero
	 * width or height makes the BufferedImage constructor throw IllegalArgumentException before
	 * any encoding.
	 */
	public byte[] getImage() {
		final String FUNCTION_PREFIX = "save image as picture";

		BufferedImage image = new BufferedImage((int) this.getBounds()
				.getWidth(), (int) this.getBounds().getHeight(),
				BufferedImage.TYPE_INT_BGR);
		Graphics2D gr2d = (Graphics2D) image.getGraphics();
		this.paint(gr2d);

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(out);
			JPEGParam encode_param = new JPEGParam(3);
			encode_param.setWidth(image.getWidth());
			encode_param.setHeight(image.getHeight());
			float f_Quality = 0.95f;
			encode_param.setQuality(f_Quality, false);
			enc.setJPEGEncodeParam(encode_param);
			enc.encode(image);
			byte[] b_OutArr = out.toByteArray();
			return b_OutArr;
		} catch (IOException e) {

			logger
					.error(
							FUNCTION_PREFIX
									+ " | IOException was caught while cgreate gif image:"
									+ e.getMessage(), e);
			return null;

		}
	}

	/**
	 * Draft mode is the inverse of antialiasing; the flag is static, so it applies to every
	 * container.
	 */
	public void setDraftMode(boolean _value) {
		is__AntiAliasing = !_value;
	}

	/**
	 * @param e
	 *            com.garvitor.workflow.wfbuilder.model.events.GenericAddEvent
	 */
	public GenericGraphicBean addComponent(GenericAddEvent e) {
		// Dispatches an add event by its class, using independent checks rather than a chain.
		// Action, finish, variable-condition and condition-result-action events attach to
		// bean__Selected, so a step must be selected. Plain actions test for this; the finish,
		// variable-condition and condition-result-action paths cast to StepBean directly. Only
		// condition result events return a bean; all others return null. Every call ends in a
		// repaint.
		GenericGraphicBean bean_Returned = null;
		AddIAEvent aiae;
		AddStepEvent ase;
		AddUserSelectorEvent ause;
				
		if (e instanceof AddIAEvent) {
			aiae = (AddIAEvent) e;
			__createInitialAction(aiae.getX(), aiae.getY());
		}

		if (e instanceof AddStepEvent) {
			ase = (AddStepEvent) e;
			__createStep(ase.getX(), ase.getY());
		}

		if (e instanceof AddActionEvent)
			if (bean__Selected instanceof StepBean)
				__createAction(renderer__Selected, bean__Selected, false);

		if ( e instanceof AddFinishEvent )
			__createAction(renderer__Selected, bean__Selected, true);

		if (e instanceof AddUserSelectorEvent) {
			ause = (AddUserSelectorEvent) e;
			__createUserSelector(ause.getX(), ause.getY());
		}

		if (e instanceof AddVCActionEvent)
			__createVC_Action(renderer__Selected, bean__Selected);

		if (e instanceof AddActionWCR_Event) {
			__createAction_WCR(renderer__Selected, bean__Selected);
		}

		if (e instanceof AddSplitEvent && bean__Selected instanceof SplitedActionBean)
			((SplitedActionBean) bean__Selected).addSplit();
		
		// The event source picks the target. A plain ActionBean is converted to an action with
		// condition results, which already holds one condition result, and the converted action is
		// returned. An action with condition results gets one more result. Otherwise the selected
		// bean is used when it is such an action.
		if (e instanceof AddConditionResultEvent) {
			Object obj_EventSource = e.getSource();
			if (obj_EventSource instanceof ActionBean) {
				ActionBean action = (ActionBean) obj_EventSource;
				// The source becomes the selection because eventConvertActionToActionWCR reads
				// bean__Selected.
				bean__Selected = action;
				bean_Returned = eventConvertActionToActionWCR();
			}
			else if (obj_EventSource instanceof ActionWithConditionResultBean) {
				bean_Returned = __createConditionResult((ActionWithConditionResultBean) obj_EventSource);
			}
			else if (bean__Selected instanceof ActionWithConditionResultBean) {	
				// Add by toolbar or by keyboard
				/*
				 * Create ConditionResult bean connected with selected
				 * ActionBeanWithConditionResults bean
				 */
				bean_Returned = __createConditionResult((ActionWithConditionResultBean) bean__Selected);
			}
		}

		this.repaint();
		return bean_Returned;
	}

	/**
	 * Deletes a start bean and every nested bean it reports. If the selection is a split action
	 * with only part of it selected, just the selected split point is deleted. The start bean is
	 * the event source when that is a bean, otherwise the selection; with neither, nothing
	 * happens. Each deleted bean leaves every group it matches, and every bean still stored is
	 * told through eventBeanRemoved. Afterwards selection and drag are cleared, the property panel
	 * emptied and the zoom recomputed.
	 */
	public synchronized void deleteComponent(DeleteEvent e) {
		
		Object obj = e.getSource();

		if (bean__Selected instanceof SplitedActionBean) {
			SplitedActionBean split = (SplitedActionBean) bean__Selected;
			if (!split.isAllActionSelected()) {
				split.deleteSelectedSplitPoint();
				bean__Dragged = null;
				bean__Selected = null;
				this.repaint();
				return;
			}
		}

		GenericGraphicBean bean_DeletedStart = null;
		if (obj instanceof GenericGraphicBean)
			bean_DeletedStart = (GenericGraphicBean) obj;
		else {
			if (bean__Selected == null)
				return;
			else
				bean_DeletedStart = bean__Selected;
		}

		// The start bean comes first, followed by its nested beans in the order the bean returns
		// them.
		List list_AllDeletedBeans = new ArrayList();
		list_AllDeletedBeans.add(bean_DeletedStart);
		if (bean_DeletedStart.getListOfDeletedNestedBeans() != null)
			list_AllDeletedBeans.addAll(bean_DeletedStart.getListOfDeletedNestedBeans());

		GenericGraphicBean bean_Deleted;
		EntityEnumeration beans;
		for (int i = 0; i < list_AllDeletedBeans.size(); i++) {
			bean_Deleted = (GenericGraphicBean) list_AllDeletedBeans.get(i);

			if (bean_Deleted instanceof StepBean) {
				entities.removeStep(bean_Deleted);
			}

			if (bean_Deleted instanceof InitialActionBean) {
				entities.removeIA(bean_Deleted);
			}

			if (bean_Deleted instanceof AbstractActionBean) {
				entities.removeAction(bean_Deleted);
			}

			if (bean_Deleted instanceof AbstractResultBean) {
				entities.removeResult(bean_Deleted);
			}

			// The enumeration is rebuilt after each removal, so beans removed earlier in this loop
			// are not notified of later ones.
			beans = entities.getAllBeansEnumeration();
			while (beans.hasMoreElements()) {
				GenericGraphicBean bean = (GenericGraphicBean) beans
						.nextEntity();
				bean.eventBeanRemoved(bean_Deleted);
			}
		}

		bean__Dragged = null;
		bean__Selected = null;
		setViewProperiesDependsFromSelectedBean(null);
		setContainerZoom();
		this.repaint();
	}

	/**
	 * @param e
	 *            com.garvitor.workflow.wfbuilder.model.events.DisconnectEvent
	 */
	public void objectDisconnected(DisconnectEvent e) {
		// Disconnects the selected bean if it implements Disconnectable; any other bean only
		// produces a trace log. Without a selection nothing happens, not even a repaint.
		final String FUNCTION_PREFIX = "disconnet event listener";

		if (bean__Selected != null) {
			Disconnectable obj;
			try {
				obj = (Disconnectable) bean__Selected;
				obj.disconnect();
			} catch (ClassCastException ex) {

				logger.trace(FUNCTION_PREFIX + "| ClassCastException object class |"
								+ bean__Selected.getClass().getName());
			}
			this.repaint();
		}
	}

	/**
	 * Hit-tests the click and updates the selection. A new bean, or a repeat click on a selected
	 * split action, is selected; split actions also receive the mouse event. The previous bean is
	 * deselected only if it differs. A click on empty space clears the selection. Returns the hit
	 * bean or null; the property panel is not updated here.
	 */
	GenericGraphicBean _createSelectedBean(MouseEvent e) {

		GenericGraphicBean gr_Cnt = isSomeComponentClickable(e);
		if (gr_Cnt != null) {

			// && binds tighter than ||, so this reads: a different bean, or the same bean when it
			// is a split action.
			if (!gr_Cnt.equals(bean__Selected)
					|| gr_Cnt.equals(bean__Selected)
					&& (bean__Selected instanceof SplitedActionBean)) {
				if (gr_Cnt instanceof SplitedActionBean)
					gr_Cnt.setSelected(true, e);
				else
					gr_Cnt.setSelected(true);
				renderer__Selected = gr_Cnt.getClickedRenderer(e);

				if (bean__Selected != null && !bean__Selected.equals(gr_Cnt))
					bean__Selected.setSelected(false);

				bean__Selected = gr_Cnt;

				this.repaint();
			}

		} else {
			if (bean__Selected != null) {
				bean__Selected.setSelected(false);
				renderer__Selected = null;
				bean__Selected = null;
				this.repaint();
			}
		}

		return gr_Cnt;
	}

	/**
	 * Turns off every context toolbar button; each selection path starts from this state and
	 * enables only the buttons that apply.
	 */
	private void __macros_DisableAllContextToolBarButtons() {
		builder.getButtAddAction().setEnabled(false);
		builder.getButtAddFinishedAction().setEnabled(false);
		builder.getButtDelete().setEnabled(false);
		builder.getButtDisconnect().setEnabled(false);
		builder.getButtDoSplit().setEnabled(false);
		builder.getButtUndoSplit().setEnabled(false);
		builder.getButtAddVarConAction().setEnabled(false);
		builder.getButtAddActionWithConditionResult().setEnabled(false);
		builder.getButtAddConditionResult().setEnabled(false);
		builder.getButtAddSplit().setEnabled(false);
	}

	/**
	 * Refreshes the toolbar and property panel for the given bean. With null it empties the panel
	 * and hides all property menu actions. If the panel already shows this bean's model, its panes
	 * are kept and only the buttons and name change. Otherwise the panel is cleared and rebuilt by
	 * type code. Result beans (12, 13) show their parent action's name and panes. A null flag logs
	 * an error and returns before any pane is added.
	 */
	void setViewProperiesDependsFromSelectedBean(GenericGraphicBean _bean) {

		final String FUNCTION_PREFIX = "macros : set Properies";

		__macros_DisableAllContextToolBarButtons();
		builder.getNamePropertyPanel().reset();

		if (_bean == null) {
			builder.getPropertyContainerPanel().removeAll();
			builder.getPropertyContainerPanel().repaint();
			builder.getPropertyContainerPanel().setBeanModel(null);
			builder.disableInvisiblePropertiesActions(new int[0]);
			return;
		}
		// The visible property actions come from the same type codes as the panes, through
		// getVisiblePropertyMenuActionsForBean.
		builder.disableInvisiblePropertiesActions(getVisiblePropertyMenuActionsForBean(_bean));

		SplitedActionBean split;
		boolean is__PropertyOfThisComponentAreShown = false;
		if (_bean != null && builder.getPropertyContainerPanel().getBeanModel() != null
				&& builder.getPropertyContainerPanel().getBeanModel().equals(_bean))
			is__PropertyOfThisComponentAreShown = true;
		else {
			builder.getPropertyContainerPanel().removeAll();
			builder.getPropertyContainerPanel().repaint();
		}

		if (_bean != null) {
			int I_BeanType = _bean.getType();
			GenericGraphicBean bean_Action;
			switch (I_BeanType) {

			case 1: {
				setViewPropertiesForStepBean(_bean, is__PropertyOfThisComponentAreShown);
				break;
			}

			case 2: {
				builder.getButtDelete().setEnabled(true);
				// Disconnect is offered only while the initial action is connected to a step.
				builder.getButtDisconnect().setEnabled( ( (InitialActionBean) _bean).isConnectWithStep());
				builder.getNamePropertyPanel().setNameValue(_bean.getLabel(), _bean);
					
					if (!is__PropertyOfThisComponentAreShown) {
						
					addPropertyPanelToPropertyPaneList(new LocalVariablesPane(builder.getPropertyContainerPanel()
							.getWidth(), this, false, -1, _bean, builder), "Inputs");

					builder.getPropertyContainerPanel().setBeanModel(_bean);
					builder.getPropertyContainerPanel().resizeAll();
				}
				
				break;
			}

			case 3: {
				try {
					setViewPropertiesForActionBean(_bean, is__PropertyOfThisComponentAreShown);
				} catch (InternalException e ) {
					logger.error("Can't set view properties for action", e);
				}
				break;
			}
			
			// For a user selector it enables delete and sets the name. If the panes are not
			// already shown, it adds a join pane only when more than one action joins the step,
			// then notification and milestone panes. The milestone pane gets the step's actions.
			// There is no inputs pane here.
			case 7: {
				builder.getButtDelete().setEnabled(true);
				
				builder.getNamePropertyPanel().setNameValue(_bean.getLabel(), _bean);

					if (!is__PropertyOfThisComponentAreShown) {
					Boolean is_UserSelectedAtInitialization = _bean.getModel().getDConditions().isUserInitAtStartup();
					int I_IsUserSelectedAtInitialization = (is_UserSelectedAtInitialization
							.booleanValue()) ? 1 : 0;

					Boolean is_Owner_ProcessInitiator = _bean.getModel().getDConditions().isOwnerProcessInitiator();
					int I_OwnerIsProcessInitiator = (is_Owner_ProcessInitiator
							.booleanValue()) ? 1 : 0;
					
					// The join pane needs at least two joined actions; with one or none it is left
					// out.
					Object[] arr_JoinedActions = getListOfTheStepsJoinedActions(_bean);
					if (arr_JoinedActions.length > 1)
					{
					addPropertyPanelToPropertyPaneList(new Step_JoinPropertyPane( arr_JoinedActions, builder.getPropertyContainerPanel()
								.getWidth(), this, _bean ), "Step Join");					
					}
					
					addPropertyPanelToPropertyPaneList(new NotificationPane( builder.getPropertyContainerPanel().getWidth(), this, _bean ), "Notifications");
					addPropertyPanelToPropertyPaneList(new TimerPropertyPane( builder.getPropertyContainerPanel().getWidth(), _bean, ( (StepBean) _bean ).getActions(), this), "Milestone");
					builder.getPropertyContainerPanel().setBeanModel(_bean);
					builder.getPropertyContainerPanel().resizeAll();
				}
				break;

			}

			// For a split action, undo split is always on. With the whole action selected, add
			// split and do split are enabled and delete stays on. With a single split point
			// selected, delete is enabled only while more than two points remain: three points
			// allow deleting one, two do not.
			case 9: {
				split = (SplitedActionBean) _bean;
				
				builder.getButtDelete().setEnabled(true);
				
				builder.getButtUndoSplit().setEnabled(true);
				builder.getButtDisconnect().setEnabled(split.isConnectedWithSomeStep());
    			builder.getButtAddSplit().setEnabled(split.isAllActionSelected());
    			if (split.isAllActionSelected())
    				builder.getButtDoSplit().setEnabled(true);
    			else
    				builder.getButtDelete().setEnabled( split.getSplitPointListSize() > 2 );
				
				builder.getNamePropertyPanel().setNameValue(split.getLabel(), _bean);

					if (!is__PropertyOfThisComponentAreShown) {
					builder.getPropertyContainerPanel().setBeanModel(_bean);
					
					Boolean is_UserSelectedAtInitialization = _bean
							.getModel().getDConditions().isUserInitAtStartup();
					Boolean is_AssignNextStepUser = _bean.getModel()
							.getDConditions().canAssignNextStepUser();
					if (is_UserSelectedAtInitialization == null) {
						logger.error(FUNCTION_PREFIX
										+ "| Internal error. Can't get flag \"User Selected at Initialization\" value.");
						return;
					}
					if (is_AssignNextStepUser == null) {
						logger.error(FUNCTION_PREFIX + "| Internal "
								+ "error. Can't get flag \"Select "
								+ "& Assign next step user\" value.");
						return;
					}
					int I_IsUserSelectedAtInitialization = (is_UserSelectedAtInitialization
							.booleanValue()) ? 1 : 0;
					int I_IsAssignNextStepUser = (is_AssignNextStepUser
							.booleanValue()) ? 1 : 0;
					
				Boolean is_Owner_ProcessInitiator = _bean.getModel().getDConditions().isOwnerProcessInitiator();
				int I_OwnerIsProcessInitiator = (is_Owner_ProcessInitiator
							.booleanValue()) ? 1 : 0;
					
					addPropertyPanelToPropertyPaneList(new LocalVariablesPane(builder.getPropertyContainerPanel()
							.getWidth(), this,
							_bean.isPaneDynamicConditionsVisible(),
							I_IsAssignNextStepUser, _bean, builder), "Inputs");
					builder.getPropertyContainerPanel().resizeAll();
				}

				break;
			}

			// For a variable-condition action, delete and the inputs pane's dynamic-conditions
			// part are off when the parent step is a user selector. Disconnect is off for loop
			// actions.
			case 10: {
				builder.getButtDelete().setEnabled(!((ActionBean) _bean).isParentStep_US());
				builder.getButtDisconnect().setEnabled(!((ActionBean) _bean).isLoopAction());
				builder.getNamePropertyPanel().setNameValue(_bean.getLabel(), _bean);
					if (!is__PropertyOfThisComponentAreShown) {
					builder.getPropertyContainerPanel().setBeanModel(_bean);
					Boolean is_AssignNextStepUser = null;
					is_AssignNextStepUser = _bean.getModel().getDConditions().canAssignNextStepUser();
					if (is_AssignNextStepUser == null) {
						logger.error(FUNCTION_PREFIX + "| Internal "
								+ "error. Can't get flag \"Select "
								+ "& Assign next step user\" value.");
						return;
					}
					int I_IsAssignNextStepUser = (is_AssignNextStepUser
							.booleanValue()) ? 1 : 0;
					addPropertyPanelToPropertyPaneList(new LocalVariablesPane(builder.getPropertyContainerPanel()
							.getWidth(), this,
							!((ActionBean) _bean).isParentStep_US(),
							I_IsAssignNextStepUser, _bean, builder), "Inputs");
					builder.getPropertyContainerPanel().resizeAll();
				}

				break;
			}

			// For an action with condition results, the add-condition-result button is always on,
			// and the panes are inputs plus a conditions pane.
			case 11: {
				builder.getButtDelete().setEnabled(!((AbstractActionBean) _bean).isParentStep_US());
				builder.getButtAddConditionResult().setEnabled(true);
				builder.getNamePropertyPanel().setNameValue(_bean.getLabel(), _bean);
					if (!is__PropertyOfThisComponentAreShown) {
					
					builder.getPropertyContainerPanel().setBeanModel(_bean);
					Boolean is_UserSelectedAtInitialization = null;
					Boolean is_AssignNextStepUser = null;
					is_UserSelectedAtInitialization = _bean.getModel().getDConditions().isUserInitAtStartup();
					is_AssignNextStepUser = _bean.getModel().getDConditions().canAssignNextStepUser();
					if (is_UserSelectedAtInitialization == null) {
						logger.error(FUNCTION_PREFIX + "| Internal "
								+ "error. Can't get flag \"User "
								+ "Selected at Initialization\" " + "value.");
						return;
					}
					if (is_AssignNextStepUser == null) {
						logger.error(FUNCTION_PREFIX + "| Internal "
								+ "error. Can't get flag \"Select "
								+ "& Assign next step user\" value.");
						return;
					}
					int I_IsUserSelectedAtInitialization = (is_UserSelectedAtInitialization
							.booleanValue()) ? 1 : 0;
					int I_IsAssignNextStepUser = (is_AssignNextStepUser
							.booleanValue()) ? 1 : 0;
					
				Boolean is_Owner_ProcessInitiator = _bean.getModel().getDConditions().isOwnerProcessInitiator();
				int I_OwnerIsProcessInitiator = (is_Owner_ProcessInitiator
							.booleanValue()) ? 1 : 0;
					
					addPropertyPanelToPropertyPaneList(new LocalVariablesPane(builder.getPropertyContainerPanel()
							.getWidth(), this,
							!((AbstractActionBean) _bean).isParentStep_US(),
							I_IsAssignNextStepUser, _bean, builder), "Inputs");
					addPropertyPanelToPropertyPaneList(new ConditionResultsPane(_bean,
							builder.getPropertyContainerPanel().getWidth(),
							this, builder), "Conditions");
					builder.getPropertyContainerPanel().resizeAll();

				}

				break;
			}
			// For a condition result, disconnect is on unless it loops. The name field, panel
			// model and panes all belong to the parent action, so selecting a result shows its
			// action's properties.
			case 12: {

				builder.getButtDisconnect().setEnabled(!((AbstractResultBean) _bean).isLoop());
				bean_Action = ((ConditionResultBean) _bean)
						.getParentAction();
				builder.getNamePropertyPanel().setNameValue(
						bean_Action.getLabel(), bean_Action);
					if (!is__PropertyOfThisComponentAreShown) {
					
					builder.getPropertyContainerPanel()
							.setBeanModel(bean_Action);
					Boolean is_UserSelectedAtInitialization = null;
					Boolean is_AssignNextStepUser = null;
					is_UserSelectedAtInitialization = bean_Action.getModel()
							.getDConditions().isUserInitAtStartup();
					is_AssignNextStepUser = bean_Action.getModel()
							.getDConditions().canAssignNextStepUser();
					if (is_UserSelectedAtInitialization == null) {
						logger.error(FUNCTION_PREFIX + "| Internal "
								+ "error. Can't get flag \"User "
								+ "Selected at Initialization\" " + "value.");
						return;
					}
					if (is_AssignNextStepUser == null) {
						logger.error(FUNCTION_PREFIX + "| Internal "
								+ "error. Can't get flag \"Select "
								+ "& Assign next step user\" value.");
						return;
					}
					int I_IsUserSelectedAtInitialization = (is_UserSelectedAtInitialization
							.booleanValue()) ? 1 : 0;
					int I_IsAssignNextStepUser = (is_AssignNextStepUser
							.booleanValue()) ? 1 : 0;
					
				Boolean is_Owner_ProcessInitiator = bean_Action.getModel().getDConditions().isOwnerProcessInitiator();
				int I_OwnerIsProcessInitiator = (is_Owner_ProcessInitiator
							.booleanValue()) ? 1 : 0;
					
					addPropertyPanelToPropertyPaneList(new LocalVariablesPane(builder.getPropertyContainerPanel()
							.getWidth(), this,
							!((AbstractActionBean) bean_Action)
									.isParentStep_US(),
							I_IsAssignNextStepUser, bean_Action, builder), "Inputs");
					addPropertyPanelToPropertyPaneList(new ConditionResultsPane(bean_Action,
							builder.getPropertyContainerPanel().getWidth(),
							this, builder), "Conditions");
					builder.getPropertyContainerPanel().resizeAll();

				}

				break;
			}

			// An unconditional result is handled like a condition result, with the parent read
			// through AbstractResultBean.
			case 13: {
				builder.getButtDisconnect().setEnabled(!((AbstractResultBean) _bean).isLoop());
				bean_Action = ((AbstractResultBean) _bean)
						.getParentAction();
				builder.getNamePropertyPanel().setNameValue(
						bean_Action.getLabel(), bean_Action);
					if (!is__PropertyOfThisComponentAreShown) {
					
					builder.getPropertyContainerPanel()
							.setBeanModel(bean_Action);
					
					Boolean is_UserSelectedAtInitialization = null;
					Boolean is_AssignNextStepUser = null;
					is_UserSelectedAtInitialization = bean_Action.getModel()
							.getDConditions().isUserInitAtStartup();
					is_AssignNextStepUser = bean_Action.getModel()
							.getDConditions().canAssignNextStepUser();
					if (is_UserSelectedAtInitialization == null) {
						logger.error(FUNCTION_PREFIX + "| Internal "
								+ "error. Can't get flag \"User "
								+ "Selected at Initialization\" " + "value.");
						return;
					}
					if (is_AssignNextStepUser == null) {
						logger.error(FUNCTION_PREFIX + "| Internal "
								+ "error. Can't get flag \"Select "
								+ "& Assign next step user\" value.");
						return;
					}
					int I_IsUserSelectedAtInitialization = (is_UserSelectedAtInitialization
							.booleanValue()) ? 1 : 0;
					int I_IsAssignNextStepUser = (is_AssignNextStepUser
							.booleanValue()) ? 1 : 0;
					
				Boolean is_Owner_ProcessInitiator = bean_Action.getModel().getDConditions().isOwnerProcessInitiator();
				int I_OwnerIsProcessInitiator = (is_Owner_ProcessInitiator
							.booleanValue()) ? 1 : 0;
					
					addPropertyPanelToPropertyPaneList(new LocalVariablesPane(builder.getPropertyContainerPanel()
							.getWidth(), this,
							!((AbstractActionBean) bean_Action)
									.isParentStep_US(),
							I_IsAssignNextStepUser, bean_Action, builder), "Inputs");
					addPropertyPanelToPropertyPaneList(new ConditionResultsPane(bean_Action,
							builder.getPropertyContainerPanel().getWidth(),
							this, builder), "Conditions");
					builder.getPropertyContainerPanel().resizeAll();

				}

				break;
			}
			}
		}
	}
	
	/**
	 * For a plain action, delete and split are off under a user-selector step; split is also off
	 * for finished actions, and disconnect for loop actions. A missing flag throws
	 * InternalException, which the caller logs. Finished actions get milestone and notification
	 * panes; others get a conditions pane unless their parent step is a user selector.
	 */
	private void setViewPropertiesForActionBean(GenericGraphicBean _bean, boolean is__PropertyOfThisComponentAreShown) throws InternalException {

		builder.getButtDelete().setEnabled(!((ActionBean) _bean).isParentStep_US());
		if (!((ActionBean) _bean).isFinished())
			builder.getButtDoSplit().setEnabled(!((ActionBean) _bean).isParentStep_US());
		builder.getButtDisconnect().setEnabled(!((ActionBean) _bean).isLoopAction());
		builder.getNamePropertyPanel().setNameValue(_bean.getLabel(), _bean);

			if (!is__PropertyOfThisComponentAreShown) {

			builder.getPropertyContainerPanel().setBeanModel(_bean);
			Boolean is_UserSelectedAtInitialization = null;
			Boolean is_AssignNextStepUser = null;
			is_UserSelectedAtInitialization = _bean.getModel().getDConditions().isUserInitAtStartup();
			is_AssignNextStepUser = _bean.getModel().getDConditions().canAssignNextStepUser();
			if (is_UserSelectedAtInitialization == null) {
				throw new InternalException(
						"Internal error. Can't get flag \"User Selected at Initialization\" value.");
			}
			if (is_AssignNextStepUser == null) {
				throw new InternalException(
						" Internal error. Can't get flag \"Select & Assign next step user\" value.");
			}
			int I_IsUserSelectedAtInitialization = (is_UserSelectedAtInitialization
					.booleanValue()) ? 1 : 0;
			int I_IsAssignNextStepUser = (is_AssignNextStepUser
					.booleanValue()) ? 1 : 0;
			
			Boolean is_Owner_ProcessInitiator = _bean.getModel().getDConditions().isOwnerProcessInitiator();
			int I_OwnerIsProcessInitiator = (is_Owner_ProcessInitiator
					.booleanValue()) ? 1 : 0;

			addPropertyPanelToPropertyPaneList(new LocalVariablesPane(builder.getPropertyContainerPanel()
					.getWidth(), this, !((ActionBean) _bean)
					.isParentStep_US(), I_IsAssignNextStepUser,
					_bean, builder), "Inputs");
			if (((ActionBean) _bean).isFinished()) {
				addPropertyPanelToPropertyPaneList(new TimerPropertyPane(getPropertyParentPanelWidth(), _bean, null, this), "Milestone");
				addPropertyPanelToPropertyPaneList(new NotificationPane(getPropertyParentPanelWidth(), this, _bean ), "Notifications");
			}
			else
			{
				AbstractActionBean action = (AbstractActionBean)_bean;
				if (!(action.getParentStep() instanceof UserSelectorBean))
					addPropertyPanelToPropertyPaneList(new ConditionResultsPane(_bean,
						builder.getPropertyContainerPanel().getWidth(),
						this, builder), "Conditions");
			}			
			
			builder.getPropertyContainerPanel().resizeAll();
		}
	}
	
    private void addPropertyPanelToPropertyPaneList(AbstractNestedPane pane, String paneTitle){
    	builder.getPropertyContainerPanel().add( pane, paneTitle );
    }
	
	/**
	 * For a plain step it enables delete and all four add-action buttons. Both flags are unboxed
	 * without a null check, so the step model must supply them. The panes are join (only with more
	 * than one joined action), notifications, milestone with the step's actions, and process
	 * status. The bean model is set after the panes are added.
	 */
	private void setViewPropertiesForStepBean(GenericGraphicBean _bean, boolean is__PropertyOfThisComponentAreShown) {
		
		builder.getButtDelete().setEnabled(true);
		builder.getButtAddAction().setEnabled(true);
		builder.getButtAddFinishedAction().setEnabled(true);
		builder.getButtAddVarConAction().setEnabled(true);
		builder.getButtAddActionWithConditionResult().setEnabled(true);
		builder.getNamePropertyPanel().setNameValue(_bean.getLabel(), _bean);

		if (!is__PropertyOfThisComponentAreShown) {
			
			Boolean is_UserSelectedAtInitialization = _bean.getModel().getDConditions().isUserInitAtStartup();
			int I_IsUserSelectedAtInitialization = (is_UserSelectedAtInitialization.booleanValue()) ? 1
					: 0;

			Boolean is_Owner_ProcessInitiator = _bean.getModel().getDConditions().isOwnerProcessInitiator();
			int I_OwnerIsProcessInitiator = (is_Owner_ProcessInitiator.booleanValue()) ? 1
						: 0;

			builder.getPropertyContainerPanel().repaint();

			
			Object[] arr_JoinedActions = getListOfTheStepsJoinedActions(_bean);
			if (arr_JoinedActions.length > 1)
			{
				addPropertyPanelToPropertyPaneList(new Step_JoinPropertyPane( arr_JoinedActions, builder
					.getPropertyContainerPanel().getWidth(), this, _bean ), "Step Join");
			}
			
			addPropertyPanelToPropertyPaneList(new NotificationPane( builder.getPropertyContainerPanel().getWidth(), this, _bean ), "Notifications");
			addPropertyPanelToPropertyPaneList(new TimerPropertyPane(getPropertyParentPanelWidth(), _bean, ( (StepBean) _bean ).getActions(), this), "Milestone");
			addPropertyPanelToPropertyPaneList(new BugStatusPane(getPropertyParentPanelWidth(), _bean, this), "Process Status");						
			builder.getPropertyContainerPanel().setBeanModel(_bean);			
            builder.getPropertyContainerPanel().resizeAll();
		}
	}
	
    private int getPropertyParentPanelWidth(){
        return builder.getPropertyContainerPanel().getWidth();
    }
	/**
	 * With a split action selected, this adds one more split point. Otherwise the selection must
	 * be a plain ActionBean. Its loop flag and target step are read before the conversion. The
	 * split then replaces it in the store and becomes the selection. Unless the action looped, its
	 * last split point is connected to the old target step.
	 */
	public void eventSplit() {
		if (bean__Selected != null 
				&& (bean__Selected instanceof SplitedActionBean)) {
			SplitedActionBean split = (SplitedActionBean) bean__Selected;
			split.addSplit();
			this.repaint();
			return;
		}

		boolean is_Loop = ((ActionBean) bean__Selected).isLoopAction();
		StepBean step_Resulted = ((ActionBean) bean__Selected)
				.getResultedStep();

		SplitedActionBean split;
		split = SplitedActionBean
				.createFromAction((ActionBean) bean__Selected);

		split.setSelected(true);
		setViewProperiesDependsFromSelectedBean(split);
		entities.removeAction(bean__Selected);
		entities.addAction(split);

		bean__Selected = split;
		if (!is_Loop)
			split.doConnectWithOtherBean(step_Resulted, step_Resulted
					.getStepRenderer(), split.getLastSplitPointRenderer());

		this.repaint();
	}

	/**
	 * The selection must be a split action; the plain action it converts to replaces it in the
	 * store and in the selection.
	 */
	public void eventUnSplit() {

		ActionBean action = ((SplitedActionBean) bean__Selected)
				.convertToUnsplited();
		entities.removeAction(bean__Selected);
		entities.addAction(action);
		action.setSelected(true);
		setViewProperiesDependsFromSelectedBean(action);
		bean__Selected = action;
		this.repaint();
	}
	

	/**
	 * Replaces the selected plain action with an action with condition results. Its new
	 * unconditional result takes over the old target step unless the action looped. One
	 * unconnected condition result is added, so the converted action starts with two results.
	 * bean__Selected is not changed here.
	 */
	public ActionWithConditionResultBean eventConvertActionToActionWCR() {

		boolean is_ActionLoop = ((ActionBean) bean__Selected).isLoopAction();
		StepBean step_Resulted = ((ActionBean) bean__Selected)
				.getResultedStep();

		ActionWithConditionResultBean bean_ActionWCR = ActionWithConditionResultBean
				.createFromSingleAction((ActionBean) bean__Selected);

		entities.removeAction(bean__Selected);
		entities.addAction(bean_ActionWCR);

		UnconditionResultBean bean_UNR = new UnconditionResultBean(
				bean_ActionWCR, bean_ActionWCR.getRendAction());
		bean_UNR.setParentAction_IA(false);
		bean_UNR.initRenders(getWidth(),getHeight(), null, -1, -1);
		bean_ActionWCR.setUnconditionalResult(bean_UNR);
		entities.addResult(bean_UNR);

		if (!is_ActionLoop)
			bean_UNR.doConnectWithOtherBean(step_Resulted, step_Resulted
					.getStepRenderer(), null);

		ConditionResultBean bean_CR = new ConditionResultBean(
				bean_ActionWCR, bean_ActionWCR.getRendAction());
		bean_CR.setParentAction_IA(false);
		bean_CR.initRenders(getWidth(),getHeight(), null, -1, -1);
		bean_ActionWCR.addConditionalResult(bean_CR);
		entities.addResult(bean_CR);

		this.repaint();
		return bean_ActionWCR;
	}

	/**
	 * Converts back only when no condition results remain, otherwise returns null. The
	 * unconditional result is disconnected and dropped from the store before the actions are
	 * swapped.
	 */
	public ActionBean eventConvertActionWCRToAction(GenericGraphicBean _bean) {

		ActionWithConditionResultBean bean_ActionWCR = (ActionWithConditionResultBean) _bean;
		if (bean_ActionWCR.getConditionResults().size() > 0)
			return null;
		ActionBean bean_Action = ActionBean
				.createFromActionWCR(bean_ActionWCR);
		bean_ActionWCR.getUnconditionalResult().disconnect();
		entities.removeResult(bean_ActionWCR.getUnconditionalResult());
		entities.removeAction(_bean);
		entities.addAction(bean_Action);
		this.repaint();
		return bean_Action;
	}

	public Object[] getListOfTheStepsJoinedActions(GenericGraphicBean _bean)
	{
		return Utils._getListOfTheStepsJoinedActions(_bean);
	}
	
	/**
	 * Joined actions arrive as decimal strings of action hash codes, and every stored action is
	 * compared with every string. For example, "12345" picks the action whose hashCode() is 12345.
	 * A code listed twice adds that action twice, and a non-numeric string throws
	 * NumberFormatException. The result replaces the step's joined actions.
	 */
	public void setJoinedActionsForStep(GenericGraphicBean _bean,
			List _joinedActions) {

		String str_ActionId;
		List list_JoinedActions = new ArrayList();
		
		EntityEnumeration actions = entities.getActionEnumeration();
		while ( actions.hasMoreElements() ) {
			AbstractActionBean action = (AbstractActionBean) actions.nextEntity();
			for (int j = 0; j < _joinedActions.size(); j++) {
				str_ActionId = (String) _joinedActions.get(j);
				int I_ActionHashCode = Integer.parseInt(str_ActionId);
				if ( action.hashCode() == I_ActionHashCode )
					list_JoinedActions.add(action);
			}
		}
		
		_bean.getModel().getJoinedActions().setActions(list_JoinedActions);
	}

	
	public boolean updateAllBeanVariables(Element _elNewVariables) {
		return cu_Instance._updateAllBeanInputs(_elNewVariables);
	}

	/**
	 * Returns TemplateCheckingResult after checking the template
	 * 
	 * @return the result of checking the template
	 * @see TemplateCheckingResult
	 * @see TemplateChecker
	 */
	public TemplateCheckingResult checkTemplateBeforeSaving() {
		return new TemplateChecker(this).check();
	}

	/**
	 * Empties the shared store and resets the template variables, buttons, property actions,
	 * selection, drag state and template info; the navigator is not touched here.
	 */
	public void reset() {
		entities.reset();
		el__TemplateVariables = null;
		el__TemplateVariables = new Element("template_variables");
		__macros_DisableAllContextToolBarButtons();
		builder.disableInvisiblePropertiesActions( new int[0] );
		bean__Selected = null;
		bean__Dragged = null;
		renderer__Dragged = null;
		renderer__Selected = null;
		templateInfo = new TemplateInfo();
		this.repaint();
	}

	public static Hashtable getHshTmpLoad() {
		return hsh__TmplLoad;
	}

	public static Hashtable getHshTmpSave() {
		return hsh__TmpSave;
	}

	/**
	 * Clears the navigator, lets every bean add its image again, then repaints the navigator.
	 */
	private void __repaintNavigatorPane() {
		pane__Navigator.clearAll();
		EntityEnumeration allBeans = entities.getAllBeansEnumeration();
		while (allBeans.hasMoreElements()) {
			GenericGraphicBean bean = (GenericGraphicBean) allBeans
					.nextEntity();
			bean.addImageToNavigattorPanel();
		}
		pane__Navigator.repaint();
	}

	/**
	 * Finds a free top-left corner for a new box of the given width and height. It starts at the
	 * type's start point and moves half a box down and right each time the box overlaps. Example
	 * for a 150x60 step: (20,20), then (95,50), then (170,80). A type other than 1, 2 or 7 starts
	 * at (-1,-1), never overlaps, and stays there. Returns two Integers, x then y.
	 */
	private Object[] __getNewXYForRectangle(int _width, int _height, int _type) {
		int I_StartPointX = -1;
		int I_StartPointY = -1;

		if (_type == 1) {
			I_StartPointX = BEGIN_STEP_X;
			I_StartPointY = BEGIN_STEP_Y;
		}

		if (_type == 2) {
			I_StartPointX = BEGIN_IA_X;
			I_StartPointY = BEGIN_IA_Y;
		}

		if (_type == 7) {
			I_StartPointX = BEGIN_US_X;
			I_StartPointY = BEGIN_US_Y;
		}

		Rectangle2D.Double rect = new Rectangle2D.Double(I_StartPointX,
				I_StartPointY, _width, _height);

		// Shift diagonally by half a size until the place is free
		while (__isStepRendererIntersectWithRectangle(rect, _type)) {
			I_StartPointX += _width / 2;
			I_StartPointY += _height / 2;
			rect = new Rectangle2D.Double(I_StartPointX, I_StartPointY, _width,
					_height);
		}

		Object[] obj_Return = new Object[2];
		obj_Return[0] = new Integer(I_StartPointX);
		obj_Return[1] = new Integer(I_StartPointY);

		return obj_Return;
	}

	/**
	 * Searches around the step's centre, one quarter circle at a time, for a 150x60 spot clear of
	 * other initial actions already linked to this step. The radius is half the step height plus
	 * 230, and angles go 0, 15, ..., 75, giving six tries per quarter. Example: a 150x60 step at
	 * (100,100) gives radius 260, and angle 0 puts the box at (360,100). Quarters are tried
	 * up-right, up-left, down-left, then down-right. If all fail, the box goes 50 px right of the
	 * step, level with its top.
	 */
	private Object[] __getNewXYForIAAddedToStep(StepBean _step, InitialActionBean _ia) {

		AbstractBeanRenderer rend_Step = _step.getStepRenderer();
		Object[] objarr_Return = new Object[2];

		int I_Angle = 0;
		int I_AlphaDistance = 15;

		int I_Radius = rend_Step.getHeight() / 2 + 200 + 30;
		int I_StartX = rend_Step.getX() + rend_Step.getWidth() + 50;
		int I_StartY = rend_Step.getY();

		double d_AngleRad;
		double d_CentrX;
		double d_CentrY;

		// Strategy 1 - up right

		for (I_Angle = 0; I_Angle < 90; I_Angle += I_AlphaDistance) {
			d_AngleRad = Math.toRadians(I_Angle);
			d_CentrX = I_Radius * Math.cos(d_AngleRad);
			d_CentrY = I_Radius * Math.sin(d_AngleRad);
			// The -30 and -75 centre the 150x60 box on the point of the circle.
			I_StartY = rend_Step.getY() + rend_Step.getHeight() / 2
					- (int) d_CentrY - 30;
			I_StartX = rend_Step.getX() + rend_Step.getWidth() / 2
					+ (int) d_CentrX - 75;
			// Up-right stops at the first spot above the panel top, since larger angles only move
			// higher.
			if ( I_StartY < 0 ) break;
			Rectangle2D.Double rect = new Rectangle2D.Double(I_StartX,
					I_StartY, 150.0, 60.0);
			if (!__isIAContainRect(rect, _ia, _step)) {
				objarr_Return[0] = new Integer(I_StartX);
				objarr_Return[1] = new Integer(I_StartY);

				return objarr_Return;
			}
		}

		// Strategy 2 - up left

		for (I_Angle = 0; I_Angle < 90; I_Angle += I_AlphaDistance) {
			d_AngleRad = Math.toRadians(I_Angle);
			d_CentrX = I_Radius * Math.sin(d_AngleRad);
			d_CentrY = I_Radius * Math.cos(d_AngleRad);
			I_StartY = rend_Step.getY() + rend_Step.getHeight() / 2
					- (int) d_CentrY - 30;
			I_StartX = rend_Step.getX() + rend_Step.getWidth() / 2
					- (int) d_CentrX - 75;
			// Up-left skips, rather than stops at, spots past the top or left edge.
			if (I_StartY < 0 || I_StartX < 0) continue;
			Rectangle2D.Double rect = new Rectangle2D.Double(I_StartX,
					I_StartY, 150.0, 60.0);
			if (!__isIAContainRect(rect, _ia, _step)) {
				objarr_Return[0] = new Integer(I_StartX);
				objarr_Return[1] = new Integer(I_StartY);

				return objarr_Return;
			}
		}

		// Strategy 3 - down left

		for (I_Angle = 0; I_Angle < 90; I_Angle += I_AlphaDistance) {
			d_AngleRad = Math.toRadians(I_Angle);
			d_CentrX = I_Radius * Math.cos(d_AngleRad);
			d_CentrY = I_Radius * Math.sin(d_AngleRad);
			I_StartY = rend_Step.getY() + rend_Step.getHeight() / 2
					+ (int) d_CentrY - 30;
			I_StartX = rend_Step.getX() + rend_Step.getWidth() / 2
					- (int) d_CentrX - 75;
			// Down-left checks only the left edge.
			if (I_StartX < 0)
				continue;
			Rectangle2D.Double rect = new Rectangle2D.Double(I_StartX,
					I_StartY, 150.0, 60.0);
			if (!__isIAContainRect(rect, _ia, _step)) {
				objarr_Return[0] = new Integer(I_StartX);
				objarr_Return[1] = new Integer(I_StartY);

				return objarr_Return;
			}
		}

		// Strategy 4 - down right

		for (I_Angle = 0; I_Angle < 90; I_Angle += I_AlphaDistance) {
			d_AngleRad = Math.toRadians(I_Angle);
			d_CentrX = I_Radius * Math.sin(d_AngleRad);
			d_CentrY = I_Radius * Math.cos(d_AngleRad);
			I_StartY = rend_Step.getY() + rend_Step.getHeight() / 2
					+ (int) d_CentrY - 30;
			I_StartX = rend_Step.getX() + rend_Step.getWidth() / 2
					+ (int) d_CentrX - 75;
			// Down-right has no edge check.
			Rectangle2D.Double rect = new Rectangle2D.Double(I_StartX,
					I_StartY, 150.0, 60.0);
			if (!__isIAContainRect(rect, _ia, _step)) {
				objarr_Return[0] = new Integer(I_StartX);
				objarr_Return[1] = new Integer(I_StartY);

				return objarr_Return;
			}
		}

		I_StartX = rend_Step.getX() + rend_Step.getWidth() + 50;
		I_StartY = rend_Step.getY();

		objarr_Return[0] = new Integer(I_StartX);
		objarr_Return[1] = new Integer(I_StartY);
		return objarr_Return;
	}

	/**
	 * Returns true if the rectangle meets an initial action, other than the new one, whose result
	 * is this step.
	 */
	private boolean __isIAContainRect(Rectangle2D _rect, InitialActionBean _ia,
			StepBean _step) {

		InitialActionBean ia;
		EntityEnumeration ias = entities.getInitialActionEnumeration();
		while (ias.hasMoreElements()) {
			ia = (InitialActionBean) ias.nextEntity();
			if (ia.equals(_ia))
				continue;
			// Initial actions without a result are ignored here.
			if (ia.getResult() == null)
				continue;
			if (ia.getResult().equals(_step)) {
				AbstractBeanRenderer rend_Ia = ia.getRendererIA();
				if (rend_Ia.getBounds().intersects(_rect))
					return true;
			}

		}
		return false;
	}

	/**
	 * Tests a candidate box only against existing beans of the same kind: plain steps for type 1,
	 * initial actions for 2 and user selectors for 7. Only the top-left quarter of each existing
	 * bean, one pixel smaller, counts as taken, so a new box may overlap the rest. Example: a
	 * 150x60 step at (20,20) blocks x 20 to 94 and y 20 to 49.
	 */
	private boolean __isStepRendererIntersectWithRectangle(Rectangle2D _rect,
			int _type) {

		if (_type == 1) {

			StepBean step;
			EntityEnumeration steps = entities.getStepEnumeration();
			while (steps.hasMoreElements()) {

				step = (StepBean) steps.nextEntity();
				if (step.getClass().equals(UserSelectorBean.class))
					continue;
				Rectangle rect_StepBounds = step.getStepRenderer().getBounds();
				Rectangle2D.Double rect_IntersectedArea = new Rectangle2D.Double(
						rect_StepBounds.getX(), rect_StepBounds.getY(),
						rect_StepBounds.getWidth() / 2 - 1.,
						rect_StepBounds.getHeight() / 2 - 1.);
				if (rect_IntersectedArea.intersects(_rect))
					return true;
			}
		}

		if (_type == 2) {

			InitialActionBean ia;
			EntityEnumeration ias = entities.getInitialActionEnumeration();
			while (ias.hasMoreElements()) {

				ia = (InitialActionBean) ias.nextEntity();
				Rectangle rect_IABounds = ia.getRendererIA().getBounds();
				Rectangle2D.Double rect_IntersectedArea = new Rectangle2D.Double(
						rect_IABounds.getX(), rect_IABounds.getY(),
						rect_IABounds.getWidth() / 2 - 1.,
						rect_IABounds.getHeight() / 2 - 1.);
				if (rect_IntersectedArea.intersects(_rect))
					return true;
			}

		}

		if (_type == 7) {
			StepBean step;
			EntityEnumeration steps = entities.getStepEnumeration();
			while (steps.hasMoreElements()) {
				step = (StepBean) steps.nextEntity();
				// An exact class test: plain steps are skipped, and every other bean in the step
				// group is checked.
				if (step.getClass().equals(StepBean.class))
					continue;
				Rectangle rect_StepBounds = step.getStepRenderer().getBounds();
				Rectangle2D.Double rect_IntersectedArea = new Rectangle2D.Double(
						rect_StepBounds.getX(), rect_StepBounds.getY(),
						rect_StepBounds.getWidth() / 2 - 1.,
						rect_StepBounds.getHeight() / 2 - 1.);
				if (rect_IntersectedArea.intersects(_rect))
					return true;
			}
		}

		return false;
	}

	/**
	 * Gives the bean a new secondary pool whose only owner is a PIOwner, then sorts the pool; the
	 * same steps run inline when steps and user selectors are created.
	 */
	public static void creatProcessInitiatorOwnerForBean(GenericGraphicBean _bean) {
        SecondaryPool sp = _bean.getModel().getConditions().createNewSecondaryPool();
        ArrayList list_Owners = new ArrayList();
        list_Owners.add(new PIOwner());
        sp.setOwners(list_Owners);
        sp.sort();
	}

	/**
	 * @return Returns the el__TemplateVariables.
	 */
	public Element getTemplateVariables() {
		return el__TemplateVariables;
	}
	
	public Collection getTemplateVariablesDescriptors(){
		Collection templateVariablesDescriptors = cu_Instance.getAllFieldsDescriptors();
		return templateVariablesDescriptors;
	}

	/**
	 * loadState passes this map to every loaded bean for the old-style property update.
	 */
	public Map getTemplateVariablesDescriptorsMap(){
		Map templateVariablesDescriptorsMapByName = cu_Instance.getAllFieldsMap();
		return templateVariablesDescriptorsMapByName;
	}

	/**
	 * @return Returns the is__AntiAliasing.
	 */
	public static boolean getAntiAliasingMode() {
		return is__AntiAliasing;
	}

	/**
	 * @return Returns the builder.
	 */
	public static BuilderApplet getBuilder() {
		return builder;
	}

	/**
	 * @return Returns the navigator.
	 */
	public static NavigatorPane getNavigator() {
		return pane__Navigator;
	}

	/**
	 * @return Returns the bean__Selected.
	 */
	public GenericGraphicBean getSelectedBean() {
		return bean__Selected;
	}

	/**
	 * Raw popup coordinates, without the navigator shift that the create methods add.
	 */
	public int getPopupMouseX() {
		return I__PopupMouseX;
	}

	public int getPopupMouseY() {
		return I__PopupMouseY;
	}

	/**
	 * @return Returns the is__Blocked.
	 */
	public static boolean isBlocked() {
		return is__Blocked;
	}

	/**
	 * @param is__Blocked
	 *            The is__Blocked to set.
	 */
	public static void setBlocked(boolean is__Blocked) {
		GraphicBeanContainer.is__Blocked = is__Blocked;
	}

	/**
	 * @return Returns the templateInfo.
	 */
	public TemplateInfo getTemplateInfo() {
		return templateInfo;
	}

	/**
	 * @return Returns the templateId.
	 */
	public String getTemplateId() {
		return templateInfo.getTemplateId();
	}

	/**
	 * @param id
	 *            The templateId to set.
	 */
	public void setTemplateId(String id) {
		templateInfo.setTemplateId(id);
	}

	public static ImageAccessor getImageAccessor() {

		return imageAccessor;
	}

	public MainPanelPopupMenu getPopupMenu() {
		return this.popupMenu;
	}

	/**
	 * @return Returns the entities.
	 */
	static EntityContainer getEntities() {
		return entities;
	}

	public Localizer getLocalizer() {
		return this.localizer;
	}

	/**
	 * Finds the furthest right and bottom edges over every renderer of every bean. If either
	 * passes the normal size, the zoom follows the axis that overflows more. Example: a normal
	 * size of 664x584 with edges at 1000 and 700 gives overflows of 336 and 116, so the navigator
	 * zooms to width 1000. Height wins only when its overflow is strictly larger. Otherwise,
	 * including an empty diagram, the zoom is set to the normal width.
	 */
	public void setContainerZoom() {
		int I_MaxWidth = -1;
		int I_MaxHeight = -1;
		EntityEnumeration allBeans = getEntities().getAllBeansEnumeration();
		while (allBeans.hasMoreElements()) {
			GenericGraphicBean bean = (GenericGraphicBean) allBeans.nextEntity();
			for ( int j=0; j< bean.getRenderers().size();j++) {
				AbstractBeanRenderer beanRender = (AbstractBeanRenderer) bean.getRenderers().get(j);
				int I_Width = beanRender.getX() + beanRender.getWidth();
				int I_Height = beanRender.getY() + beanRender.getHeight();
				if (I_Width > I_MaxWidth )
					I_MaxWidth = I_Width;
				if (I_Height > I_MaxHeight )
					I_MaxHeight = I_Height;
			}
		}

		if (I_MaxHeight > getNormalHeight() || I_MaxWidth > getNormalWidth()) {
			int I_DiffFromDefaultX = I_MaxWidth - getNormalWidth();
			int I_DiffFromDefaultY = I_MaxHeight - getNormalHeight();
			if (I_DiffFromDefaultY > I_DiffFromDefaultX)
				pane__Navigator.setZoom_Height(I_MaxHeight);
			else
				pane__Navigator.setZoom(I_MaxWidth);
		} else
			pane__Navigator.setZoom(getNormalWidth());

		pane__Navigator.repaint();
		this.repaint();
	}
	
	/**
	 * Normal width is 664 plus the builder's horizontal alignment; normal height, below, adds the
	 * vertical alignment to 584.
	 */
	public int getNormalWidth(){
		return DEFAULT_PANEL_WIDTH + builder.getHorisontalResolutionAlligment();
	}
	
	public int getNormalHeight(){
		return DEFAULT_PANEL_HEIGHT + builder.getVerticalResolutionAlligment();
	}

	/**
	 * Builds a descriptor (label, name) for each variable child of the template variables whose
	 * type is "dyn_sel_gr". Every variable needs a type attribute: a missing one gives null, and
	 * the equals call throws.
	 */
	public List getDynamicSelectedGroupDescriptors() {
		List returnedDescriptors = new ArrayList();
		this.fillAllDescriptorsList(el__TemplateVariables.getChildren("variable"), returnedDescriptors);
		return returnedDescriptors;
	}

	private void fillAllDescriptorsList(List allInputs, List returnedDescriptors) {
		for (int i = 0; i < allInputs.size(); i++) {
			Element input = (Element) allInputs.get(i);
			if (input.getAttributeValue("type").equals("dyn_sel_gr")) {
				returnedDescriptors.add(creatDsgDescriptorFromDom(input));
			}
		}
		
	}

	private DynamicSelectedGroupDescriptor creatDsgDescriptorFromDom(Element input) {
		return new DynamicSelectedGroupDescriptor(input.getAttributeValue("label"),input.getAttributeValue("name"));
	}

	/**
	 * Lists the property menu actions to show for a bean, by type code, as ints for
	 * disableInvisiblePropertiesActions. Steps and user selectors include 7 only with more than
	 * one joined action. Plain actions add 3 and 4 when finished and 2 otherwise. Types without a
	 * case, such as 10, give an empty array.
	 */
	int[] getVisiblePropertyMenuActionsForBean(GenericGraphicBean bean){
		int beanType = bean.getType();
		
		List visiblePropertyMenuItems = new ArrayList();
		switch (beanType){
		case 1:{
			visiblePropertyMenuItems.add(new Integer( 0 ));
			Object[] arr_JoinedActionsStep = getListOfTheStepsJoinedActions(bean);
			if ( arr_JoinedActionsStep.length > 1 )
				visiblePropertyMenuItems.add(new Integer( 7 ));
			visiblePropertyMenuItems.add(new Integer( 4 ) );
			visiblePropertyMenuItems.add(new Integer( 3 ) );
			visiblePropertyMenuItems.add(new Integer( 6 ) );
			break;
		}
		case 2:{
			visiblePropertyMenuItems.add(new Integer( 0 ) );
			visiblePropertyMenuItems.add(new Integer( 1 ) );
			break;
		}
		case 3:{
			ActionBean actionBean = (ActionBean)bean;
			boolean isParentStep_US = actionBean.isParentStep_US();
			boolean isFinished = ((ActionBean) bean).isFinished();
			visiblePropertyMenuItems.add(new Integer( 0 ) );
			visiblePropertyMenuItems.add(new Integer( 1 ) );
			if (isFinished){
				visiblePropertyMenuItems.add(new Integer( 3 ) );
				visiblePropertyMenuItems.add(new Integer( 4 ) );
			}else {
				visiblePropertyMenuItems.add(new Integer( 2 ) );
			}
			visiblePropertyMenuItems.add(new Integer( 5 ) );
			break;
		}
		case 7 :{
			visiblePropertyMenuItems.add(new Integer( 0 ));
			Object[] arr_JoinedActionsUSelector = getListOfTheStepsJoinedActions(bean);
			if ( arr_JoinedActionsUSelector.length > 1 )
				visiblePropertyMenuItems.add(new Integer( 7 ));
			visiblePropertyMenuItems.add(new Integer( 4 ) );
			visiblePropertyMenuItems.add(new Integer( 3 ) );
			break;
		}
		case 9:{
			visiblePropertyMenuItems.add(new Integer( 0 ) );
			visiblePropertyMenuItems.add(new Integer( 1 ) );
			break;
		}
		case 11:{
			visiblePropertyMenuItems.add(new Integer( 0 ) );
			visiblePropertyMenuItems.add(new Integer( 1 ) );
			visiblePropertyMenuItems.add(new Integer( 2 ) );
			break;
		}
		case 12:{
			visiblePropertyMenuItems.add(new Integer( 0 ) );
			visiblePropertyMenuItems.add(new Integer( 1 ) );
			visiblePropertyMenuItems.add(new Integer( 2 ) );
			break;
		}
		case 13:{
			visiblePropertyMenuItems.add(new Integer( 0 ) );
			visiblePropertyMenuItems.add(new Integer( 1 ) );
			visiblePropertyMenuItems.add(new Integer( 2 ) );
			break;
		}
		}		
		int[] visiblePropertyMenuItemsForCurrentSelection = transformIntegersList(visiblePropertyMenuItems);
		return  visiblePropertyMenuItemsForCurrentSelection ;
	}

	/**
	 * Unboxes each Integer into an array of the same size; every element must be an Integer, or
	 * the cast throws.
	 */
	private static int[] transformIntegersList(List listOfIntegers) {
		int numOfIntegers = listOfIntegers.size();
		int[] transformed = new int[numOfIntegers];
		for (int i=0;i<listOfIntegers.size();i++)
		{
			Integer integer = (Integer)listOfIntegers.get(i);
			transformed[i] = integer;
		}
		
		 return transformed;
	}

}
