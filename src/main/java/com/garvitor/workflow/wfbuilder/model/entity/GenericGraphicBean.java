/*
 * Base class for a workflow diagram element that draws itself through a list of renderers and
 * saves and restores its state as a JDOM "bean" element. Painting, navigator icons, selection and
 * every hit test walk list__Renderers in list order, so those calls do nothing until a subclass
 * has put renderers in that list. saveState and loadState handle the common attributes themselves.
 * They pass the graphic and bean-specific parts to the abstract _save/_load hooks and the data
 * part to the DataModel. Hit tests first shift the mouse point by the navigator's workspace offset
 * and then ask each renderer whether it holds that point.
 */
package com.garvitor.workflow.wfbuilder.model.entity;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.Controls.NavigatorPane;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.FieldLocalDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.LocalVariables;
import com.garvitor.workflow.wfbuilder.model.events.DeleteComponentListener;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.jdom.Element;

public abstract class GenericGraphicBean implements IComponentsSaveLoadDescr{
	
	 protected Log logger = WorkflowLogFactory.getExtendLog(GenericGraphicBean.class);
	
	 /**
	  * Component type code that saveState writes as the "type" attribute; it stays -1 until a
	  * subclass sets it.
	  */
	 protected  int I__ComponentType = -1;
	 
	 protected boolean is__Dragged = false;
	 protected boolean is__ThisBeanSelectedOnNavigatorPane = false;
	 
	 /**
	  * Both pane flags start true. saveState writes an "on" attribute only for a true flag, and
	  * loadState reads the mere presence of the attribute as true, so a false flag is saved as a
	  * missing attribute.
	  */
	 protected boolean is__PaneConditionVisible = true;
	 protected boolean is__PaneDynamicConditionsVisible = true;
	 
	 protected ArrayList arl__JoinedActions = new ArrayList();
	 protected DataModel model = new DataModel();
	 /**
	  * Renderers of this bean in paint and hit-test order; in getClickedRenderer and
	  * isComponentDragableInThisPoint the first renderer that holds the point is the one returned.
	  */
	 protected List list__Renderers = new ArrayList();
	 protected boolean is__Selected = false;
	 
	 protected String str__Title = null;
	 protected Color color__Title = null;
	 
	 protected Font font__Title = null;


	 /**
	  * Filled by addDeleteBeanListener; being a plain list, it keeps duplicates and keeps
	  * listeners in the order they were added.
	  */
	 protected List list__DeleteEventListeners = new ArrayList();
	 


	/**
	 * Интерфейсные методы
	 */
	 
	 /**
	  * Вывод на экран данного объекта
	  */
	 	public abstract boolean initRenders(int i, int j, String str, int k, int l);
	 	/**
	 	 * Paints the renderers in list order, so a later renderer draws over an earlier one; if no
	 	 * exception is thrown, the result is always true.
	 	 */
	 	public boolean paint(Graphics g) throws PaintComponentException {
	 		for (int i = 0; i<list__Renderers.size(); i++){
	 			AbstractBeanRenderer renderer = (AbstractBeanRenderer)list__Renderers.get(i);
	 			renderer.paint(g);
	 		}
	 		return true;
	 	}
	    
	 /**
	  * Сохранение всех свойств компонента в DOM дерево
	  */
	    public Element saveState() {
	    	// Builds a bean element with id, type and label attributes plus optional pane flags,
	    	// then three children in order: graphic, data and bean model. The id is read from the
	    	// container's temporary save map, so this bean must be registered there before saving.
	    	Element el_Bean = new Element("bean");
	    	el_Bean.setAttribute("id", (String)GraphicBeanContainer.getHshTmpSave().get(this));
	    	el_Bean.setAttribute("type", String.valueOf(getType()));
	    	el_Bean.setAttribute("label", getLabel());
	    	if (isPaneConditionVisible()) {
	    		el_Bean.setAttribute("cp_visible", "on");
	    	}
	    	if (isPaneDynamicConditionsVisible()) {
	    		el_Bean.setAttribute("dcp_visible", "on");
	    	}
	    	Element el_Graphic = _saveGraphicState();
	    	Element el_Data = getModel().saveState();
	    	Element el_BeanModel = _saveBeanState();
	    	el_Bean.addContent(el_Graphic);
	    	el_Bean.addContent(el_Data);
	    	el_Bean.addContent(el_BeanModel);
	    	return el_Bean;
	    }

