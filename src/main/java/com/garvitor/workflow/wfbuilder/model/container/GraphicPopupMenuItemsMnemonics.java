/*
 * Declares eighteen int constants, 0 through 17, each distinct and consecutive, named for commands
 * of a popup menu on graphic elements. As interface fields they are implicitly public, static and
 * final, so any class can read them or implement the interface to use them unqualified.
 */
package com.garvitor.workflow.wfbuilder.model.container;

/**
 * Mnemonics for graphic popup menu items.
 * 
 */
public interface GraphicPopupMenuItemsMnemonics
{

    //---------------------------------------------------------------------------------------
    int GRAPHIC_MENU_ITEM_DELETE = 0;
    /**
     * The values run without gaps from zero. Two names sharing one value could not be told apart
     * by comparing the int.
     */
    int GRAPHIC_MENU_ITEM_CONVERT_ACTION_TO_SINGLE = 1;
    int GRAPHIC_MENU_ITEM_ADD_STEP = 2;
    int GRAPHIC_MENU_ITEM_ADD_ACTION = 3;
    int GRAPHIC_MENU_ITEM_ADD_INITIAL_ACTION = 4;
    int GRAPHIC_MENU_ITEM_ADD_USER_SELECTION=5;
    int GRAPHIC_MENU_ITEM_ADD_CONDITION_ACTION=6;
    int GRAPHIC_MENU_ITEM_ADD_ACTION_WITH_CONDITION_RESULT=7;
    int GRAPHIC_MENU_ITEM_ADD_CONDITION_RESULT=8;
    int GRAPHIC_MENU_ITEM_DO_SPLIT=9;
    int GRAPHIC_MENU_ITEM_UNDO_SPLIT=10;
    int GRAPHIC_MENU_ITEM_DISCONNECT=11;
    int GRAPHIC_MENU_ITEM_DISCONNECT_ALL=12;
    int GRAPHIC_MENU_ITEM_DISCONNECT_RESULT=13;
    int GRAPHIC_MENU_ITEM_ADD_SPLIT_POINT=14;
    int GRAPHIC_MENU_ITEM_ADD_FINISHED_ACTION=15;
    int GRAPHIC_MENU_ITEM_ADD_FINISH_POINT=16;
    int GRAPHIC_MENU_ITEM_DISCONNECT_IA_FROM_STEP=17;
    
    //---------------------------------------------------------------------------------------
    
}//end of interface GraphicPopupMenuItemsMnemonics
