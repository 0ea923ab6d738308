/*
 * A plain ActionBean variant, with component type 10, whose line to the parent step is drawn
 * dashed, 1 pixel wide normally and 3 pixels when selected.
 */
package com.garvitor.workflow.wfbuilder.model.entity.action;

import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;

import java.awt.BasicStroke;

public class VariableConditionAction extends ActionBean {
	/**
	 * For loadState, which sets parent and renderers from the saved element.
	 */
	public VariableConditionAction () {
		I__ComponentType = 10;
		// Applies the dash right away, so rend__Line must already exist once the superclass
		// constructor has run.
		__setDashedStroke();
	}

	public VariableConditionAction (AbstractBeanRenderer renderer__Parent, StepBean step__Parent) {
		super(renderer__Parent, step__Parent);

		I__ComponentType = 10;
	}

	public boolean initRenders (int _containerWidth, int _containerHeight,
			String _initialLabel, int _startX, int _startY) {

		boolean is_Ok = super.initRenders (_containerWidth, _containerHeight, _initialLabel, _startX, _startY);
		// The dash is applied only after a successful superclass initialization, so a failed init
		// keeps the strokes the superclass set.
		if (is_Ok)
			__setDashedStroke();

		return is_Ok;
	}

	private void __setDashedStroke () {
		float[] fl_arr = {5, 5};

		rend__Line.setStrokeLine (new BasicStroke (1,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,10,fl_arr,0));
		rend__Line.setStrokeLineSelected(new BasicStroke(3,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER,10,fl_arr,0));
	}
}