	 /**
	  * Загрузка всех свойств компонента из DOM дерева
	  */

	    public boolean loadState(Element bean_model) {
	    	// A missing label attribute gives null, and the title is then null.
	    	str__Title = bean_model.getAttributeValue("label");
	    	// Наличие атрибута означает видимость панели
	    	setPaneConditionVisible(bean_model.getAttribute("cp_visible") != null);
	    	setPaneDynamicConditionsVisible(bean_model.getAttribute("dcp_visible") != null);
	    	// Children are found by name, so their order inside the element does not matter.
	    	// getChild gives null for a missing child, and that null goes straight to the hooks or
	    	// to DataModel.loadState.
	    	Element el_Graphic = bean_model.getChild("graphic_model");
	    	Element el_Data = bean_model.getChild("data_model");
	    	Element el_BeanModel = bean_model.getChild("bean_model");
	    	_loadGraphicState(el_Graphic);
	    	_loadBeanState(el_BeanModel);
	    	getModel().loadState(el_Data);
	    	// Returns true whenever nothing throws; the boolean results of the load hooks are not
	    	// checked.
	    	return true;
	    }
	    
	    
		// Переписываем типы переменных по описаниям шаблона
		public void fixOldStyleTemplateVariablesProperty (Map templateVariablesDescriptorsMap) {
			
			// Инициализация переменных
			LocalVariables variablesModel = getModel().getVariablesModel();
			// For each local variable whose name also appears in templateVariablesDescriptorsMap,
			// copies the template descriptor's variable type onto the existing local descriptor in
			// place. For example, local "amount" gets the type of the template's "amount"
			// descriptor. Variables missing from the template keep their type, and no variables
			// are added or removed.
			Map oldStyledVariables = variablesModel.getFields();
			
			// A null field map means there are no variables, and the method does nothing.
			if (oldStyledVariables != null){
				
				// Получаем все имена переменных
				Set keys = oldStyledVariables.keySet();

	            // Перебираем переменные
	            Iterator keysIterator = keys.iterator();
	            while ( keysIterator.hasNext() ){
	            	
	            	// Инициализация переменных
	            	String varName = (String)keysIterator.next();
		            FieldLocalDescriptor oldStyledFieldDescriptor = (FieldLocalDescriptor)oldStyledVariables.get(varName);

					// Поиск подходящего FieldDescriptor в шаблоне
	            	FieldLocalDescriptor newFieldDescriptor = 
	            		(FieldLocalDescriptor)templateVariablesDescriptorsMap.get(varName);
	            	
	            	// Переключение типов
			        if ((newFieldDescriptor != null)&&(oldStyledFieldDescriptor != null)){
			        	
			        	// Иинциализация переменных
			        	String variableType = newFieldDescriptor.getVariableType ();

			        	// Устанавливаем новый тип хранения...
			        	oldStyledFieldDescriptor.setVariableType(variableType);
			        
			        }
	            }
			
			}
			
		}
	    
	    
	    // Сохранение специальных свойств графического объекта..
	    protected abstract Element _saveGraphicState();  
	    /**
	     * The save hooks must return elements named graphic_model and bean_model, because
	     * loadState looks them up by those names.
	     */
	    protected abstract Element _saveBeanState();	    
	    protected abstract boolean _loadGraphicState(Element graphic_model);
	    protected abstract boolean _loadBeanState(Element bean_model);
	    

