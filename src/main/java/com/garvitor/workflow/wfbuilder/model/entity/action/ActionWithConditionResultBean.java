/*
 * Models a workflow action that branches into one unconditional result and a list of conditional
 * results, drawn as an icon joined to its parent step by a line. Its renderers are built by
 * initRenders after the two-argument constructor, by createFromSingleAction when a plain
 * ActionBean is converted in place, or by the load methods when reading JDOM elements.
 * _loadBeanState turns ids back into beans through the container's load map, and _saveBeanState
 * turns beans into ids through its save map. The result beans are state shared by the label,
 * visibility and placement helpers, which merge results that lead to the same step and search for
 * free connector spots around the icon.
 */
package com.garvitor.workflow.wfbuilder.model.entity.action;

import com.garvitor.workflow.wfbuilder.model.container.EntityEnumeration;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.AbstractResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.ConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.UnconditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.IconRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.LineRenderer;

import java.awt.BasicStroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class ActionWithConditionResultBean extends AbstractActionBean
{
	/**
	 * Icon for the action itself. The initializer gives createFromSingleAction and
	 * _loadGraphicState an instance to configure, while initRenders replaces it with a new one.
	 */
	private IconRenderer rend__Action = new IconRenderer();
	/**
	 * Unconditional result. It stays null until setUnconditionalResult or _loadBeanState sets it,
	 * and getResultedStep, getSerialNumber, isLoopAction and the label helpers dereference it
	 * directly, so it must be set before they run.
	 */
	private UnconditionResultBean bean__UCR;
	/**
	 * Conditional results. Every reader casts the entries to ConditionResultBean, so only that
	 * type may be added.
	 */
	private List list__Results = new ArrayList();
	
	/**
	 * Element names used by the save and load methods. The icon position is stored as x and y
	 * attributes of the action_renderer element.
	 */
	private static final String SL__ELEMENT_ACTION_RENDERER    = "action_renderer";
	protected static final String SL__ELEMENT_LINE_RENDERER        = "line_renderer";
	protected static final String SL__ATT_SERIAL_NUMBER	       = "serial_number";
	protected static final String SL__ELEMENT_PARENT_STEP	       = "parent_step";
	protected static final String SL__ELEMENT_UCR			       = "ucr";
	protected static final String SL__ELEMENT_CR_LIST			   = "list_cr";
	protected static final String SL__ELEMENT_CR            	   = "cr";
	
	
	public ActionWithConditionResultBean ()
	{
		I__ComponentType = 11;
	}
	/**
	 * Only stores the parent step and its renderer. No renderers exist yet, so initRenders must be
	 * called before the bean is drawn.
	 */
	public ActionWithConditionResultBean (AbstractBeanRenderer renderer__Parent, StepBean step__Parent)
	{
		this.renderer__Step = renderer__Parent;
		this.step__Parent = step__Parent;
		I__ComponentType = 11;
	}
	
	/** Transforms an action to an action with conditional results.
	 */
	public static ActionWithConditionResultBean createFromSingleAction (ActionBean _action)
	{
		/* 1. Deconnect old Renderers  of old action */
		boolean is_ActionLoop = _action.isLoopAction();
		// The loop flag is read before the old action is disconnected. Its line renderer is then
		// reused by the new bean rather than recreated.
		_action.disconnect ();
		
		ActionWithConditionResultBean action_WCR = new ActionWithConditionResultBean ();
		/* 2. Transfer Step, step renderer, line renderer to new Action */
		action_WCR.step__Parent = _action.step__Parent;
		action_WCR.renderer__Step = _action.renderer__Step;
		action_WCR.rend__Line = _action.rend__Line;
		action_WCR.rend__Line.setSerialNumber (1);
		action_WCR.setLabel (_action.getLabel ());
		action_WCR.getRenderers ().add (_action.rend__Line);
		action_WCR.setModel (_action.getModel ());
		action_WCR.setPaneConditionVisible (_action.isPaneConditionVisible ());
		action_WCR.setPaneDynamicConditionsVisible (_action.isPaneDynamicConditionsVisible ());
		
		// Swaps the beans in the parent step's action list, so the step holds the new action
		// instead of the old one.
		_action.step__Parent.removeAction (_action);
		_action.step__Parent.addAction (action_WCR);
		// The reused line now reports to the new bean and still follows moves of the step
		// renderer.
		action_WCR.rend__Line.setBeanModel (action_WCR);
		action_WCR.renderer__Step.addMoveListener (action_WCR.rend__Line);
		
		/* 5. Add Line renderer to Action renderer list */
		action_WCR.list__Renderers.add (action_WCR.rend__Line);
		
		/* 6. Add Action Renderer */
		action_WCR.rend__Action.setSize(AbstractActionBean.ACTION_WIDTH, AbstractActionBean.ACTION_HEIGHT);
        action_WCR.rend__Action.setImage (GraphicBeanContainer.getImageAccessor ().getImageLink (), 0, 0);
        action_WCR.rend__Action.setBeanModel(action_WCR);
        action_WCR.list__Renderers.add (action_WCR.rend__Action);
        action_WCR.rend__Action.addMoveListener (action_WCR.rend__Line);
        // Attaches the line's incoming end to the new icon. Together with the move listener above,
        // dragging the icon redraws the line.
        action_WCR.rend__Line.setRendererIn (action_WCR.rend__Action);
        
        // A loop action has no outgoing line to aim at, so the icon takes the old connector
        // position. Otherwise it goes to the old line's midpoint.
        if (is_ActionLoop)
        {
        	/* Place it at the old action's connector location */
        	action_WCR.rend__Action.setLocation (_action.getConnectorX (), _action.getConnectorY ());
        } else
        {
        	// Each of the four quadrant formulas reduces to ((X1+X2)/2, (Y1+Y2)/2), truncated to
        	// int. For example, quadrant 1 with X1=100, X2=300, Y1=200, Y2=100 gives (100+100,
        	// 200-50) = (200, 150). The icon's top-left corner is placed there.
        	int I_QuadrantNumber = _action.rend__Line.getQuadrantNumber ();
    		
    		double I_X1 = _action.rend__Line.getX1 ();
    		double I_X2 = _action.rend__Line.getX2 ();
    		double I_Y1 = _action.rend__Line.getY1 ();
    		double I_Y2 = _action.rend__Line.getY2 ();
    		
    		int I_ActionX = -1;
    		int I_ActionY = -1;
    		
    		switch (I_QuadrantNumber)
    		{
    		case 1:
    			I_ActionX = (int)(I_X1 + (I_X2 - I_X1)/2);
    			I_ActionY = (int)(I_Y1 - (I_Y1 - I_Y2)/2);
    			break;
    		case 2:
    			I_ActionX = (int)(I_X1 - (I_X1 - I_X2)/2);
    			I_ActionY = (int)(I_Y1 - (I_Y1 - I_Y2)/2);
    			break;
    		case 3:
    			I_ActionX = (int)(I_X1 - (I_X1 - I_X2)/2);
    			I_ActionY = (int)(I_Y2 - (I_Y2 - I_Y1)/2);
    			break;
    		case 4: 
    			I_ActionX = (int)(I_X1 + (I_X2 - I_X1)/2);
    			I_ActionY = (int)(I_Y2 - (I_Y2 - I_Y1)/2);
    			break;
    		default:
    			break;
    		}
    		// For a quadrant number outside 1 to 4 the switch changes nothing, so the icon goes to
    		// (-1, -1).
    		action_WCR.rend__Action.setLocation (I_ActionX,I_ActionY);
    		
    		
        }
        
        return action_WCR;
	}
	
	/**
	 * Puts a new icon 20 pixels below the parent step renderer, left-aligned with it, and a solid
	 * line from the step to the icon. renderer__Step must already be set. The container size and
	 * start coordinates are not used, and the method always returns true.
	 */
	public boolean initRenders(int _containerWidth, int _containerHeight,
			String _initialLabel, int _startX, int _startY)
	{
		this.str__Title = _initialLabel;
		
		/* Init Action Renderer */
		rend__Action = new IconRenderer ();
		rend__Action.setSize(AbstractActionBean.ACTION_WIDTH, AbstractActionBean.ACTION_HEIGHT);
		rend__Action.setLocation (renderer__Step.getX (), renderer__Step.getY () + renderer__Step.getHeight () + 20);
        rend__Action.setImage (GraphicBeanContainer.getImageAccessor ().getImageLink (), 0, 0);
        rend__Action.setBeanModel(this);
        list__Renderers.add (rend__Action);
		
		/* Init Line renderer */
		rend__Line = new LineRenderer (renderer__Step, rend__Action);
        rend__Line.setBeanModel(this);
        rend__Line.setStrokeLine(new BasicStroke(1));
        rend__Line.setStrokeLineSelected(new BasicStroke(3));
        // Both ends register the line as a move listener, so dragging either the step or the icon
        // redraws it.
        renderer__Step.addMoveListener (rend__Line);
        rend__Action.addMoveListener (rend__Line);
        list__Renderers.add (rend__Line);
		
		return true;
	}
	
	/**
	 * Connecting by dragging onto another bean does nothing for this action.
	 */
	public void doConnectWithOtherBean(GenericGraphicBean _bean, AbstractBeanRenderer _renderer, AbstractBeanRenderer _rendererDraged)
	{
		return;
	}
	
	/**
	 * Only the conditional list is cleaned up. A removed unconditional result stays in bean__UCR.
	 */
	public void eventBeanRemoved(GenericGraphicBean _bean)
	{
		if (list__Results.contains (_bean))
		{
			list__Results.remove (_bean);
		}
	}
	
	public AbstractBeanRenderer getIntersectedRenderer (AbstractBeanRenderer _renderer)
	{
		//Result is always null.
		return null;
	}
	
	public int getParentStepId()
	{
		return 0;
	}
	
	/**
	 * True when the unconditional result is a loop, or when it is not a loop but has a null result
	 * step.
	 */
	public boolean isLoopAction ()
	{
		return getResultedStep () == null;
	}
	
	
	public boolean isThisStepResulted (GenericGraphicBean _bean)
	{
		return false;
	}
	
	/**
	 * Looks only at the unconditional result. Conditional results never affect this value.
	 */
	public StepBean getResultedStep ()
	{
		if (!bean__UCR.isLoop ())
		{
			return bean__UCR.getResultStep ();
		}
		return null;
	}
	
	/**
	 * Derived rather than stored: the result step's hashCode, or -1 for a loop. The setter below
	 * ignores its argument, so this value cannot be overridden.
	 */
	public int getSerialNumber()
	{
		if (!bean__UCR.isLoop ())
		{
			return bean__UCR.getResultStep ().hashCode ();
		}
		return -1;
	}
	
	public void setSerialNumber (int _value)
	{
	}
	
	public boolean isParentStep_US ()
	{
		return false;
	}
	
	/**
	 * Hit test on the icon bounds only, using intersects, so a partial overlap with the rectangle
	 * counts.
	 */
	public boolean isConnectRendererContainRectangle (Rectangle2D _rect)
	{
		return rend__Action.getBounds ().intersects (_rect);
	}
	
	/**
	 * Collects the result step of the unconditional result and of every non-loop conditional
	 * result, in that order. A step reached by several results appears once per result.
	 */
	public EntityEnumeration getListOfResultedStepsForTemplateChehckIntegrity ()
	{
		//Used to check step integrity...
		List steps = new ArrayList ();
		
		if (!(bean__UCR.isLoop ()))
			steps.add (bean__UCR.getResultStep ());
		for (int i=0; i<list__Results.size(); i++)
		{
			ConditionResultBean bean_CR = (ConditionResultBean)list__Results.get (i);
			if (!bean_CR.isLoop ())
			{
				steps.add (bean_CR.getResultStep ());
			}
		}
		
		return new EntityEnumeration (steps);
	}
	
	/**
	 * The unconditional result comes first, then the conditional results in list order. A null
	 * bean__UCR is added as a null entry.
	 */
	public List getListOfDeletedNestedBeans ()
	{
		//Note that any nested result will be deleted
		List list_Deleted = new ArrayList ();
		list_Deleted.add (bean__UCR);
		list_Deleted.addAll (list__Results);
		
		return list_Deleted;
	}

	/**
	 * rend__Line must already exist, because it is dereferenced unconditionally. Without an
	 * action_renderer element the icon is neither configured nor added to the renderers. A missing
	 * or non-numeric x or y makes Integer.parseInt throw NumberFormatException.
	 */
	protected boolean _loadGraphicState (Element _config)
	{
		Element el_ActionRenderer =  _config.getChild(SL__ELEMENT_ACTION_RENDERER);		
		if (el_ActionRenderer!=null)
		{
			String str_CRX = el_ActionRenderer.getAttributeValue("x");
			String str_CRY = el_ActionRenderer.getAttributeValue("y");
			
			rend__Action.setSize(AbstractActionBean.ACTION_WIDTH, AbstractActionBean.ACTION_HEIGHT);
	        rend__Action.setImage (GraphicBeanContainer.getImageAccessor ().getImageLink (), 0, 0);
	        rend__Action.setBeanModel(this);
	        rend__Line.setRendererIn (rend__Action);
	        rend__Action.setLocation (Integer.parseInt(str_CRX), Integer.parseInt(str_CRY));
	        rend__Action.addMoveListener (rend__Line);
	        list__Renderers.add (rend__Action);
		}
		
	    float[] fl_arr  = {5,5};
	       
	    // Dash pattern {5,5} draws 5 pixels and skips 5. The line is dashed after every load, 1
	    // pixel wide normally and 3 pixels when selected.
	    rend__Line.setStrokeLine(new BasicStroke(1,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,10,fl_arr,0));
	    rend__Line.setStrokeLineSelected(new BasicStroke(3,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,10,fl_arr,0));
	       
	    rend__Line.setBeanModel(this);
		list__Renderers.add (rend__Line);
		
		return true;
	}
	
	/**
	 * Requires the parent_step, ucr and list_cr elements, because getChild returns null for a
	 * missing element and each one is dereferenced. The parent step must already be in the load
	 * map. This method attaches the line's outgoing end to the step renderer, and
	 * _loadGraphicState attaches its incoming end to the icon.
	 */
	protected boolean _loadBeanState (Element _config)
	{
		Element el_ParentStep = _config.getChild (SL__ELEMENT_PARENT_STEP);
		String str_ParentStepId = el_ParentStep.getText ();
		
		step__Parent = (StepBean)GraphicBeanContainer.getHshTmpLoad ().get(str_ParentStepId);
		renderer__Step=step__Parent.getStepRenderer();
		rend__Line.setRendererOut (renderer__Step);
		renderer__Step.addMoveListener(rend__Line);
		
		Element el_UCR = _config.getChild (SL__ELEMENT_UCR);
		String str_UCRId = el_UCR.getText ();
		
		bean__UCR = (UnconditionResultBean)GraphicBeanContainer.getHshTmpLoad ().get(str_UCRId);
		
		Element el_CRList = _config.getChild (SL__ELEMENT_CR_LIST);
		List list_CR = el_CRList.getChildren (SL__ELEMENT_CR);
		for (int i=0; i<list_CR.size(); i++)
		{
			Element el_CR = (Element)list_CR.get(i);
			String str_CRId = el_CR.getText ();
			
			ConditionResultBean bean_CR = 
				(ConditionResultBean)GraphicBeanContainer.getHshTmpLoad ().get(str_CRId);
			
			list__Results.add (bean_CR);
		}
		
		return true;
	}
	
	/**
	 * The output holds parent_step, ucr and list_cr, in that order, even though ucr is created
	 * before the list is built. Each referenced bean must already have an id in the save map.
	 */
	protected Element _saveBeanState ()
	{
		Element el_BeanModel = new Element ("bean_model");
		
		Element el_ParentStep = new Element (SL__ELEMENT_PARENT_STEP);
		el_ParentStep.setText ((String)GraphicBeanContainer.getHshTmpSave ().get(step__Parent));
		el_BeanModel.addContent (el_ParentStep);
		
		Element el_UCR = new Element (SL__ELEMENT_UCR);
		el_UCR.setText ((String)GraphicBeanContainer.getHshTmpSave ().get (bean__UCR));
		
		Element el_ListOfCR = new Element (SL__ELEMENT_CR_LIST);
		for (int i=0; i<list__Results.size(); i++)
		{
			Element el_CR = new Element (SL__ELEMENT_CR);
			el_CR.setText ((String)GraphicBeanContainer.getHshTmpSave ().get(list__Results.get(i)));
			el_ListOfCR.addContent (el_CR);
		}
		
		el_BeanModel.addContent (el_UCR);
		el_BeanModel.addContent (el_ListOfCR);
		return el_BeanModel;
	}
	
	/**
	 * Only the icon position is saved. Its size, image and line strokes are rebuilt in
	 * _loadGraphicState.
	 */
	protected Element _saveGraphicState ()
	{
		Element el_GraphicModel = new Element ("graphic_model");
		
		Element el_ConnRenderer = new Element(SL__ELEMENT_ACTION_RENDERER);	
		el_ConnRenderer.setAttribute("x", String.valueOf(rend__Action.getX()));
		el_ConnRenderer.setAttribute("y", String.valueOf(rend__Action.getY()));
		el_GraphicModel.addContent (el_ConnRenderer);
		
		return el_GraphicModel;
	}
	
	//======================================================================
	
	public IconRenderer getRendAction() 
	{
		return rend__Action;
	}
	
	public List getConditionResults()
	{
		return list__Results;
	}
	
	public UnconditionResultBean getUnconditionalResult ()
	{
		return bean__UCR;
	}
	
	public void setUnconditionalResult (UnconditionResultBean bean__UCR)
	{
		this.bean__UCR = bean__UCR;
	}
	
	public void addConditionalResult (ConditionResultBean _result)
	{
		list__Results.add (_result);
	}
	
	public int getActionX ()
	{
		return rend__Action.getX ();
	}
	
	public int getActionY ()
	{
		return rend__Action.getY();
	}
	
	/** Creates the line label for a conditional result, joining all
	 * results that lead to the same step.
	 */
	public String getLabelForLineRenderer (ConditionResultBean _result)
	{
		String str_ResultLabel = "";
		
		String str_VarLabel = _result.getModel ().getVCProprty ().getLabel ();
		String str_CompSymbol = _result.getModel ().getVCProprty ().getComparsionSymbol ();
		String str_Value = _result.getModel ().getVCProprty ().getVarValue ();
		/* 1. Substitute Symbol of Less and Bigger if needed */
		if (str_CompSymbol.equals ("&lt;"))
			str_CompSymbol = "<";
		if (str_CompSymbol.equals ("&gt;"))
			str_CompSymbol = ">";
		
		str_ResultLabel = str_VarLabel + str_CompSymbol + str_Value;
		/* 2. Get all other conditional results and concatenate */
		for (int i=0; i<list__Results.size(); i++)
		{
			ConditionResultBean bean_CR = (ConditionResultBean)list__Results.get(i);
			// Loop results are skipped before getResultStep is called on them.
			if ((!bean_CR.equals (_result)) && (!bean_CR.isLoop ()) && bean_CR.getResultStep ().equals (_result.getResultStep ())) 
			{
				str_VarLabel = bean_CR.getModel ().getVCProprty ().getLabel ();
				str_CompSymbol = bean_CR.getModel ().getVCProprty ().getComparsionSymbol ();
				str_Value = bean_CR.getModel ().getVCProprty ().getVarValue ();
				/* 1. Substitute Symbol of Less and Bigger if needed */
				if (str_CompSymbol.equals ("&lt;"))
					str_CompSymbol = "<";
				if (str_CompSymbol.equals ("&gt;"))
					str_CompSymbol = ">";
				str_ResultLabel = str_ResultLabel + "," + str_VarLabel + str_CompSymbol + str_Value;
			}
		}
		
		/* 3. Get Unconditional Result and concatenate */
		if ((!bean__UCR.isLoop ()) && bean__UCR.getResultStep().equals (_result.getResultStep ()))
			str_ResultLabel = str_ResultLabel + ", Default";
		
		return str_ResultLabel;
	}
	
	/**
	 * Returns an empty label when any non-loop conditional result shares the target step, because
	 * that result's label already ends in ", Default". Otherwise it returns "Default".
	 */
	public String getLabelForLineRenderer (UnconditionResultBean _result)
	{
		String str_ResultLabel = "";
		for (int i=0; i<list__Results.size(); i++)
		{
			ConditionResultBean bean_CR = (ConditionResultBean)list__Results.get(i);
			if ((!bean_CR.isLoop ()) && bean_CR.getResultStep ().equals (_result.getResultStep ()))
				return str_ResultLabel;
		}
		
		return "Default";
	}
	
	/**
	 * Uses the same test as the label above: the unconditional line is hidden whenever a non-loop
	 * conditional result leads to the same step.
	 */
	public boolean isLineRendererForUCRVisible (UnconditionResultBean _result)
	{
		for (int i=0; i<list__Results.size(); i++)
		{
			ConditionResultBean bean_CR = (ConditionResultBean)list__Results.get(i);
			if ((!bean_CR.isLoop ()) && bean_CR.getResultStep ().equals (_result.getResultStep ()))
				return false;
		}
		return true;
	}
	
	/**
	 * Hidden when another non-loop conditional result with the same target step already has its
	 * line painted. The answer therefore depends on the other results' isLinePainted flags at the
	 * moment of the call.
	 */
	public boolean isLineRendererForCRVisible (ConditionResultBean _result)
	{
		for (int i=0; i<list__Results.size(); i++)
		{
			ConditionResultBean bean_CR = (ConditionResultBean)list__Results.get(i);
			if ((bean_CR != _result) && (!bean_CR.isLoop ()) && bean_CR.getResultStep ().equals (_result.getResultStep ())
					&& bean_CR.isLinePainted ())
				return false;
		}
		return true;
	}
	
	/* Get new connector X and Y*/
	public Object[] getNewActionXY ()
	{
	    	// Tries positions on a circle around the icon centre in 10-degree steps, over four
	    	// quarter sweeps: bottom towards right, right towards top, top towards left, then left
	    	// towards bottom. It returns the first connector rectangle that overlaps no loop
	    	// result's connector, as {Integer x, Integer y}. For example, an icon 40 high and
	    	// connectors 20 high give a radius of 20 + 100 + 10 = 130.
	    	Object[] objarr_Return = new Object[2];
	    	int I_AlphaDistance = 10;
	    	/* Radius: half the action height + 100 + half the connector height */
	    	int I_Radius = rend__Action.getHeight ()/2 + 100 + AbstractResultBean.CONNECTOR_HEIGHT/2;
	    	int I_Angle = 0;
	    	
	    	// These starting values are overwritten in the loops. The same formula is reused as
	    	// the fallback at the end.
	    	int I_StartX = rend__Action.getX () + (rend__Action.getWidth ()- AbstractResultBean.CONNECTOR_WIDTH)/2;
	    	int I_StartY = rend__Action.getY () + rend__Action.getHeight () + 100;
	    	
	    	/* Case 1: lower right quarter, starting straight below */
	    	for (;I_Angle<90; I_Angle += I_AlphaDistance)
	    	{
	    		// Angle 0 puts the connector centre straight below the icon centre. sin moves it
	    		// right and cos moves it down, so angles 0 to 80 sweep towards the right side.
	    		double d_AngleRad = Math.toRadians (I_Angle);
	    		
	    		double d_CentrX = I_Radius * Math.sin (d_AngleRad);
	    		double d_CentrY = I_Radius * Math.cos (d_AngleRad);
	    		
	    		I_StartY = rend__Action.getY () + rend__Action.getHeight ()/2 + ((int)d_CentrY) - AbstractResultBean.CONNECTOR_HEIGHT/2;
	    		I_StartX = rend__Action.getX () + rend__Action.getWidth ()/2 + ((int)d_CentrX) - AbstractResultBean.CONNECTOR_WIDTH/2;
	    		
	    		Rectangle2D.Double rect = new  Rectangle2D.Double (I_StartX,I_StartY,AbstractResultBean.CONNECTOR_WIDTH, AbstractResultBean.CONNECTOR_HEIGHT);
	    		
	    		if (!isResultConnRendererContainRectangle (rect))
		    	{
	    			objarr_Return[0] = new Integer (I_StartX);
		    		objarr_Return[1] = new Integer (I_StartY);
		    		return objarr_Return;
		    	}
	    	}
	    	
	    	/* Case 2: upper right quarter, starting straight right */
	    	for (I_Angle = 0; I_Angle<90; I_Angle += I_AlphaDistance)
	    	{
	    		double d_AngleRad = Math.toRadians (I_Angle);
	    		
	    		double d_CentrX = I_Radius * Math.cos (d_AngleRad);
	    		double d_CentrY = I_Radius * Math.sin (d_AngleRad);
	    		
	    		// Subtracting the y offset moves the connector upward from the right side. The
	    		// first position above the top edge ends this whole sweep.
	    		I_StartY = rend__Action.getY () + rend__Action.getHeight ()/2 - ((int)d_CentrY) - AbstractResultBean.CONNECTOR_HEIGHT/2;
	    		I_StartX = rend__Action.getX () + rend__Action.getWidth ()/2 + ((int)d_CentrX) - AbstractResultBean.CONNECTOR_WIDTH/2;
	    		
	    		/* Exit case... from top*/
	    		if (I_StartY < 0)
	    			break;
	    		
	    		Rectangle2D.Double rect = new  Rectangle2D.Double (I_StartX,I_StartY,AbstractResultBean.CONNECTOR_WIDTH, AbstractResultBean.CONNECTOR_HEIGHT);
	    		
	    		if (!isResultConnRendererContainRectangle (rect))
		    	{
	    			objarr_Return[0] = new Integer (I_StartX);
		    		objarr_Return[1] = new Integer (I_StartY);
		    		return objarr_Return;
		    	}
	    	}
	    	
	    	/* Case 3: upper left quarter, starting straight above */
	    	for (I_Angle = 0; I_Angle<90; I_Angle += I_AlphaDistance)
	    	{
	    		double d_AngleRad = Math.toRadians (I_Angle);
	    		
	    		double d_CentrX = I_Radius * Math.sin (d_AngleRad);
	    		double d_CentrY = I_Radius * Math.cos (d_AngleRad);
	    		
	    		// Sweeps from straight above towards the left. Unlike case 2, a position off the
	    		// top or left edge is skipped and the sweep continues.
	    		I_StartY = rend__Action.getY () + rend__Action.getHeight ()/2 - ((int)d_CentrY) - AbstractResultBean.CONNECTOR_HEIGHT/2;
	    		I_StartX = rend__Action.getX () + rend__Action.getWidth ()/2 - ((int)d_CentrX) - AbstractResultBean.CONNECTOR_WIDTH/2;
	    		
	    		/* Skip positions beyond the top or left side */
	    		if ((I_StartY < 0) || (I_StartX < 0))
	    			continue;
	    		
	    		Rectangle2D.Double rect = new  Rectangle2D.Double (I_StartX,I_StartY,AbstractResultBean.CONNECTOR_WIDTH, AbstractResultBean.CONNECTOR_HEIGHT);
	    		
	    		if (!isResultConnRendererContainRectangle (rect))
		    	{
	    			objarr_Return[0] = new Integer (I_StartX);
		    		objarr_Return[1] = new Integer (I_StartY);
		    		return objarr_Return;
		    	}
	    	}
	    	
	    	/* Case 4: lower left quarter, starting straight left */
	    	for (I_Angle = 0; I_Angle<90; I_Angle += I_AlphaDistance)
	    	{
	    		double d_AngleRad = Math.toRadians (I_Angle);
	    		
	    		double d_CentrX = I_Radius * Math.cos (d_AngleRad);
	    		double d_CentrY = I_Radius * Math.sin (d_AngleRad);
	    		
	    		// Sweeps from the left side downward. Only positions off the left edge are
	    		// skipped, because positions further down can still be free.
	    		I_StartY = rend__Action.getY () + rend__Action.getHeight ()/2 + ((int)d_CentrY) - AbstractResultBean.CONNECTOR_HEIGHT/2;
	    		I_StartX = rend__Action.getX () + rend__Action.getWidth ()/2 - ((int)d_CentrX) - AbstractResultBean.CONNECTOR_WIDTH/2;
	    		
	    		/* Skip positions beyond the left side */
	    		if (I_StartX < 0)
	    			continue;
	    		
	    		Rectangle2D.Double rect = new  Rectangle2D.Double (I_StartX,I_StartY,AbstractResultBean.CONNECTOR_WIDTH, AbstractResultBean.CONNECTOR_HEIGHT);
	    		
	    		if (!isResultConnRendererContainRectangle (rect))
		    	{
	    			objarr_Return[0] = new Integer (I_StartX);
		    		objarr_Return[1] = new Integer (I_StartY);
		    		return objarr_Return;
		    	}
	    	}
	    	
	    	/* no one available location found, set default location */
	    	I_StartX = rend__Action.getX () + (rend__Action.getWidth ()- AbstractResultBean.CONNECTOR_WIDTH)/2;
	    	I_StartY = rend__Action.getY () + rend__Action.getHeight () + 100;
	    	objarr_Return[0] = new Integer (I_StartX);
    		objarr_Return[1] = new Integer (I_StartY);
    		return objarr_Return;
	    }
	    
	    /**
	     * Only loop results count as obstacles. The unconditional result is checked first, and
	     * instanceof is false for null, so a missing bean__UCR is skipped.
	     */
	    private boolean isResultConnRendererContainRectangle (Rectangle2D _rect)
	    {
	    	List list_AllResults = new ArrayList ();
	    	list_AllResults.add (bean__UCR);
	    	list_AllResults.addAll (list__Results);
	    	
	    	for (int i=0; i<list_AllResults.size(); i++)
	    	{
	    		GenericGraphicBean  bean = (GenericGraphicBean)list_AllResults.get(i);
	    		if ((bean instanceof AbstractResultBean))
	    		{
	    			AbstractResultBean bean_Result = (AbstractResultBean)bean;
	    			if ((bean_Result.isLoop ()) && bean_Result.isConnectRendererContainRectangle (_rect))
	    				return true;
	    		}
	    	}
	    	return false;
	    }
}
