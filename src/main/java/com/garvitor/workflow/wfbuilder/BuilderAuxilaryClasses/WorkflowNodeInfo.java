/*
 * Describes one node of the workflow tree. It records which kinds of node it is through mode
 * flags, the id containers it owns or inherits from its parents, and the description that toString
 * returns. A caller first turns on a mode through a set...Mode method. Then it attaches id
 * containers through the mode-checked container setters, and only after that can it update their
 * text through the String overloads. Ids are held as shared MyStringContainer objects, so changing
 * one container's text is seen by every node holding that same container.
 */
package com.garvitor.workflow.wfbuilder.BuilderAuxilaryClasses;

public class WorkflowNodeInfo 
{
    /**
     * Each flag starts false, and only the set...Mode methods change one, always to true; nothing
     * turns a flag off, so a node can carry several flags at once.
     */
    private boolean is__Step                            =   false;
    private boolean is__Action                          =   false;
    private boolean is__Result                          =   false;
    private boolean is__ConditionResult                 =   false;
    private boolean is__PreFunction                     =   false;
    private boolean is__PostFunction                    =   false;
    private boolean is__Permission                      =   false;
    private boolean is__Workflow                        =   false;
    private boolean is__Steps					=   false;
    private boolean is__InitilaActions			=   false;
    private boolean is__Actions					=   false;
    private boolean is__Permissions				=   false;
    private boolean is__Results					=   false;
    private boolean is__ConditionalResults		=   false;
    
    private MyStringContainer cnt__StepId                   =   null;    // for "STEP" node, "PRE_FUNCTION" node and "POST_FUNCTION" node this node has its own Step Id
    private MyStringContainer cnt__ActionId                 =   null;    // for "ACTION" node this node has its own Action Id
    private MyStringContainer cnt__CondResultIndex          =   null;    // for "CONDITIONAL RESULT" node this node has its own unique ID = index of an entry in condition result array
    private MyStringContainer cnt__PermissionIndex          =   null;    // for "PERMISSION" node this node has its own unique ID = index of an entry in permission array

    /**
     * The three parent containers are supplied only through the constructor; when one is null, its
     * String getter throws NullPointerException.
     */
    private MyStringContainer cnt__ParentStepId             =   null;    // for "PRE_FUNCTION" and "POST_FUNCTION" nodes there is a Parent STEP
    private MyStringContainer cnt__ParentActionId           =   null;    // for "PRE_FUNCTION" and "POST_FUNCTION" nodes there is a Parent ACTION
    private MyStringContainer cnt__ParentConditionResultIndex = null;    // for "PRE_FUNCTION" and "POST_FUNCTION" nodes there is a Parent CONDITIONAL RESULT

    private String  str__NodeDescriptin                 =  null;    //"toString()" returned string

    /**
     * Keeps the caller's container objects themselves rather than their text, so a later
     * setTextField on a parent's container changes what getParentStepId and the other parent
     * getters return here.
     */
    public  WorkflowNodeInfo(String _nodeDescription, MyStringContainer _parentStepId, MyStringContainer _parentActionId, MyStringContainer _parentConditionResultIndex)
    {
        cnt__ParentStepId               =   _parentStepId;
        cnt__ParentActionId             =   _parentActionId;
        cnt__ParentConditionResultIndex =   _parentConditionResultIndex;
        str__NodeDescriptin             =   _nodeDescription;
    }

    public  void    setStepMode()
    {
        is__Step    =   true;
    }

    public  void    setActionMode()
    {
        is__Action  =   true;
    }

    public  void    setUnconditionalResultMode()
    {
        is__Result  =   true;
    }

    /**
     * A conditional result sets both flags, and the two result queries test is__ConditionResult in
     * opposite ways, so they never both return true.
     */
    public  void    setConditionalResultMode()
    {
        is__Result  =   true;
        is__ConditionResult =   true;
    }

    public  void    setPreFunctionMode()
    {
        is__PreFunction =   true;
    }

    public  void    setPostFunctionMode()
    {
        is__PostFunction    =   true;
    }
    
    public  void    setPermissionMode()
    {
        is__Permission      =   true;
    }
    
    public  void	setWorkflowMode()
    {
        is__Workflow		=	true;
    }

    public  void	setStepsMode()
    {
        is__Steps		=	true;
    }

    public  void	setInitialActionsMode()
    {
        is__InitilaActions	         	=	true;
    }

    public  void	setActionsMode()
    {
        is__Actions			=	true;
    }

    public  void	setResultsMode()
    {
        is__Results			=	true;
    }

    public  void	setPermissionsMode()
    {
        is__Permissions		=	true;
    }

    public  void	setConditionalResultsMode()
    {
        is__ConditionalResults	=	true;
    }    
    
    /**
     * Changes only what toString returns; the flags and the id containers stay as they were.
     */
    public  void    setNewDescription(String _newDescription)
    {
        str__NodeDescriptin =   _newDescription;
    }

    public  boolean     isStep()                    {    return  is__Step;   }