	/**
	 * вывод на экран значков в NavigatorPane
	 */
	public void addImageToNavigattorPanel(){

		// Adds each renderer's shape to the navigator; updateImageToNavigattorPanel below
		// refreshes shapes that are already there.
		for (int i = 0; i<list__Renderers.size(); i++){
			AbstractBeanRenderer renderer = (AbstractBeanRenderer)list__Renderers.get(i);
			renderer.addShapeToNavigator();
		}

	}
	/**
	 * модификация значков в NavigatorPane
	 */
	public void updateImageToNavigattorPanel(){

		for (int i = 0; i<list__Renderers.size(); i++){
			AbstractBeanRenderer renderer = (AbstractBeanRenderer)list__Renderers.get(i);
			renderer.updateShapeOnNavigator();
		}

	}


	/**
	 * создание условий в JDOM
	 */
	public Element createConditions(){
		// Builds a new configuration element from the model's conditions on each call.
		return getModel().getConditions().createConfigDOM();
	}

 /**
  * Функция задает заголовок
  */
	
	public void setLabel(String _newTitle) {
	    
	    // Only stores the title; no renderer is told about the change here.
	    str__Title = _newTitle;
	    
	}

	/**
	 * функция устанавливает выделенность бина на графическом workspace
	 */
	public void setSelected(boolean _value) {

	    // Stores the flag and pushes the same value to every renderer, so the bean and its shapes
	    // report the same selection.
	    is__Selected = _value;

		for (int i = 0; i<list__Renderers.size(); i++){
			AbstractBeanRenderer renderer = (AbstractBeanRenderer)list__Renderers.get(i);
			renderer.setSelected(_value);
		}
	}

	/**
	 * выделение бина по событию мыши
	 */
	public void setSelected(boolean _value, MouseEvent e) {
	  /**
	   *  переопределяется в классе дочернем по-умолчанию она ничего не делает
	   */	    
	}
	
	
	/**
	 * Геттеры/Сеттеры
	 *
	 */
	
	public int getType() { return I__ComponentType; }
	
	public String getLabel() { return str__Title; }

	public boolean isSelected() { return is__Selected; }

	// Признак то, что бин на верхнем panel'e navigator'a...
	public boolean isThisBeanSelectedOnNavigatorPane() {
		return is__ThisBeanSelectedOnNavigatorPane;
	}
	
	public void setThisBeanSelectedOnNavigatorPane(boolean is__ThisBeanSelectedOnNavigatorPane) {
		this.is__ThisBeanSelectedOnNavigatorPane = is__ThisBeanSelectedOnNavigatorPane;
	}

	
	// Проверка того, что данный компонент бина кликнут... 
	public boolean isComponentClickable(MouseEvent e) {

		// Инициализация переменных
		NavigatorPane navigator = GraphicBeanContainer.getNavigator();
		// Mouse coordinates are relative to the view; adding the navigator's workspace shift turns
		// them into workspace coordinates. For example, a click at (10, 20) with shift (100, 50)
		// is tested at (110, 70), and the int cast drops any fraction.
		Point p = new Point (
				(int)(e.getPoint ().getX() + navigator.getWorspaceShiftX ()) , 
				(int)(e.getPoint ().getY() + navigator.getWorspaceShiftY ())  );

		// Начинаем перебор рендереров...
        for (int i = 0; i<list__Renderers.size(); i++){
            AbstractBeanRenderer renderer = (AbstractBeanRenderer)list__Renderers.get(i);
            if (renderer.contains(p)) return true;
        }

        return false;
	
		}
	
