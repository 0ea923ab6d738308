/*
 * Models one action leaving a parent step, which is either a loop, whose line ends on a free
 * connector icon, or connected, whose line ends on another step's renderer and carries a serial
 * number. initRenders or the conversion methods build the renderers, and doConnectWithOtherBean
 * swaps the icon for a target step. disconnect and eventBeanRemoved put a fresh icon back under
 * the parent step. createFromActionWCR, createFromSplitedAction and convertToSplit swap beans of
 * different action kinds in the parent's action list, and the _save/_load methods map step
 * references through the container's temporary save and load maps.
 */
package com.garvitor.workflow.wfbuilder.model.entity.action;

import com.garvitor.workflow.wfbuilder.model.container.EntityEnumeration;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.Disconnectable;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.ConditionsPool;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.IconRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.LineRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ActionBean extends AbstractActionBean implements Disconnectable 
{
	/**
	 * This is the connector icon shown while the action is a loop. doConnectWithOtherBean sets it
	 * to null, so getConnectorX, getConnectorY and isConnectRendererContainRectangle may only be
	 * used on a loop action.
	 */
	private IconRenderer						rend__C					 	= new IconRenderer();

	protected int 							I__SerialNumber		    	= -1;
	/**
	 * Starts true, so a new action is an unconnected loop until doConnectWithOtherBean runs or a
	 * loaded result_step clears the flag.
	 */
	private boolean							is__LoopAction			 	= true;	
	private boolean							is__Finished			 	= false;
	
	/**
	 * setFinished uses this size in place of the 16x16 ACTION_WIDTH and ACTION_HEIGHT.
	 */
	private static int						FINISH_POINT_WIDTH		= 26;
	private static int						FINISH_POINT_HEIGHT		= 26;
	
	private static final Color				FINISH_POINT_BACKGROUND			= new Color( 242, 202, 202 );

	/*
	 * DEFAULT CONSTANTS for LOOP ACTIONS
	 */
	public static final int					DEFAULT_FINISH_STEP_LINE_LENGTH	= 100;
	public static final Color 				DEFAULT__COLOR_FINISH 				= new Color( 219, 76, 29 );

	/*
	 * DEFAULTS CONSTANTS for ACTIONS
	 */

	public static final int				DEFAULT_ACTION_STEP_LINE_LENGTH 	= 100; 
	public static final Color  			DEFAULT__COLOR_SINGLE_ACTION		 	= new Color( 230, 230, 247 );
	/*
	 * XML tags constants
	 */
	private static final String							SL__ELEMENT_CONN_RENDERER 		= "conn_renderer";
	protected static final String							SL__ELEMENT_LINE_RENDERER 		= "line_renderer";

	protected static final String 		SL__ATT_SERIAL_NUMBER					= "serial_number";
	private static final String 			SL__ELEMENT_RESULT_STEP					= "result_step";
	protected static final String 			SL__ELEMENT_PARENT_STEP					= "parent_step";
	private static final String 			SL__ELEMENT_FINISHED						= "finished";

	public ActionBean()
	{		
		I__ComponentType = 3;
	}
	
	/**
	 * Binds the parent step and its renderer. initRenders reads both, so they must be set before
	 * it is called.
	 */
	public ActionBean(AbstractBeanRenderer _rendParent, StepBean _beanParent)
	{
		this.renderer__Step 		= _rendParent;
		this.step__Parent = _beanParent;
		I__ComponentType = 3;
	}

	/**
	 * Builds a plain action that takes over the parent, step renderer, line renderer, label, model
	 * and pane flags of a condition-result action, and puts the new bean in its place in the
	 * parent's action list. A loop source gets a new icon at the old action's position. Otherwise
	 * the new bean connects to the same resulted step, which recomputes the serial number that is
	 * set to 1 here.
	 */
	public static ActionBean createFromActionWCR(ActionWithConditionResultBean _actionWCR) 
	{
		ActionBean l_ActionBean = new ActionBean();

		l_ActionBean.step__Parent = _actionWCR.step__Parent;
		l_ActionBean.renderer__Step = _actionWCR.renderer__Step;
		l_ActionBean.rend__Line = _actionWCR.rend__Line;
		l_ActionBean.rend__Line.setSerialNumber( 1 );

		l_ActionBean.setLabel( _actionWCR.getLabel() );
		l_ActionBean.getRenderers().add(_actionWCR.rend__Line);
		l_ActionBean.setModel(_actionWCR.getModel());

		l_ActionBean.setPaneConditionVisible(_actionWCR.isPaneConditionVisible());
		l_ActionBean.setPaneDynamicConditionsVisible(_actionWCR.isPaneDynamicConditionsVisible());

		_actionWCR.step__Parent.removeAction(_actionWCR);
		_actionWCR.step__Parent.addAction(l_ActionBean);

		// Repoints the shared line renderer so it reports the new bean as its model instead of the
		// removed action.
		l_ActionBean.rend__Line.setBeanModel(l_ActionBean);
		l_ActionBean.rend__Line.setStrokeLine( new BasicStroke(1 ) );
		l_ActionBean.rend__Line.setStrokeLineSelected( new BasicStroke( 3 ) );
		
		// The parent step renderer notifies the line when it moves, so the line's start follows
		// the step.
		l_ActionBean.renderer__Step.addMoveListener( l_ActionBean.rend__Line );
		
		l_ActionBean.list__Renderers.add(l_ActionBean.rend__Line);

		if ( _actionWCR.isLoopAction() )
		{
			l_ActionBean.rend__C.setSize(ACTION_WIDTH, ACTION_HEIGHT);
			l_ActionBean.rend__C.setImage( GraphicBeanContainer.getImageAccessor().getImageLoopAction(), 0, 0 );
			l_ActionBean.rend__C.setBeanModel( l_ActionBean );
			l_ActionBean.list__Renderers.add(l_ActionBean.rend__C);
			l_ActionBean.rend__C.setLocation( _actionWCR.getActionX(), _actionWCR.getActionY() );
			l_ActionBean.rend__C.addMoveListener( l_ActionBean.rend__Line );
			l_ActionBean.rend__Line.setRendererIn( l_ActionBean.rend__C );
			// The class objects are loaded on first use and cached. The icon then accepts drops of
			// StepBean and UserSelectorBean beans.
			l_ActionBean.rend__C.addAvailableForDropClass( stepBeanClass == null ? (stepBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass );
			l_ActionBean.rend__C.addAvailableForDropClass( userSelectorBeanClass == null ? (userSelectorBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean")) : userSelectorBeanClass );
		}
		else
		{			
			// The rend__C passed here is the field's unused IconRenderer. doConnectWithOtherBean
			// removes it and ends the line on the resulted step's renderer.
			l_ActionBean.doConnectWithOtherBean(_actionWCR.getResultedStep(), _actionWCR.getResultedStep().getStepRenderer(), l_ActionBean.rend__C);
		}

		return l_ActionBean;
	}
	
	/**
	 * Turns this fresh bean into the replacement for a split action. It takes the split node's
	 * parent, renderers, label, model and pane flags, and ends the shared line at a new loop icon.
	 */
	public void createFromSplitedAction(SplitedActionBean _splitNode)
	{
		this.step__Parent = _splitNode.step__Parent;

		// removeAction followed by addAction swaps this bean into the split node's place in the
		// parent's list.
		step__Parent.removeAction(_splitNode);
		step__Parent.addAction(this);

		this.renderer__Step = _splitNode.renderer__Step;
		this.rend__Line = _splitNode.rend__Line;

		this.str__Title = _splitNode.getLabel();
		
		this.model = _splitNode.model;
		this.is__PaneConditionVisible = _splitNode.is__PaneConditionVisible;
		this.is__PaneDynamicConditionsVisible = _splitNode.is__PaneDynamicConditionsVisible;
		
		this.rend__C = new IconRenderer();
		
		this.rend__C.setSize( ACTION_WIDTH, ACTION_HEIGHT );
		// The icon goes where the split node was drawn.
		this.rend__C.setLocation( _splitNode.getSplitNodeX(), _splitNode.getSplitNodeY() );
		
		this.rend__C.setImage( GraphicBeanContainer.getImageAccessor().getImageLoopAction(), 0, 0 );
		this.rend__C.addAvailableForDropClass( stepBeanClass == null ? (stepBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass );
		this.rend__C.addAvailableForDropClass( userSelectorBeanClass == null ? (userSelectorBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean")) : userSelectorBeanClass );
		
		this.rend__C.setBeanModel( this );
		
		this.list__Renderers.add( this.rend__C );
		
		this.rend__Line.setRendererIn( this.rend__C );
		
		this.rend__Line.setBeanModel( this );
		this.rend__C.setBeanModel( this );
		
		this.list__Renderers.add( this.rend__Line );
	}

	/**
	 * Creates the loop connector icon at the parent step's new action position
	 * and the line renderer from the parent step to it.
	 */
	public boolean initRenders( int _I_CW, int _I_CH, String _str_InitialLabel, int _I_MidX, int _I_MidY)
	{
		str__Title = _str_InitialLabel;
		
		rend__C = new IconRenderer();
		// getNewActionXY's first two entries are cast to Integer for x and y, so any other type
		// there throws ClassCastException.
		Object[] arr_objs = getParentStep().getNewActionXY();
		int I_X = ((Integer)arr_objs[0]).intValue();
		int I_Y = ((Integer)arr_objs[1]).intValue();
		
		rend__C.setLocation(I_X, I_Y );
		rend__C.setSize(ACTION_WIDTH, ACTION_HEIGHT);
		
		rend__C.setImage( GraphicBeanContainer.getImageAccessor().getImageLoopAction(), 0, 0 );
		rend__C.addAvailableForDropClass( stepBeanClass == null ? (stepBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass );
		rend__C.addAvailableForDropClass( userSelectorBeanClass == null ? (userSelectorBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean")) : userSelectorBeanClass );

		rend__C.setBeanModel( this );
		

		list__Renderers.add(rend__C);

		// The line runs from the parent step renderer to the icon. Both renderers notify it on
		// moves, so both of its ends follow.
		rend__Line = new LineRenderer( renderer__Step, rend__C );
		
		rend__Line.setBeanModel( this );
	
		renderer__Step.addMoveListener(rend__Line);
		
		rend__C.addMoveListener(rend__Line);
		
		list__Renderers.add( rend__Line );	
		return true;
	}

	/**
	 * Returns null, not an empty list, so callers must check for null.
	 */
	public List getListOfDeletedNestedBeans()
	{
		return null;
	}

	/**
	 * Connects this action to <code>_beanTo</code>. The serial number is one more
	 * than the number of actions already connecting the parent step and <code>_beanTo</code>.
	 * 
	 * A finished action is not connected, nor may it connect to its own <code>step__Parent</code>.
	 */
	public void doConnectWithOtherBean( GenericGraphicBean _beanTo, AbstractBeanRenderer _rendTo, AbstractBeanRenderer _rendFrom )
	{
		if ( isFinished() )
		{
			return;
		}		
		else if ( _beanTo.equals( step__Parent ) )
		{
			return;
		}
		// Counts the actions already linking the two steps in both directions, and _beanTo must be
		// a StepBean or the cast throws. For example, one action from the parent into _beanTo plus
		// one back gives 2, so this line gets serial number 3.
		int I_SerialNumber = 	step__Parent.getNumberOfActionResultedOnStep(((StepBean)_beanTo), this)
									+
									((StepBean)_beanTo).getNumberOfActionResultedOnStep(step__Parent, this)
								;						
		
		++I_SerialNumber;

		//vymaze z listu rendererov  icon renderer
		list__Renderers.remove(rend__C);

		// After this, the connector getters would dereference null until disconnect creates a new
		// icon.
		rend__C = null;

		rend__Line.setRendererIn(_rendTo);
		rend__Line.setTitle( str__Title );
		rend__Line.setSerialNumber(I_SerialNumber);

		// The target renderer now moves the line's end.
		_rendTo.addMoveListener(rend__Line);
		/*
		 * Updatuje sa model below
		 */
		is__LoopAction = false;


		// Applies when the parent is a UserSelectorBean or a subclass. The target's conditions
		// become an empty pool, its dynamic conditions name this action as the one assigning the
		// owner, and both condition panes are hidden; disconnect shows the panes again.
		if ( step__Parent instanceof UserSelectorBean )
		{
			_beanTo.getModel().setCondtions( new ConditionsPool() );
			_beanTo.getModel().getDConditions().setIsUserInitAtStartup( new Boolean( false ) );
			_beanTo.getModel().getDConditions().setActionInWhichOwnerIsAssigned( this );
			_beanTo.setPaneConditionVisible(false);
			_beanTo.setPaneDynamicConditionsVisible(false);
		}
	}

	/**
	 * Disconnects this action if the removed <code>_bean</code> is its resulted step.
	 */
	public void eventBeanRemoved( GenericGraphicBean _bean )
	{
		// Removing the parent step itself is not handled by this method.
		if ( _bean.equals(step__Parent) ) return;
		// A loop has no target, so only a connected action whose line ends on the removed bean
		// goes back to being a loop.
		if ( !isLoopAction() && rend__Line.getRendererIn().getBeanModel().equals(_bean) )
		{
			disconnect();
		}
	}

	public AbstractBeanRenderer getIntersectedRenderer( AbstractBeanRenderer _rdrMovedOut)
	{
		return null;
	}

	/**
	 * Sets serialNumber of action
	 */
	public void setSerialNumber( int _I_SN )
	{
		// The number lives on the line renderer, where getSerialNumber reads it back.
		rend__Line.setSerialNumber(_I_SN);
	}

	/**
	 * Vracia true ak <code>_bean</code> STEP je vysledkovzm
	 * uzlom akcie.
	 */
	public boolean isThisStepResulted(GenericGraphicBean _bean)
	{
		// A loop's line ends on its own icon, so no step counts as resulted.
		if (!is__LoopAction)
		{
			return (rend__Line.getRendererIn().getBeanModel().equals(_bean));
		}
		else
		{
			return false;
		}
	}

	/**
	 * return <code>true</code> ak sa akcii nastavil finished.
	 */
	public boolean isFinished()
	{
		return is__Finished;
	}

	public void setFinished()
	{
		// Sets the loop flag without moving the line. Because the action is now finished,
		// doConnectWithOtherBean returns early and the action is never connected. If the icon
		// still exists, it becomes the larger finish point with its own image and background.
		is__Finished 		= true;
		is__LoopAction	= true;
		if ( rend__C != null )
		{
			rend__C.setImage( GraphicBeanContainer.getImageAccessor().getImageFinishedAction(), 5, 5 );
			rend__C.setSize( FINISH_POINT_WIDTH, FINISH_POINT_HEIGHT );
			rend__C.setColorBackground(FINISH_POINT_BACKGROUND);
		}
	}

	public boolean isLoopAction()
	{
		return is__LoopAction;
	}

	public int getSerialNumber()
	{
		return rend__Line.getSerialNumber();
	}

	public StepBean getResultedStep()
	{
		// The cast assumes the line's end model is a StepBean, which holds for ends set by
		// doConnectWithOtherBean or _loadBeanState.
		if ( !is__LoopAction )
		{
			return (StepBean)rend__Line.getRendererIn().getBeanModel(); 
		}
		else
		{
			return null;
		}
	}
	
	protected void finalize() throws Throwable
	{	
	}

	public int getParentStepId()
	{
		// disconnect passes the same hashCode value to resetActionsNumbers as the parent's
		// identity.
		return step__Parent.hashCode();
	}
	
	/**
	 * Does nothing on a loop action. Otherwise it notifies the parent, renumbers the resulted
	 * step's remaining actions from this one's serial number, undoes any owner assignment, and
	 * puts a new loop icon under the parent step.
	 */
	public void disconnect()
	{
		if ( !isLoopAction() )
		{
			step__Parent.eventNestedActionDisconnected(this);

			if ( step__Parent instanceof UserSelectorBean )
			{
				//zobraz panel vysledneho uzla
				getResultedStep().setPaneConditionVisible(true);
				getResultedStep().setPaneDynamicConditionsVisible(true);
			}
			// This is read before rend__Line is redirected below, because afterwards the line ends
			// on the new icon.
			StepBean step_Resulted = (StepBean)rend__Line.getRendererIn().getBeanModel();
			step_Resulted.resetActionsNumbers(step__Parent.hashCode(),  getSerialNumber());				
			// If this action could assign the next step's user, the resulted step's conditions are
			// replaced and the container creates a process-initiator owner for it.
			if ( getModel().getDConditions().canAssignNextStepUser() )
			{
				//dajme bean prazdny
				step_Resulted.getModel().setCondtions(new ConditionsPool());
				step_Resulted.getModel().getDConditions().setActionInWhichOwnerIsAssigned(null);
				GraphicBeanContainer.creatProcessInitiatorOwnerForBean(step_Resulted);
			}
			// Cleared in every connected case, so a later reconnection starts without owner
			// assignment.
			getModel().getDConditions().setCanAssignNextStepUser( new Boolean(false) );

			rend__C = new IconRenderer();
			rend__C.setSize(ACTION_WIDTH, ACTION_HEIGHT);
			// Centers the icon under the parent step and places it DEFAULT_ACTION_STEP_LINE_LENGTH
			// below the step's bottom edge. For example, a step at (100, 50) sized 80x40 gives x =
			// 100 + (80-16)/2 = 132 and y = 50 + 40 + 100 = 190.
			rend__C.setLocation((renderer__Step.getX()+(renderer__Step.getWidth()-rend__C.getWidth())/2), (renderer__Step.getY()+renderer__Step.getHeight()+DEFAULT_ACTION_STEP_LINE_LENGTH));
			rend__C.setImage( GraphicBeanContainer.getImageAccessor().getImageLoopAction(), 0, 0 );
			rend__C.addAvailableForDropClass( stepBeanClass == null ? (stepBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass );
			rend__C.addAvailableForDropClass( userSelectorBeanClass == null ? (userSelectorBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean")) : userSelectorBeanClass );
			rend__C.setBeanModel( this );
			list__Renderers.add(rend__C);

			rend__Line.setRendererIn(rend__C);
			rend__C.addMoveListener(rend__Line);
			// A loop's line gets serial number 1, the same value createFromActionWCR gives a fresh
			// line.
			rend__Line.setSerialNumber(1);

			is__LoopAction = true;
		}
	}

	/**
	 * Return new instance as SplitedAction.
	 */
	public final SplitedActionBean convertToSplit()
	{
		// Disconnecting first makes the shared line end on a loop icon before the split bean takes
		// it over together with the model and pane flags. The split bean then replaces this one in
		// the parent's action list.
		disconnect();
		
		SplitedActionBean rd_C = new SplitedActionBean();

		rd_C.step__Parent = step__Parent;
		rd_C.renderer__Step = renderer__Step;
		rd_C.rend__Line = rend__Line;
		rd_C.str__Title = getLabel();

		rd_C.list__Renderers.add(rend__Line);

		rd_C.model = model;
		rd_C.is__PaneConditionVisible = is__PaneConditionVisible;
		rd_C.is__PaneDynamicConditionsVisible = is__PaneDynamicConditionsVisible;

		step__Parent.removeAction(this);
		step__Parent.addAction(rd_C);

		return rd_C;
	}

	public boolean isParentStep_US()
	{
		// Compares the exact class, so a subclass of UserSelectorBean gives false here, unlike the
		// instanceof tests in doConnectWithOtherBean and disconnect.
		return step__Parent.getClass().equals( userSelectorBeanClass == null ? (userSelectorBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean")) : userSelectorBeanClass );		
	}

	/**
	 * Rebuilds the links from a bean_model element, looking up step ids in the container's load
	 * map. If result_step is present, the line is reconnected to that step's renderer; if it is
	 * absent, the action is a loop. parent_step must be present, because its text is read without
	 * a null check.
	 */
	protected boolean _loadBeanState(Element _element_beanModel)
	{		
		Element el_ResultedStep;
		
		el_ResultedStep = _element_beanModel.getChild(SL__ELEMENT_RESULT_STEP);
		StepBean step_Resulted = null;
		if ( el_ResultedStep != null )
		{
			String str_ResultStep = el_ResultedStep.getText();
			// The resulted step must already be in the load map, because its renderer is read on
			// the next line.
			step_Resulted = (StepBean)GraphicBeanContainer.getHshTmpLoad().get(str_ResultStep);


			AbstractBeanRenderer rend_Step = step_Resulted.getStepRenderer();

			rend__Line.setRendererIn(rend_Step);
			rend_Step.addMoveListener(rend__Line);
			is__LoopAction = false;
		}
		else
		{
			is__LoopAction = true;
		}
		Element el_Finished = _element_beanModel.getChild(SL__ELEMENT_FINISHED);
		if ( el_Finished != null )
		{
			// Runs after the result_step branch, so a finished action ends as a loop whatever that
			// branch set.
			setFinished();
		}
		Element el_ParentStep = _element_beanModel.getChild(SL__ELEMENT_PARENT_STEP);
		String str_ParentStepId = el_ParentStep.getText();
		step__Parent = (StepBean)GraphicBeanContainer.getHshTmpLoad().get(str_ParentStepId);

		renderer__Step = step__Parent.getStepRenderer();
		// The line's start and its move listener are bound to the parent step's renderer, as
		// initRenders does for a new action.
		rend__Line.setRendererOut(renderer__Step);
		renderer__Step.addMoveListener(rend__Line);
		
		return true;
	}

	/**
	 * A conn_renderer element restores the loop icon at its saved x and y, reusing the field's
	 * IconRenderer. A line_renderer element restores the serial number and title. A missing or
	 * non-numeric attribute makes parseInt throw NumberFormatException.
	 */
	protected boolean _loadGraphicState(Element _element_graphicModel)
	{		
		Element el_ConnRenderer = _element_graphicModel.getChild(SL__ELEMENT_CONN_RENDERER);
		Element el_LineRenderer = _element_graphicModel.getChild(SL__ELEMENT_LINE_RENDERER);

		if ( el_ConnRenderer != null )
		{
			String str_CRX = el_ConnRenderer.getAttributeValue("x");
			String str_CRY = el_ConnRenderer.getAttributeValue("y");
			rend__C.setSize(ACTION_WIDTH, ACTION_HEIGHT);
			rend__C.setImage( GraphicBeanContainer.getImageAccessor().getImageLoopAction(), 0, 0 );
			rend__C.addAvailableForDropClass( stepBeanClass == null ? (stepBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass );
			rend__C.addAvailableForDropClass( userSelectorBeanClass == null ? (userSelectorBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean")) : userSelectorBeanClass );
			rend__C.setBeanModel( this );
			rend__Line.setRendererIn(rend__C);
			rend__C.setLocation(Integer.parseInt(str_CRX), Integer.parseInt(str_CRY) );
			rend__C.addMoveListener( rend__Line );
			list__Renderers.add(rend__C);
		}
	
		if ( el_LineRenderer != null )
		{
			String str_SerialNumber = el_LineRenderer.getAttributeValue( SL__ATT_SERIAL_NUMBER );
			rend__Line.setSerialNumber(Integer.parseInt(str_SerialNumber));
			rend__Line.setTitle( getLabel() );
		}	
	
		rend__Line.setBeanModel(this);
		list__Renderers.add(rend__Line);
		return true;
	}

	/**
	 * Writes the ids the container's save map holds for the steps. A connected action writes
	 * result_step, a finished loop writes an empty finished element, and a plain loop writes
	 * neither; parent_step is written in every case.
	 */
	protected Element _saveBeanState()
	{
		Element el_BeanModel = new Element("bean_model");
		if ( !isLoopAction() )
		{
			StepBean step_Result = (StepBean)rend__Line.getRendererIn().getBeanModel();
			Element el_ResultedStep = new Element(SL__ELEMENT_RESULT_STEP);
			el_ResultedStep.setText((String)GraphicBeanContainer.getHshTmpSave().get(step_Result));
			el_BeanModel.addContent(el_ResultedStep);
		}
		else if ( isFinished() )
		{
			Element el_Finished = new Element(SL__ELEMENT_FINISHED);
			el_BeanModel.addContent(el_Finished);
		}

		Element el_ParentStep = new Element(SL__ELEMENT_PARENT_STEP);
		el_ParentStep.setText((String)GraphicBeanContainer.getHshTmpSave().get(step__Parent));
		el_BeanModel.addContent(el_ParentStep);
		
		return el_BeanModel;
	}

	/**
	 * A loop saves only its icon position and a connected action only its line's serial number,
	 * matching the two branches of _loadGraphicState.
	 */
	protected Element _saveGraphicState()
	{
		Element el_GraphicModel = new Element("graphic_model");
		if ( isLoopAction() )
		{
			Element el_ConnRenderer = new Element(SL__ELEMENT_CONN_RENDERER);
			el_ConnRenderer.setAttribute("x", String.valueOf(rend__C.getX()));
			el_ConnRenderer.setAttribute("y", String.valueOf(rend__C.getY()));
			el_GraphicModel.addContent(el_ConnRenderer);
		}
		else
		{
			Element el_LineRenderer = new Element(SL__ELEMENT_LINE_RENDERER);
			el_LineRenderer.setAttribute(SL__ATT_SERIAL_NUMBER, String.valueOf(rend__Line.getSerialNumber()));
			el_GraphicModel.addContent(el_LineRenderer);
		}
		return el_GraphicModel;
	}

	public int getConnectorX()
	{
		return rend__C.getX();
	}

	public int getConnectorY()
	{
		return rend__C.getY();
	}

	/**
	 * Tests whether the icon's bounds intersect _r. This is valid only on a loop action, since
	 * rend__C is null once connected.
	 */
	public boolean isConnectRendererContainRectangle( Rectangle2D _r )
	{
		return rend__C.getBounds().intersects( _r );		
	}

	/**
	 * Loads a class by name, rethrowing a missing class as <code>NoClassDefFoundError</code>.
	 */
	static Class classForName( final String _str_className )
	{
		try {
			return Class.forName( _str_className );
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	/**
	 * The list holds the resulted step for a connected action and is empty for a loop.
	 */
	public EntityEnumeration getListOfResultedStepsForTemplateChehckIntegrity()
	{
		List lst = new ArrayList();
		if ( !isLoopAction() )
		{
			lst.add(getResultedStep());
		}
		return new EntityEnumeration(lst);
	}

	/**
	 * This and userSelectorBeanClass are filled on first use by the ternaries that pass them to
	 * addAvailableForDropClass or getClass().equals.
	 */
	static private Class stepBeanClass;

	static private Class userSelectorBeanClass;
}
