/*
 * A StepBean variant that keeps all of the step's rendering, persistence and action handling. It
 * changes the component type to 7 and repaints the title background light grey after initRenders
 * and after the graphic state is loaded.
 */
package com.garvitor.workflow.wfbuilder.model.entity.step;

import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;

import java.awt.Color;

import org.jdom.Element;

public class UserSelectorBean
    extends StepBean {
    /**
     * Hides StepBean's field of the same name. StepBean's methods still apply their own colour, so
     * each override here sets this one again after calling super.
     */
    private static Color COLOR_TITLE_BACKGROUND = new Color(245, 245, 245);
    public static int DEFAULT_WIDTH = 100;
    public static final int DEFAULT_USER_SELECTOR_WIDTH = 100;
    public static final int DEFAULT_USER_SELECTOR_HEIGHT = 100;
    public static final Color DEFAULT_USER_SELECTOR_COLOR = new Color(87, 177, 25);

    public UserSelectorBean() {
        super();
        I__ComponentType = 7;
    }

    public boolean initRenders(int _containerWidth, int _containerHeight, String _initialLabel, int _startX, int _startY) {
        // The colour is replaced only when the base setup reports success; otherwise false is
        // passed on.
        boolean is_Ok = super.initRenders(_containerWidth, _containerHeight, _initialLabel, _startX, _startY);
        if ( is_Ok ){
            renderer__Step.setColorTitleBackground(COLOR_TITLE_BACKGROUND);
            return true;
        }
        return false;
    }

    public AbstractBeanRenderer getUSRenderer(){
        return renderer__Step;
    }

    protected boolean _loadGraphicState(Element _config) {
        boolean is_Ok = super._loadGraphicState(_config);
        if ( is_Ok ){
            renderer__Step.setColorTitleBackground(COLOR_TITLE_BACKGROUND);
        }
        return is_Ok;
    }

}