	// Поиск кликнутого рендерера бина... 
	public AbstractBeanRenderer getClickedRenderer(MouseEvent e) {

		// Инициализация переменных
		NavigatorPane navigator = GraphicBeanContainer.getNavigator();
		// Uses the same coordinate shift as isComponentClickable and returns the first renderer in
		// list order that holds the point, or null if none does.
		Point p = new Point (
				(int)(e.getPoint ().getX() + navigator.getWorspaceShiftX ()) , 
				(int)(e.getPoint ().getY() + navigator.getWorspaceShiftY ())  );

        for (int i = 0; i<list__Renderers.size(); i++){
            AbstractBeanRenderer renderer = (AbstractBeanRenderer)list__Renderers.get(i);
            if (renderer.contains(p)) return renderer;
        }

        return null;
	
	}
	
	
	// Поиск рендерера бина, который можно перетаскивать в данной точке... 
	public AbstractBeanRenderer isComponentDragableInThisPoint(MouseEvent e) {

		// Инициализация переменных
		NavigatorPane navigator = GraphicBeanContainer.getNavigator();
		Point p = new Point ( 
				(int)(e.getPoint ().getX() + navigator.getWorspaceShiftX ()) , 
				(int)(e.getPoint ().getY() + navigator.getWorspaceShiftY ())  );

        for (int i = 0; i<list__Renderers.size(); i++){
            AbstractBeanRenderer renderer = (AbstractBeanRenderer)list__Renderers.get(i);
            // A renderer counts only if both its own contains test and its bounds rectangle hold
            // the point.
            if (renderer.contains(p) && renderer.getBounds().contains(p) ) return renderer;
        }

        return null;
	
	}
	
	
	// Методы относительно коннекта с другим бином, переопределяется...
	public abstract void doConnectWithOtherBean(GenericGraphicBean another_bean, 
			AbstractBeanRenderer renderer_this, AbstractBeanRenderer renderer_another);
	public abstract AbstractBeanRenderer getIntersectedRenderer(AbstractBeanRenderer current_bean);
	
	
	public DataModel getModel() {
	    return model;
	}
	
	/**
	 * Replaces the whole model; saving, loading, conditions and the variable fix all reach it
	 * through getModel, so they use the new model from then on.
	 */
	public void setModel(DataModel model) {
	    this.model = model;
	}

	
	/**
	 * Регистрация слушателя события об удалении бина
	 */
	
	public void addDeleteBeanListener ( DeleteComponentListener listener){
		list__DeleteEventListeners.add(listener);
	}
	
	/**
	 * Генерация события об удалении бина
	 */
	
	public abstract void eventBeanRemoved (GenericGraphicBean bean);
	
    /**
     * Получение списка удаленных вложенных бинов
     */
    public abstract List getListOfDeletedNestedBeans();
	
	
    /**
     * проверка на наличие в данном бине заданного рендера
     */
    public boolean isThisBeanContainRenderer(AbstractBeanRenderer _rend) {
		// Matches with equals, so the result depends on how renderers define equality.
		for (int i = 0; i<list__Renderers.size(); i++){
			AbstractBeanRenderer rend = (AbstractBeanRenderer)list__Renderers.get(i);
			if (rend.equals(_rend)) return true;
		}
		return false;
    }
    
    /**
     * Передача списка рендереров
     */
    
	public List getRenderers() {
		// Returns the field itself rather than a copy, so a caller's changes affect painting and
		// hit tests.
		return list__Renderers;
	}
	
	// Геттеры, сеттеры...
	public boolean isPaneConditionVisible() {
		return is__PaneConditionVisible;
	}
	
	public boolean isPaneDynamicConditionsVisible() {
		return is__PaneDynamicConditionsVisible;
	}
	
	public void setPaneConditionVisible(boolean is__PaneConditionVisible) {
		this.is__PaneConditionVisible = is__PaneConditionVisible;
	}
	
	public void setPaneDynamicConditionsVisible(boolean is__PaneDynamicConditionsVisible) {
		this.is__PaneDynamicConditionsVisible = is__PaneDynamicConditionsVisible;
	}
	
	
	
	/**
	 * Public default title colour, a mid grey with 132 on each RGB channel.
	 */
	public static final Color DEFAULT___MAIN_RENDERER_TITLECOLOR = new Color(132, 132, 132);

	protected static final int DEFAULT_MAIN_RENDERER_KEYLINE_SELECTED_SIZE = 2;
	
}
