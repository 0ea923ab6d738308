/*
 * Fixed integer keys 0 to 7 for property menu entries, matching the Integer keys that
 * MainPanelPopupMenu.filterMenuItems looks up in its property map.
 */
package com.garvitor.workflow.wfbuilder.model.container;

public interface PropertiesPopupMenuItemsMnemonics {

	int PROPERTIES_MENU_ITEM_OWNER				= 0;
	int PROPERTIES_MENU_ITEM_USER_INPUT			= 1;
	int PROPERTIES_MENU_ITEM_CONDITIONS			= 2;
	int PROPERTIES_MENU_ITEM_MILESTONE			= 3;
	int PROPERTIES_MENU_ITEM_NOTIFICATIONS		= 4;
	int PROPERTIES_MENU_ITEM_FUNCTIONS			= 5;
	int PROPERTIES_MENU_ITEM_PROCESS_STATUS		= 6;
	int PROPERTIES_MENU_ITEM_STEP_JOIN			= 7;


}