    public  boolean     isAction()                  {    return  false; };

    /**
     * If setUnconditionalResultMode is later followed by setConditionalResultMode,
     * is__ConditionResult becomes true, so this turns false while isConditionalResult turns true.
     */
    public  boolean     isUnconditionalResult()     {    return  is__Result && !is__ConditionResult; };

    public  boolean     isConditionalResult()       {    return  is__Result && is__ConditionResult;  };

    public  boolean     isPreFunction()             {    return  is__PreFunction;    };

    public  boolean     isPostFunction()            {    return  is__PostFunction;   };

    public  boolean     isPermission()		        {    return  is__Permission;		};

    public  boolean     isWorkflow()		{    return  is__Workflow;		};
    public  boolean     isInitialAction()     {    return  false;    };

    public  boolean     isInitialActions()    {    return  is__InitilaActions;   };

    public  boolean     isSteps()		{    return  is__Steps;		};

    public  boolean     isPermissions()		{    return  is__Permissions;		};

    public  boolean     isActions()		{    return  is__Actions;		};

    public  boolean     isResults()		{    return  is__Results;		};

    public  boolean     isConditionalResults()  {    return  is__ConditionalResults;		};
        


    /**
     * Replaces the container only after setStepMode has run; otherwise cnt__StepId is left
     * unchanged and false tells the caller nothing was stored.
     */
    public boolean setStepId(MyStringContainer _stepId)
    {
        if (is__Step)   // ok, can set "STEP ID" for a "STEP" node only 
        {
            cnt__StepId =   _stepId;
            return true;
        }
        return  false;
    }

    /**
     * Checks no mode and writes into the container already held, so every holder of the same
     * container sees the new id; with no container set it throws NullPointerException.
     */
    public boolean setStepId(String _stepId)
    {
            cnt__StepId.setTextField(_stepId);
            return true;
    }
    
    /**
     * Returns true and stores the container only when setActionMode has run before; otherwise the
     * previous container stays.
     */
    public  boolean setActionId(MyStringContainer _actionId)
    {
        if (is__Action)// ok, can set ActionId ONLY for an ACTION node !!
        {
            cnt__ActionId   =   _actionId;
            return  true;
        }
        else
            return  false;
    }

    /**
     * Like the String overload of setStepId, it writes into the existing shared container without
     * checking the mode and throws NullPointerException if none was set.
     */
    public  boolean setActionId(String _actionId)
    {
            cnt__ActionId.setTextField(_actionId);
            return  true;
    }

    /**
     * is__ConditionResult is set only by setConditionalResultMode, so only those nodes accept an
     * index container.
     */
    public boolean setConditionalResultIndex(MyStringContainer _condResultIndex)
    {
        if (is__ConditionResult) // ok, can set CondResultIndex ONLY for an CONDITIONAL RESULT node !!
        {
            cnt__CondResultIndex   =   _condResultIndex;
            return  true;
        }
        else
            return  false;
    }

    /**
     * Mode-checked like the container overload, but it updates the held container's text instead
     * of replacing it, so a container must have been set earlier.
     */
    public boolean setConditionalResultIndex(String _condResultIndex)
    {
        if (is__ConditionResult) // ok, can set CondResultIndex ONLY for an CONDITIONAL RESULT node !!
        {
            cnt__CondResultIndex.setTextField(_condResultIndex);
            return  true;
        }
        else
            return  false;
    }

    /**
     * Accepts the container only after setPermissionMode; otherwise it returns false and keeps the
     * old one.
     */
    public boolean setPermissionIndex(MyStringContainer _permissionIndex)
    {
        if (is__Permission) // ok, can set PermissionIndex ONLY for an PERMISSION node !!
        {
            cnt__PermissionIndex   =   _permissionIndex;
            return  true;
        }
        else
            return  false;
    }    

        
    /**
     * Each String getter reads through its container and throws NullPointerException if that
     * container was never set; the Obj getters return the shared container itself.
     */
    public  String      getStepId()                     {   return  cnt__StepId.getTextField();   }
    public  MyStringContainer      getStepIdObj()                     {   return  cnt__StepId;   }
    public  String      getActionId()                   {   return cnt__ActionId.getTextField();    }
    public  String      getConditionalResultIndex()     {   return cnt__CondResultIndex.getTextField();    } 
    public  String      getParentConditionalResultIndex(){   return  cnt__ParentConditionResultIndex.getTextField();    };
    public  String      getParentActionId()             {   return  cnt__ParentActionId.getTextField();    }
    public  MyStringContainer      getParentActionIdObj()             {   return  cnt__ParentActionId;    }
    public  String      getParentStepId()               {   return  cnt__ParentStepId.getTextField();    }
    public  MyStringContainer      getParentStepIdObj()               {   return  cnt__ParentStepId;    }
    public  String      getPermissionIndex()            {   return  cnt__PermissionIndex.getTextField();    }

    /**
     * Returns the description given to the constructor or to setNewDescription, which may be null.
     */
    public String   toString()                          {    return str__NodeDescriptin; };
}
