/*
 * Defines the common base of workflow actions drawn as graphic beans, holding the line renderer,
 * the parent step the action leaves from, and that step's renderer, which subclasses fill in.
 * Subclasses report their loop state, resulted step, serial number and connector hit test.
 */
package com.garvitor.workflow.wfbuilder.model.entity.action;

import com.garvitor.workflow.wfbuilder.model.container.EntityEnumeration;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.LineRenderer;

import java.awt.geom.Rectangle2D;

public abstract class AbstractActionBean extends GenericGraphicBean
{
	protected LineRenderer 	rend__Line 				= new LineRenderer();
	protected StepBean 		step__Parent;
	protected AbstractBeanRenderer 		renderer__Step;

	/**
	 * These are public and not final, so any code can change the connector icon size that
	 * ActionBean reads when it sizes its icon.
	 */
	public static int		 ACTION_WIDTH			 = 16;
	public static int 		ACTION_HEIGHT			 = 16;	



	public abstract boolean isThisStepResulted(GenericGraphicBean _b);
	
	public abstract boolean isLoopAction();
	
	/*
	 * return HASH CODE of parent STEP
	 */
	public abstract int getParentStepId();
	
	public StepBean getParentStep()
	{
		return step__Parent;
	}
	
	public abstract StepBean getResultedStep();
	public abstract int getSerialNumber();
	public abstract void setSerialNumber(int _value);
	public abstract boolean isParentStep_US();
	
	public abstract boolean isConnectRendererContainRectangle(Rectangle2D _r);
	
	public abstract EntityEnumeration getListOfResultedStepsForTemplateChehckIntegrity();
	
}
