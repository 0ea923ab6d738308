/*
 * String constants that name the elements, attributes and fixed values of the saved workflow XML,
 * so that save and load code spell them the same way. GenericGraphicBean.saveState writes the
 * bean, id, type, label, cp_visible, dcp_visible, graphic_model, data_model and bean_model names
 * with literals that match these constants. Its loadState reads those names back. Classes that
 * implement the interface can use the constants without qualifying them.
 */
package com.garvitor.workflow.wfbuilder.model.entity;

public interface IComponentsSaveLoadDescr {
	
		public static final String CSLD__ELEMENT_CONDITIONS = "conditions";
	
		public static final String CSLD__ELEMENT_CONDITION = "conditions";
		public static final String CSLD__ELEMENT_CONDITION_MODE = "type";
		public static final String CSLD__ELEMENT_CONDITION_ARG = "args";
		
		public static final String CSLD__ATTRIBUTE_CONDITIONS_TYPE = "type";
		public static final String CSLD__ATTRIBUTE_ARGS_ALLOWED_ID  = "allowed_id";
		public static final String CSLD__ATTRIBUTE_ARGS_ALLOWED_NAME  = "allowed_name";
		
		
		public static final String CONDITION_MODE_GROUP  = "group";
		public static final String CONDITION_MODE_ROLE  = "role";
		public static final String CONDITION_MODE_USER  = "user";
		
		
		/**
		 * Values for the conditions type attribute, one for "or" and one for "and".
		 */
		public static final String SL_CONDITIONS_TYPE_OR = "or";
		public static final String SL_CONDITIONS_TYPE_AND = "and";
		
		
		
		
	
		public static final String CSLD__ELEMENT_ROOT = "root";
		public static final String CSLD__ELEMENT_TEMPLATE_DATA = "template_data";
		public static final String CSLD__ELEMENT_BEANS = "beans";
		public static final String CSLD__ELEMENT_BEAN = "bean";
		public static final String CSLD__ELEMENT_GRAPHIC_MODEL = "graphic_model";
		public static final String CSLD__ELEMENT_DATA_MODEL = "data_model";
		public static final String CSLD__ELEMENT_BEAN_MODEL = "bean_model";
		
		public static final String CSLD__ATTRIBUTE_BEAN_ID = "id";
		public static final String CSLD__ATTRIBUTE_BEAN_TYPE = "type";
		public static final String CSLD__ATTRIBUTE_BEAN_LABEL = "label";
		
		
		public static final String CSLD__ATTRIBUTE_CP_VISIBLE = "cp_visible";
		public static final String CSLD__ATTRIBUTE_DCP_VISIBLE = "dcp_visible";
		
		
		
		
		// АТРИБУТЫ
		public static final String CSLD__ATTRIBUTE_X = "x";
		public static final String CSLD__ATTRIBUTE_Y = "y";
		
	}
