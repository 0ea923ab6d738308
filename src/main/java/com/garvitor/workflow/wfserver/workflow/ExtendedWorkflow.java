/*
 * Runs workflow processes on the OSWorkflow engine and keeps each process's form data beside it,
 * in property sets keyed by the process id. The constructor chosen decides where the definition
 * comes from: either a template given at creation, or one looked up through the stored entry once
 * the id is known. A new process goes through createEntry and then initialize, and later
 * transitions go through the four-argument doAction. Each of these first advances the engine or
 * entry, then writes field values, per-field history, attached documents and participants under
 * keys such as "<id>_wtvar", "<id>_wthisvar_<field>_<n>", "osff_<id>", "<id>_wppart" and
 * "<id>_dyn_con". Conditions and functions from the definition are dispatched by type to a Java
 * class, an EJB, a JNDI object or a script, and the values a function leaves in its variable map
 * are written back to the entry's property set.
 */
package com.garvitor.workflow.wfserver.workflow;

import bsh.EvalError;
import bsh.Interpreter;

import com.garvitor.workflow.BuilderExternalClasses.IDynamicConditionsDOM_Description;
import com.garvitor.workflow.wfserver.InternalWorkflowRuntimeException;
import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.ExtendedStoreFactory;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowStore;
import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.persistance.DocumentUtil;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.template.config.conditions.ActionWhichCreateConditionsForResultStepContext;
import com.garvitor.workflow.wfserver.template.config.conditions.DynamicConditionsDescriptor;
import com.garvitor.workflow.wfserver.template.config.conditions.EntityWithConditionsAssignedAtStart;
import com.garvitor.workflow.wfserver.template.config.inputs.FieldDescriptor;
import com.garvitor.workflow.wfserver.template.config.inputs.InputsDescriptor;
import com.garvitor.workflow.wfserver.template.config.inputs.NLDescriptor;
import com.garvitor.workflow.wfserver.workflow.inputs.AttachedDocuments;
import com.garvitor.workflow.wfserver.workflow.inputs.DocumentContext;
import com.garvitor.workflow.wfserver.workflow.inputs.history.FieldHistoryContainer;
import com.garvitor.workflow.wfserver.workflow.inputs.history.FieldHistoryPhase;
import com.garvitor.workflow.wse.IDynamicConditions;
import com.ibm.bsf.BSFEngine;
import com.ibm.bsf.BSFException;
import com.ibm.bsf.BSFManager;
import com.opensymphony.module.propertyset.InvalidPropertyTypeException;
import com.opensymphony.module.propertyset.PropertyException;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.util.EJBUtils;
import com.opensymphony.util.TextUtils;
import com.opensymphony.workflow.AbstractWorkflow;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.ConditionRemote;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.FunctionProviderRemote;
import com.opensymphony.workflow.InternalWorkflowException;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.InvalidRoleException;
import com.opensymphony.workflow.JoinNodes;
import com.opensymphony.workflow.basic.BasicWorkflowContext;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.PermissionDescriptor;
import com.opensymphony.workflow.loader.RegisterDescriptor;
import com.opensymphony.workflow.loader.RestrictionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves both as the engine subclass and as the source of dynamic-condition checks; getWorkflow is
 * overridden so that every lookup by name returns the one template descriptor bound to this
 * instance.
 */
public class ExtendedWorkflow extends AbstractWorkflow implements IDynamicConditions,IDynamicConditionsDOM_Description{

	
	/**
	 * Logger for this class.
	 */
	private  Log logger = LogFactory.getLog(ExtendedWorkflow.class);
	/**
	 * Process id; -1 means not yet set, and getProcessInfo, and with it getId, refuses to run
	 * until setId or the id constructor replaces it.
	 */
	private long id = -1;
	/**
	 * Template supplied for a new process; when null, getTemplate loads it through the stored
	 * entry, which needs a valid id.
	 */
	private WorkflowTemplateEntry template=null;
	
	/**
	 * Argument names read from a condition's or function's args map; each type reads only its own
	 * keys, and the bsf and BeanShell paths both read the script text under "script".
	 */
	private static String CLASS_NAME = "class.name";
	private static String EJB_LOCATION = "ejb.location";
	private static String JNDI_LOCATION = "jndi.location";
	private static String BSF_LANGUAGE = "language";
	private static String BSF_SOURCE = "source";
	private static String BSF_ROW = "row";
	private static String BSF_COL = "col";
	private static String BSF_SCRIPT = "script";
	private static String BSH_SCRIPT = "script";
	
	/**
	 * Every constructor passes through here so the engine context reports the caller, who is later
	 * recorded as participant, history author and process initiator.
	 */
	public ExtendedWorkflow(String _caller) {
		super();
		super.context=new BasicWorkflowContext(_caller);
	}
	/**
	 * @param id process id
	 * @param callerId user Id
	 */
	public ExtendedWorkflow(long id,String callerId) {
		// Used to work on an existing process; the template is found later from its stored entry.
		this(callerId);
		this.id=id;
	}
	/**
	 * Constructor for create new process
	 * @param template Workflow Template
	 * @param callerId user's Id
	 */
	public ExtendedWorkflow(WorkflowTemplateEntry template,String callerId) {
		// Used to start a process: createEntry relies on this template, because no id exists yet
		// from which getTemplate could resolve one.
		this(callerId);
		this.template=template;
	}
	
	/**
	 * Returns a list of permissions based on the status and actions available and whether their conditions
	 * would allow the user to view/use the actions.
	 * @see IDynamicConditions#getSecurityPermissions(long)
	 */
	public List getSecurityPermissions(long id) {
        // Builds one map per passing permission, so a step with two passing permissions yields two
        // maps with the same step id; the entry is taken from the id parameter, not from the
        // instance id.
        WorkflowStore store = this.getPersistence();
        WorkflowEntry entry = store.findEntry(id);
        List s = new ArrayList();
        
        // get current steps
        Collection currentSteps = store.findCurrentSteps( id );
        
        // loop through steps;
        Iterator interator = currentSteps.iterator();
        while ( interator.hasNext() )
        {
        	// get step
            Step step = (Step) interator.next();
            int stepId = step.getStepId();
            
            // Map to hold our values
    		Map map_Input = new HashMap();
    		// These three inputs let a condition tell which process and which element it is
    		// judging; the same shape is built for actions, with type "action".
    		map_Input.put("process_id", String.valueOf(id));
    		map_Input.put("id", String.valueOf(stepId));
    		map_Input.put("type", "step");
            
        	// The name argument is ignored by the overridden getWorkflow, so this always yields
        	// the bound template's descriptor.
        	WorkflowDescriptor wf = getWorkflow(entry.getWorkflowName());
            StepDescriptor xmlStep = wf.getStep(stepId);
            
            // Verify permission conditions
            List securities=xmlStep.getPermissions();
            Iterator iterator2=securities.iterator();
            while ( iterator2.hasNext() )
            {
            	// Grab the security
                PermissionDescriptor security=(PermissionDescriptor)iterator2.next();
                
                // If the dynamic conditions pass the user has permission for the step/action
                if ( passesConditions(security.getRestriction().getConditionType(), security.getRestriction().getConditions(), entry, map_Input, wf.getRegisters(), null ) )
                {	
                	// Create our entry; Include action list so the backend can verify authorized
                	// users can have access to their actions but not step
                	HashMap map_Step = new HashMap();
                	
                	// Store the permission name, step id and available actions
                	map_Step.put("permission_name", security.getName());
                	// The step id is stored as a String, while the action ids in the list below
                	// are Integer objects.
                	map_Step.put("step_id", String.valueOf(stepId));
                	// Actions are filtered by each action's own restriction, so a user may pass a
                	// step permission yet see an empty action list.
                	List list_AvailableActions = this.getAvailableActionsForStep(wf, step, entry);
                	map_Step.put("actions", list_AvailableActions);
                	
                	// Add to list
                	s.add(map_Step);
                }
            }
        }
        return s;
	}
	/**
	 * @see com.opensymphony.workflow.AbstractWorkflow#createVariableMap(WorkflowEntry, List)
	 */
	protected Map createVariableMap(WorkflowEntry entry,List registers) {
		
		// Let Parent load variables
		Map map_Variables=super.createVariableMap(entry,registers);
		
		// Add the extended store to the variable map
		map_Variables.put("store", getExtendedPersistence());
        // The extended store is added under "store" so conditions and scripts can reach its extra
        // methods; saveVariableMap skips that key, so it is never written to the property set.
        return map_Variables;
	}
	/**
	 * Returns a parsed WorkflowDescriptor for a given workflowTemplate
	 */
	protected synchronized WorkflowDescriptor getWorkflow(String name)  
    {
		// Returns getTemplate's descriptor whatever the name, so a template that cannot be loaded
		// surfaces here as InternalWorkflowRuntimeException.
		return(getTemplate().getTemplateDescriptor());
    }
	/**
	 * Returns the available actions/transition ids for a given step
	 * @return list of action ids;
	 */
	private List getAvailableActionsForStep(WorkflowDescriptor wf, Step step, WorkflowEntry entry)
	{
		// Create list
		List l = new ArrayList();
		
		// Find step
		StepDescriptor s = wf.getStep(step.getStepId());
		
		// Loop through actions/transitions
		Iterator iterator2=s.getActions().iterator();
		// Each action is tested on its own, and the result holds, as Integer, the ids of those
		// whose restriction passes, in the step's action order.
		while(iterator2.hasNext()){
				
			ActionDescriptor action=(ActionDescriptor)iterator2.next();
					
			// Map to hold our values
    		Map map_Input = new HashMap();
    		map_Input.put("process_id", String.valueOf(entry.getId()));
    		map_Input.put("id", String.valueOf(action.getId()));
    		map_Input.put("type", "action");
    			
    		// If the dynamic conditions pass the user can see the action
			if(passesConditions(action.getRestriction().getConditionType(),
				action.getRestriction().getConditions(),
				entry,map_Input,wf.getRegisters(), null))
			{	
				// Add action
				l.add(new Integer(action.getId()));
			}
		}
		
		// Return
		return(l);
	}
	/**
	 * Checks Conditions for quick user verifications.  
	 * @param _restrict Restriction Descriptor that has a list of dynamic conditions plus the condition type
	 * @param forActions Is this enable/disabled of an action? Otherwise it is for a step.
	 * @param elementId the id of the step or action being tested
	 * @return true or false if the user passed the conditions
	 */
	public boolean checkConditions(RestrictionDescriptor _restrict, boolean forActions, String elementId)
	{
		// Map to hold our values
		Map map_Input = new HashMap();
		// getId here requires the instance id to be set; elementId is passed through unchanged as
		// the "id" input.
		map_Input.put("process_id", String.valueOf(this.getId()));
		map_Input.put("id",elementId);
		if(forActions) map_Input.put("type", "action");
		else map_Input.put("type", "step");
		
		// Create our workflow entry
		WorkflowStore store = this.getPersistence();
        WorkflowEntry entry = store.findEntry(this.getId());
        // No registers and no join nodes are given, so conditions see only the variables built
        // without registers, and a null "jn".
        return(this.passesConditions(_restrict.getConditionType(),
        		_restrict.getConditions(), entry,
        		map_Input, new ArrayList<RegisterDescriptor>(), null));
	}
	/**
	 * @see com.opensymphony.workflow.AbstractWorkflow#passesConditions(int, List, WorkflowEntry, Map, List, JoinNodes)
	 */
	protected boolean passesCondition(ConditionDescriptor conditionDesc, WorkflowEntry entry, Map inputs, List registers,JoinNodes jn,Map vars)
	{	
		// Log For errors
		String FUNCTION_PREFIX = "passe connditions";
		// The entry id is appended to the log prefix only when an entry is given; only the class
		// branch logs with this prefix.
		if (entry != null)
        {
            FUNCTION_PREFIX += "|" + entry.getId();
        }
		String type = conditionDesc.getType();
		List registerNames = new ArrayList(registers.size());
		for (Iterator iterator = registers.iterator(); iterator.hasNext();) {
		       RegisterDescriptor regDesc = (RegisterDescriptor) iterator.next();
		       registerNames.add(regDesc.getVariableName());
		}
		
        // set up variables
        HashMap args = new HashMap(conditionDesc.getArgs());

        // replace any variables in the args
        for (Iterator iterator = args.entrySet().iterator(); iterator.hasNext();) {
			// Arguments are copied before translateVariables rewrites them with values from vars
			// and inputs, so the descriptor's own args stay unchanged between evaluations; each
			// value must be a String for the cast.
			Map.Entry mapEntry = (Map.Entry) iterator.next();
			mapEntry.setValue(this.translateVariables((String)mapEntry.getValue(), vars, inputs));
		}
        
        // Dispatches on the descriptor type: "class", "remote-ejb", "local-ejb", "jndi" and "bsf",
        // with any other type run as BeanShell; each caught failure is logged and counts as not
        // passed.
        if(type.equals("class")){
	            try {
	                String clazz = (String) args.get(CLASS_NAME);
	                clazz = clazz.trim();
	                // Join nodes go into vars only on this path; the script paths bind them as
	                // "jn" directly.
	                vars.put("jn",jn);
	                // A new instance is made for each evaluation; a missing class name, a failed
	                // load or a failed cast lands in the catch and returns false.
	                Condition condition = (Condition) Class.forName(clazz).newInstance();
	                return (condition.passesCondition(inputs, args, vars));
	            } catch (Exception e) {
	            	logger.error(FUNCTION_PREFIX + "| Unable to lookup Condition", e);
	                return false;
	            }	
	     }
	     else if ("remote-ejb".equals(type)) {
		            String ejbLocation = (String) args.get(EJB_LOCATION);

		            try {
		                // The home is looked up by the ejb.location argument, and its no-argument
		                // create method is called by reflection because EJBHome itself declares no
		                // create.
		                EJBHome home = (EJBHome) PortableRemoteObject.narrow(new InitialContext().lookup(ejbLocation), EJBHome.class);
		                Method create = home.getClass().getMethod("create");

		                ConditionRemote sessionBean = (ConditionRemote) create.invoke(home);

		                return (sessionBean.passesCondition(inputs, args, vars));
		            } catch (Exception e) {
		                logger.error("Could not execute EJB class at " + ejbLocation, e);
		                return false;
		            }
	        }
	     else if ("local-ejb".equals(type)) {
		            String ejbLocation = (String) args.get(EJB_LOCATION);

		            try {
		                EJBHome home = (EJBHome) PortableRemoteObject.narrow(new InitialContext().lookup(ejbLocation), EJBHome.class);
		                Method create = home.getClass().getMethod("create");

		                Condition sessionBean = (Condition) create.invoke(home);

		                return (sessionBean.passesCondition(inputs, args, vars));
		            } catch (Exception e) {
		                logger.error("Could not execute local EJB class at " + ejbLocation, e);
		                return false;
		            }
	        }
	    else if (type.equals("jndi")) {
	            try {
	                String location = (String) args.get(JNDI_LOCATION);
	                location = location.trim();
	                // EJBUtils.lookup resolves the trimmed jndi.location name, and the object
	                // found must implement Condition.
	                Condition condition = (Condition) EJBUtils.lookup(location);
	                return (condition.passesCondition(inputs, args, vars));
	            } catch (Exception e) {
	                logger.error("Unable to lookup Condition", e);
	                return false;
	            }
	        }
	    else if (type.equals("bsf")) {
	            String language = (String) args.get(BSF_LANGUAGE);
	            String source = (String) args.get(BSF_SOURCE);
	            // Row and column only position the script for the BSF engine's error reports.
	            int row = TextUtils.parseInt((String) args.get(BSF_ROW));
	            int col = TextUtils.parseInt((String) args.get(BSF_COL));
	            String script = (String) args.get(BSF_SCRIPT);

	            BSFManager mgr = new BSFManager();
	            // The beans registered here are the names a script can use: entry, context,
	            // inputs, variables and jn.
	            mgr.registerBean("entry", entry);
	            mgr.registerBean("context", context);
	            mgr.registerBean("inputs", inputs);
	            mgr.registerBean("variables", vars);
	            mgr.registerBean("jn",jn);

	            // Only BSFException is caught, so other exceptions raised while loading or
	            // evaluating reach the caller.
	            try {
	                BSFEngine engine = mgr.loadScriptingEngine(language);
	                Object o = engine.eval(source, row, col, script);

	                // A null result fails; otherwise the result's text is parsed, so a script
	                // returning the string "true" passes just as Boolean.TRUE does.
	                if (o == null) {
	                    return false;
	                }

	                return TextUtils.parseBoolean(o.toString());
	            } catch (BSFException e) {
	                logger.error("Could not evaluate expression", e);

	                return false;
	            }
	        } 
	    else {
	            try {
	                String script = (String) args.get(BSH_SCRIPT);

	                // A fresh interpreter for each call keeps no state between condition
	                // evaluations.
	                Interpreter i = new Interpreter();

	                i.set("entry", entry);
	                i.set("context", context);
	                i.set("inputs", inputs);
	                i.set("variables", vars);
	                i.set("jn",jn);

	                // Same result rule as the bsf branch: null fails, anything else is parsed from
	                // its text as a boolean.
	                Object o = i.eval(script);

	                if (o == null) {
	                    return false;
	                }

	                return TextUtils.parseBoolean(o.toString());
	            } catch (EvalError e) {
	                logger.error("Could not evaluate expression", e);

	                return false;
	            }
	    }
	}
	/**
	 * @see com.opensymphony.workflow.AbstractWorkflow#executeFunction(FunctionDescriptor, WorkflowEntry, Map, List)
	 */
	protected void executeFunction(FunctionDescriptor function, WorkflowEntry entry, Map inputs, List registers) {
        // A null descriptor does nothing.
        if (function != null) {
            String type = function.getType();

            // Variables come from the overridden createVariableMap, so functions also see "store".
            Map vars = createVariableMap(entry, registers);
            // Register names are collected so that saveVariableMap can skip them when writing
            // variables back.
            List registerNames = new ArrayList(registers.size());
            for (Iterator iterator = registers.iterator(); iterator.hasNext();) {
				RegisterDescriptor regDesc = (RegisterDescriptor) iterator.next();
				registerNames.add(regDesc.getVariableName());
			}
            
            // set up variables
            HashMap args = new HashMap(function.getArgs());
            
            // replace any variables in the args
            for (Iterator iterator = args.entrySet().iterator(); iterator.hasNext();) {
    			Map.Entry mapEntry = (Map.Entry) iterator.next();
    			mapEntry.setValue(this.translateVariables((String)mapEntry.getValue(), vars, inputs));
    		}
            // Same type dispatch as passesCondition. On each path the variable map is saved only
            // after the function returns normally, and a caught failure is only logged, so the
            // caller continues as if the function had run.
            if(type.equals("class")){
	            try {
	                String clazz = (String) args.get(CLASS_NAME);
	                clazz = clazz.trim();
	                // Providers receive the inputs, the translated args and vars; whatever they
	                // put into vars is what saveVariableMap persists.
	                FunctionProvider provider = (FunctionProvider) Class.forName(clazz).newInstance();
	                provider.execute(inputs, args, vars);
	                this.saveVariableMap(entry, vars, registerNames);
	            } catch (Exception e) {
	                logger.error("Unable to lookup FunctionProvider", e);
	            }
            }
            else if ("remote-ejb".equals(type)) {
                String ejbLocation = (String) args.get(EJB_LOCATION);

                try {
                    EJBHome home = (EJBHome) PortableRemoteObject.narrow(new InitialContext().lookup(ejbLocation), EJBHome.class);
                    Method create = home.getClass().getMethod("create");

                    FunctionProviderRemote sessionBean = (FunctionProviderRemote) create.invoke(home);
                    sessionBean.execute(inputs, args, vars);
                    this.saveVariableMap(entry, vars, registerNames);
                } catch (Exception e) {
                     logger.error("Could not execute EJB class at " + ejbLocation, e);
                }
            }
            else if ("local-ejb".equals(type)) {
                String ejbLocation = (String) args.get(EJB_LOCATION);

                try {
                    EJBHome home = (EJBHome) PortableRemoteObject.narrow(new InitialContext().lookup(ejbLocation), EJBHome.class);
                    Method create = home.getClass().getMethod("create");

                    FunctionProvider sessionBean = (FunctionProvider) create.invoke(home);
                    sessionBean.execute(inputs, args, vars);
                    this.saveVariableMap(entry, vars, registerNames);
                } catch (Exception e) {
                	logger.error("Could not execute local EJB class at " + ejbLocation, e);
                }
            }
            else if (type.equals("jndi")) {
	            try {
	                String location = (String) args.get(JNDI_LOCATION);
	                location = location.trim();
	                FunctionProvider provider = (FunctionProvider) EJBUtils.lookup(location);
	                provider.execute(inputs, args, vars);
	                this.saveVariableMap(entry, vars, registerNames);
	            } catch (Exception e) {
	                logger.error("Unable to lookup FunctionProvider", e);
	            }
	        }
     	    else if (type.equals("bsf")) {
	            String language = (String) args.get(BSF_LANGUAGE);
	            String source = (String) args.get(BSF_SOURCE);
	            int row = TextUtils.parseInt((String) args.get(BSF_ROW));
	            int col = TextUtils.parseInt((String) args.get(BSF_COL));
	            String script = (String) args.get(BSF_SCRIPT);

	            // Unlike the condition path, no "jn" bean is registered for functions.
	            BSFManager mgr = new BSFManager();
	            mgr.registerBean("entry", entry);
	            mgr.registerBean("context", context);
	            mgr.registerBean("inputs", inputs);
	            mgr.registerBean("variables", vars);
	            
	            try {
	                BSFEngine engine = mgr.loadScriptingEngine(language);
	                engine.eval(source, row, col, script);
	                this.saveVariableMap(entry, vars, registerNames);
	            } catch (BSFException e) {
	                logger.error("Could not evaluate expression", e);
	            }
	        } 
		    else {
            try {
                String script = (String) args.get(BSH_SCRIPT);
                Interpreter i = new Interpreter();

                i.set("entry", entry);
                i.set("context", context);
                i.set("inputs", inputs);
                i.set("variables", vars);
                i.eval(script);
                this.saveVariableMap(entry, vars, registerNames);
            } catch (EvalError e) {
                logger.error("Could not evaluate expression", e);
            }
        }
        }
    }
	/**
	 * Writes each remaining non-null variable to the entry's property set under its runtime type,
	 * so one function's outputs are visible to later conditions and functions on the same entry;
	 * null values are skipped, not removed.
	 */
	private void saveVariableMap(WorkflowEntry entry, Map vars, List registerNames)
	{
		Set entrySet = vars.entrySet();
		for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry me = (Map.Entry) iterator.next();
			Object key = me.getKey();
			String keyString = null;
			// Non-String keys are stored under their toString form.
			if(key instanceof String) keyString = (String)key;
			else keyString = key.toString();
			
			if(this.isGoodVariable(keyString, registerNames)){
				if (me.getValue() != null) {
					// The property set is fetched from the store again for each variable written.
					PropertySet ps = this.getPersistence().getPropertySet(entry.getId());
					ps.setAsActualType(keyString, me.getValue());
				}
			}
			
		}
		
	}
	private boolean isGoodVariable(String varName, List registers)
	{
		// Excludes engine objects and register names; for example, with registers ["doc"], the
		// keys "entry", "context", "store" and "doc" are skipped while a key such as "approved" is
		// saved.
		return(!"entry".equals(varName) && !"context".equals(varName) && !"store".equals(varName) && !registers.contains(varName));
	}

	/*--------------------------------------------------------------------
	 *      Extended Methods
	 *--------------------------------------------------------------------*/
	/**
	 * @return WorkflowStore persitance store
	 */
	protected WorkflowStore getPersistence() {
		// All instances share the factory's cached store, so reads and writes here go to the same
		// storage the engine uses.
		return(ExtendedStoreFactory.getCachedStore());
	}
	/**
	 * @return the extended store which has extra functionality
	 */
	protected IExtendedWorkflowStore getExtendedPersistence() {
		// The cast expects the cached store to implement IExtendedWorkflowStore.
		return((IExtendedWorkflowStore)ExtendedStoreFactory.getCachedStore());
	}
	/**
	 * 
	 * @return previous informaton about created workflow (entry)
	 */
	public IExtendedWorkflowEntry getProcessInfo() {
		// Guards instances made with only a caller or a template before createEntry has set the
		// id.
		if(id == -1) throw new IllegalArgumentException("Process id is not initialized");
		return((IExtendedWorkflowEntry)getPersistence().findEntry(id));
	}
	/**
	 * @return current workflow template
	 * @throws InternalWorkflowRuntimeException
	 */
	public WorkflowTemplateEntry getTemplate() throws InternalWorkflowRuntimeException {

		try {
			// A template given at construction takes precedence; otherwise it is looked up by the
			// template id recorded on the stored entry, and persistence failures are rethrown
			// unchecked.
			return(template != null ? template : WorkflowServer.getTemplate(this.getProcessInfo().getTemplateId()));
		} catch (InternalPersistanceException e) {
			throw new InternalWorkflowRuntimeException(e);
		}
	}
	/**
	 * @return true if this process is finished
	 */
	public boolean isFinished(){
		// Reads the flag from the stored entry on each call.
		return((this.getProcessInfo()).isFinished());
	}
	/**
	 * sets workflow new workflow id. Used in create new process
	 * @param id
	 */
	public void setId(long id) {
		// Called by createEntry once the engine returns the new id.
		this.id = id;
	}
	/**
	 * @return current workflow id
	 */
	public long getId() {
		// Returns the id read back from the stored entry, so each call goes to the store and fails
		// with IllegalArgumentException while the id is -1.
		return((this.getProcessInfo()).getId());
	}
	/**
	 * 
	 * @param key
	 * @return propriety choose from Property Set
	 */
	protected PropertySet getPropertySet(String key)
	{
		// Property sets are addressed by string key, and all the process data below is shared
		// between methods only through these keys.
		return(ExtendedPropertySetManager.getInstance(key));
	}
	/**
	 * 
	 * @param fieldName String name of field (name which stored in PS=)
	 * @return field's value
	 * @throws WorkflowException
	 */
	public String getFieldValue(String fieldName) throws WorkflowException {

		String FUNCTION_PREFIX="";
		
        String fieldValue = null;
        // A process's field values live in one property set keyed "<id>_wtvar", one entry per
        // field name.
        String key=this.getId()+"_"+"wtvar";
        PropertySet ps=this.getPropertySet(key);
        try{
            // Values are written as UTF-8 byte data by setFieldValue, and a field with no data
            // reads as an empty string.
            byte[] barr_Value=ps.getData( fieldName );
            if(barr_Value == null)	fieldValue="";
            else{
            	try{
            		fieldValue=new String(barr_Value,"UTF8");
            	}
            	catch(UnsupportedEncodingException e){
                    throw(new WorkflowException(FUNCTION_PREFIX+" - "+"Can't support encoding "+"UTF8"));
            	}
            }
        }
        catch(InvalidPropertyTypeException e){
            // A field held as text instead of data raises InvalidPropertyTypeException and is read
            // with getText.
            fieldValue=ps.getText(fieldName);
        }
        return(fieldValue);
	}
	/**
	 * @param fieldDescr FieldDescriptor some field of template
	 * @return FieldHistoryContainer object with field's history containt
	 */
	public FieldHistoryContainer getHistoryForInput(FieldDescriptor fieldDescr) throws WorkflowException {

		String FUNCTION_PREFIX="get history for field - "+fieldDescr.getName();
		// Phases are numbered from 1 up to the field's last_id counter, so when last_id reads 0
		// the container stays empty.
		int lastPhaseId=this.getMaxHistoryPhasesNumber(fieldDescr);
		FieldHistoryContainer hisoryContainer=new FieldHistoryContainer();
		// For example, last_id 3 adds phases 1, 2 and 3 in that order.
		for(int i=1;i<=lastPhaseId;i++){
			hisoryContainer.addPhase(buildHistoryPhase(fieldDescr, i, FUNCTION_PREFIX));
		}
		return(hisoryContainer);
	}
	private FieldHistoryPhase buildHistoryPhase(FieldDescriptor fieldDescr,
			int i,String FUNCTION_PREFIX) throws WorkflowException
	{
		// Each phase lives in its own property set keyed "<id>_wthisvar_<field>_<n>", matching the
		// key setFieldHistoryPhaseAttributes writes.
		String str_PsKey=this.getId()+"_"+"wthisvar"+"_"+fieldDescr.getName()+"_"+i;
		PropertySet psHisoryPhase=this.getPropertySet(str_PsKey);
		String str_Value = crteateFieldValueForFieldHisoryPhase(psHisoryPhase, FUNCTION_PREFIX);
		// user_id is stored as a plain string and read directly, while the text values go through
		// the UTF-8 reader.
		String str_UserId = psHisoryPhase.getString( "user_id" );
		String str_ActionName = crteateActionNameForFieldHisoryPhase(psHisoryPhase, FUNCTION_PREFIX);
		String str_StepName=crteateStepNameForFieldHisoryPhase(psHisoryPhase, FUNCTION_PREFIX);
		String str_DateString = crteateDateForFieldHisoryPhase(psHisoryPhase);
		FieldHistoryPhase phase=new FieldHistoryPhase(str_ActionName,str_DateString,str_StepName,str_UserId,str_Value);
		return(phase);
	}
	private String crteateFieldValueForFieldHisoryPhase(
			PropertySet psHisoryPhase, String FUNCTION_PREFIX) throws WorkflowException {
		return(getUnicodeValue(psHisoryPhase, "value", FUNCTION_PREFIX));
	}
	private String crteateActionNameForFieldHisoryPhase(
			PropertySet psHisoryPhase, String FUNCTION_PREFIX) throws WorkflowException {
		return(getUnicodeValue(psHisoryPhase, "action_name",FUNCTION_PREFIX));
	}
	private String crteateStepNameForFieldHisoryPhase(
			PropertySet psHisoryPhase, String FUNCTION_PREFIX) throws WorkflowException {
		return(getUnicodeValue(psHisoryPhase, "step_name",FUNCTION_PREFIX));
	}
	private String getUnicodeValue(PropertySet psHisoryPhase,String key, String FUNCTION_PREFIX)
		throws WorkflowException
	{
        String unicodeValue=null;
        try{
            // Same read rule as getFieldValue: UTF-8 bytes, an empty string for null, and getText
            // when the value is not held as data.
            byte[] barr_Value=psHisoryPhase.getData( key );
            if(barr_Value == null)	unicodeValue="";
            else{
            	try{
            		unicodeValue=new String(barr_Value,"UTF8");
            	}
            	catch(UnsupportedEncodingException e){
                    throw(new WorkflowException(FUNCTION_PREFIX+" | Can't support encoding "+"UTF8"));
            	}
            }
        }
        catch(InvalidPropertyTypeException e){
            unicodeValue=psHisoryPhase.getText(key);
        }
        return(unicodeValue);	
	}
	private String crteateDateForFieldHisoryPhase(PropertySet psHisoryPhase) {
		
		// "0" is returned when the phase has no date.
		String dateString="0";
		Date date = psHisoryPhase.getDate("date");
		if(date!=null){
		    // Timestamp's getters give local-time fields, with the year counted from 1900 and the
		    // month from 0, hence the corrections below.
		    Timestamp tt=new Timestamp(date.getTime());
		    int year=tt.getYear()+1900;
		    String yearString=""+year;
		    String monthString;
		    int month=tt.getMonth()+1;
		    if(month<10)	monthString="0"+month;
		    else monthString=Integer.toString(month);
		    String dayString;
		    int day=tt.getDate();
		    if(day<10) dayString="0"+day;
		    else dayString=Integer.toString(day);
		    String hourString;
		    int hour=tt.getHours();
		    if(hour<10)	hourString="0"+hour;
		    else hourString=Integer.toString(hour);
		    String minuteString;
		    int minute=tt.getMinutes();
		    if(minute<10) minuteString="0"+minute;
		    else minuteString=Integer.toString(minute);
		    String secondString;
		    int second=tt.getSeconds();
		    if(second<10) secondString="0"+second;
		    else secondString=Integer.toString(second);
		    // Produces a 14-character yyyyMMddHHmmss string with every part zero padded, e.g.
		    // month 3 becomes "03" and minute 7 becomes "07", so the strings sort in time order.
		    dateString=yearString+monthString+dayString+hourString+minuteString+secondString;
		}
		return(dateString);
	}
	private int getMaxHistoryPhasesNumber(FieldDescriptor fieldDescr) {
		// The phase counter sits one key level above the phase records, in "<id>_wthisvar_<field>"
		// under last_id.
		String keyForHistoryPhasesNumbers=this.getId()+"_"+"wthisvar"+"_"+fieldDescr.getName();
		PropertySet psHistoryPhasesNumber=this.getPropertySet(keyForHistoryPhasesNumbers);
		int I_LastId=psHistoryPhasesNumber.getInt("last_id");
		return(I_LastId);
	}

	public List getNLParticipients(NLDescriptor nlDescr){
		// Notification lists are a map under "notif_list" in "osff_<id>", keyed by list name; a
		// name with no entry in the map yields null.
		String str_Key="osff_"+this.getId();
		PropertySet ps=this.getPropertySet( str_Key );
		Map map_NL=(Map)ps.getObject( "notif_list" );
		List list_NLID=(List)map_NL.get(nlDescr.getName());
		return(list_NLID);
	}
	public AttachedDocuments getAttachedDocuments() {	
		String psKey="osff_"+this.getId();
		PropertySet ps=this.getPropertySet(psKey);
		// Attached documents are a list of Hashtables, each carrying "doc_id" and "folder_id", as
		// stored by setAttachedDocuments.
		List documentsFromPS=(List)ps.getObject( "att_docs" );
		AttachedDocuments documents=new AttachedDocuments();
		// A missing list gives an empty container, so callers never receive null.
		if(documentsFromPS!= null){
			for(int i=0;i<documentsFromPS.size();i++){
				Hashtable documentContextFromPS=(Hashtable)documentsFromPS.get(i);
				DocumentContext documentContext=new DocumentContext(
						(String)documentContextFromPS.get("doc_id"),
						(String)documentContextFromPS.get("folder_id"));
				documents.addDocument(documentContext);
			}
			return(documents);
		}
		else{
			return(documents);
		}
	}

	/*--------------------------------------------------------------------
	 * Create Workflow  Methods
	 *--------------------------------------------------------------------*/	
	public long createEntry(String templateId,String processName) throws WorkflowException {
		// The template id is passed as the engine's workflow name, which getWorkflow ignores in
		// favour of the template field, so this needs an instance built with a template.
		long processId=super.createEntry(templateId);
		// The name and the creating user are recorded on the new entry before the id is adopted; a
		// failure here is reported with the id of the entry the engine already created.
		try{
			((IExtendedWorkflowStore)getPersistence()).updateInfoAboutNewEntry(
					processId, 
					processName, 
					super.context.getCaller());
		}
		catch(InternalPersistanceException e){
			throw(new WorkflowException("Can't update "+
					" information about new process in Storage."+
					" Process'Id - "+processId,e));
		}
		// From here on, getId and every keyed property set use the new id.
		this.setId(processId);
		return(processId);
	}
	public void initialize(int initialAction, Map inputs,List attachedDocuments,Hashtable inputFieldValues) throws InvalidRoleException, InvalidInputException, WorkflowException {
		// The caller is recorded as a participant before any field data is stored.
		this.updateInfoAboutProcessParticipients();
		this.performPostInitialActions(inputFieldValues, initialAction, attachedDocuments);
		
        // The engine initialization runs after the participants, fields, history and documents
        // are stored under this id. That means createEntry must already have set the id. The
        // result-step conditions are reset afterwards, once the engine has created the current steps.
        super.initialize(this.getId(), initialAction, inputs);
        this.setEmpltyDC_ForResultStep();
	}
	/**
	 * Runs with isInitialAction true, so read-only rules and action names come from the initial
	 * action; each writable field's value is stored, then given a new history phase.
	 */
	protected void performPostInitialActions(Hashtable inputFieldValues, int actionId, List _attachedDocuments) throws WorkflowException
	{
		this.updateFieldsValues(inputFieldValues, actionId, true);
		this.updateAllFieldsHistory(inputFieldValues, actionId, true);
		// Marks every current step of the process as having no user conditions.
		this.setEmpltyDC_ForResultStep();	//FIXME:сomment set by user result step id 
		// The list is stored as given, replacing any earlier list.
		this.setAttachedDocuments(_attachedDocuments);
		// Runs after the values are stored because it reads each document field back through
		// getFieldValue.
		this.resolveLatestVersionsForDocumentInputs();
//FIXME:defend persmissions for user to attach document to process
	}
	public void setConditionsCreatedAtInitialization(List _initializedConditions) throws WorkflowException {
		String FUNCTION_PREFIX = "set dynamic conditions created at initialization values. "+
		"Template's Id - "+this.getTemplate().getId()+". "+
		"Process Id  - "+this.getId();
		// Records the caller as process initiator in the "<id>_" + DCD_GLOBAL_KEY_PREFIX property
		// set.
		this.getPropertySet(this.getId()+"_"+DCD_GLOBAL_KEY_PREFIX).setString(DCD_PROCESS_INITIATOR_ID, context.getCaller());
		for(int i=0;i<_initializedConditions.size();i++){
			// Each element is a Hashtable naming an entity under "name" and, for user conditions,
			// listing ids under "user_list"; an unknown name stops the loop with
			// WorkflowException, leaving the earlier entities already written.
			Hashtable startConditionsCharacteristics=(Hashtable)_initializedConditions.get(i);
			EntityWithConditionsAssignedAtStart entity=getEntityWithConditionsSetedAtStart(
					startConditionsCharacteristics,
					this.getTemplate().getDynamicConditions(),FUNCTION_PREFIX);
			// Only entities configured for user conditions get a stored value.
			if( entity.isUserConditionEnabled() )
				this.setUserConditionsForEntityWithConditionsAssignedAtStart(
						startConditionsCharacteristics, FUNCTION_PREFIX, entity);
			if( entity.isRoleConditionEnabled() ){//TODO:назначить метод  для ролей
			}
			if( entity.isGroupConditionEnabled() ){//TODO:назначить метод  для групп
			}
		}		
	}
	private void setUserConditionsForEntityWithConditionsAssignedAtStart(
			Hashtable startConditionsCharacteristics, String FUNCTION_PREFIX
			,EntityWithConditionsAssignedAtStart entity) throws WorkflowException {
		
		// Ids are joined with a trailing colon, e.g. ["u1","u2"] becomes "u1:u2:", and an empty
		// list stores an empty string.
		String userSequence="";
		List users=(List)startConditionsCharacteristics.get("user_list");
		if(users==null)
			throw(new WorkflowException(FUNCTION_PREFIX+
					" -  Parse User Id Conditions. Can't find list of users."+
					" target  - "+entity.getId()));
		for(int j=0;j<users.size();j++){
			userSequence=userSequence+(String)users.get(j)+":";
		}
		PropertySet ps=this.getPropertySet(this.getId()+"_"+"dyn_con");
		// Entities whose system name starts with "step" are stored under a step_id key, and all
		// others under action_id.
		String typePrefix= entity.getSystemName().startsWith("step") ? "step_id" : "action_id";
		// The property name in "<id>_dyn_con" is "saiprocess_id" + process id + the type prefix +
		// entity id + "user_conditions".
		String propertyName="saiprocess_id"+this.getId()+
		typePrefix+entity.getId()+"user_conditions";
		ps.setString(propertyName,userSequence);
	}
	private EntityWithConditionsAssignedAtStart getEntityWithConditionsSetedAtStart(
			Hashtable startConditionsCharacteristics,
			DynamicConditionsDescriptor dcDescriptor,
			String FUNCTION_PREFIX) throws WorkflowException {
		String enityName=(String)startConditionsCharacteristics.get("name");
		EntityWithConditionsAssignedAtStart entity=dcDescriptor.getEntityWithConditionsSetedAtStart(enityName);
		if(entity==null)
			throw(new WorkflowException(FUNCTION_PREFIX+
					" -  Can't find configuration for entity  - "+enityName));
		return entity;
	}
	private void DEPRECATEDupdateAttachedDocumentOldVersion(FieldDescriptor fieldDescriptor,
			String value, int _stepId, String FUNCTION_PREFIX) throws WorkflowException {
		
		// Acts only on non-empty values of fields typed "Document".
		if(fieldDescriptor.getFieldType().equals("Document") && value.length()!=0){
        	//if this is document we must perform some actions with it and add it to vector
        	String str_DocumentId=value;
			// With the owner lookup returning an empty list, this path only logs the warning.
			List users_Owners=DEPRECATEDgetUserOrUsersGroup_WhoIsStepsOwner(this.getTemplate().getTemplateDescriptor(), 
            		_stepId, this.getId(), false);
			if(users_Owners.size()==0)
				logger.warn(FUNCTION_PREFIX+"| can't find any owner's user's for current step");
			else{
				// Only the first owner is used as the checkout user.
				String str_UserId=(String)users_Owners.get(0);
	        	List list_DocumentId=new ArrayList();
	        	list_DocumentId.add(str_DocumentId);
	        	boolean is_Ok=com.garvitor.workflow.wfserver.persistance.DocumentUtil.updateDocumentCheckOutProperty(list_DocumentId,str_UserId);
	        	if(!is_Ok)
	        		throw(new WorkflowException(FUNCTION_PREFIX+"| Can't update property \"Check Out\" for document |"+str_DocumentId));
			}
		}
		
	}
	private List DEPRECATEDgetUserOrUsersGroup_WhoIsStepsOwner(
			WorkflowDescriptor templateDescriptor, int stepId,
			long workflowId, boolean b) {
		// Returns a new empty list; the arguments are not read.
		return new ArrayList();
	}
	protected boolean setEmpltyDC_ForResultStep() {
		
		// getting currents step fro new workflow
		List _resultSteps=super.getCurrentSteps(this.getId());
		// getting object which responsiable for Dynamic Conditions Property
		String key= this.getId()+"_"+"dyn_con";
        PropertySet ps=this.getPropertySet(key);
		for(int i=0;i<_resultSteps.size();i++){
			Step step= (Step)_resultSteps.get(i);
			// E.g. process 12 with current step 3 writes "NONE" under
			// "sansprocess_id12step_id3user_conditions", the same key that
			// setUserConditionsForResultStep fills with a user list.
			String str_ProperyName="sansprocess_id"+this.getId()+
										"step_id"+step.getStepId()+
										"user_conditions";
			ps.setString(str_ProperyName,"NONE");
		}
		// Returns true on every path.
		return(true);
	}
	protected void updateFieldsValues(Hashtable fieldValues, int _actionId, boolean _isInitialAction) throws WorkflowException {
		String FUNCTION_PREFIX="update fields's values. ";
		// Fields are handled in the template's sorted order.
		List fieldDescriptors=this.getTemplate().getInputs().getSortedFields();
		
		for(int i=0;i<fieldDescriptors.size();i++){
			FieldDescriptor fieldDescriptor=(FieldDescriptor)fieldDescriptors.get(i);
			// Fields read-only for this action are skipped and keep their stored values; every
			// writable field needs a value in the table, or the update stops with
			// WorkflowException after the earlier fields were written.
			boolean isFieldReadOnlyForThisAction=fieldDescriptor.isFieldReadOnly(_actionId,_isInitialAction);
			
			if(!isFieldReadOnlyForThisAction){
				String fieldName=(String)fieldDescriptor.getName();
				String fieldValue=(String)fieldValues.get(fieldName);
				if(fieldValue==null)
					throw(new WorkflowException(FUNCTION_PREFIX+
							" -  Can't find fieldValue for field - "+fieldName));
				this.setFieldValue(fieldName, fieldValue);
			}
		}		
	}
	private void setFieldValue(String fieldName, String fieldValue) throws WorkflowException {
		// The same "<id>_wtvar" set that getFieldValue reads.
		String strPropertySetKey=this.getId()+"_"+"wtvar";
		PropertySet processFieldsPropertySet=this.getPropertySet(strPropertySetKey);
		this.setUnicodeValue(fieldValue, "setFieldValue ", processFieldsPropertySet, fieldName);
	}
	protected void DEPRECATEDupdateFieldsValues(Hashtable fieldValues) throws WorkflowException {
		
		String FUNCTION_PREFIX="update fields's values. ";
		// Writes every template field, with no read-only check.
		List fieldDescriptors=this.getTemplate().getInputs().getSortedFields();
		for(int i=0;i<fieldDescriptors.size();i++){
			FieldDescriptor fieldDescriptor=(FieldDescriptor)fieldDescriptors.get(i);
			String str_PsKey=this.getId()+"_"+"wtvar";
			PropertySet ps=this.getPropertySet(str_PsKey);
			String value=(String)fieldValues.get(fieldDescriptor.getName());
			if(value==null)	throw(new WorkflowException(FUNCTION_PREFIX+" -  Can't find value for field - "+fieldDescriptor.getName()));
			this.setUnicodeValue(value, FUNCTION_PREFIX, ps, fieldDescriptor.getName());
		}
	}
	private void setUnicodeValue(String value, String FUNCTION_PREFIX,
			PropertySet ps, String key) throws WorkflowException {
		byte[] barr_Value=null;
    	try{
    		// Values are stored as UTF-8 bytes so non-ASCII text survives, and getUnicodeValue and
    		// getFieldValue decode them the same way.
    		barr_Value=value.getBytes("UTF8");
    	}
    	catch(UnsupportedEncodingException e){
    			throw(new WorkflowException(FUNCTION_PREFIX+"-  Can't support encoding - "+"UTF8"));
    	}
    	// Overwrites any existing value under the key.
    	ps.setData(key, barr_Value);
	}
	protected void updateAllFieldsHistory(Hashtable inputFields, int _actionId, boolean _isInitialAction) throws WorkflowException {
		
		// Uses the same read-only filter as updateFieldsValues, so each written field gets one new
		// history phase; values are not checked for presence here.
		List fieldDescriptors=this.getTemplate().getInputs().getSortedFields();
		for(int i=0;i<fieldDescriptors.size();i++){
			FieldDescriptor fieldDescriptor=(FieldDescriptor)fieldDescriptors.get(i);
			boolean isFieldReadOnlyForThisAction=fieldDescriptor.isFieldReadOnly(_actionId,_isInitialAction);
			
			if(!isFieldReadOnlyForThisAction){
				String variableName=(String)fieldDescriptor.getName();
				String variableValue=(String)inputFields.get(variableName);
				updateFieldsHistory(variableName, _actionId, _isInitialAction, variableValue);
			}
		}
	}
	private void updateFieldsHistory(String _variableName, int _actionId, boolean _isInitialAction,
			String _variableValue) throws WorkflowException {
		
		String FUNCTION_PREFIX = "put information about field value into history." +
		" field name - "+_variableName+". "+
		"Action id - "+_actionId;
		WorkflowDescriptor wfd=getTemplate().getTemplateDescriptor();
		// Initial actions are looked up among the initial actions, all others among the step
		// actions of the descriptor.
		String actionName=_isInitialAction ? wfd.getInitialAction(_actionId).getName() : wfd.getAction(_actionId).getName();
		String stepName = 
			getStepNameByItsActionId(_isInitialAction, wfd, _actionId,FUNCTION_PREFIX);
		// getPhaseId advances and saves the counter before the record is written.
		this.setFieldHistoryPhaseAttributes(_variableName, getPhaseId(_variableName), _variableValue, 
				FUNCTION_PREFIX, stepName, actionName);	
	}
	private void setFieldHistoryPhaseAttributes(String _variableName, int phaseId,
			String _variableValue, String FUNCTION_PREFIX, String stepName,
			String actionName) throws WorkflowException {
		String psKey=this.getId()+"_"+"wthisvar"+"_"+_variableName+"_"+phaseId;
	    PropertySet ps=this.getPropertySet(psKey);
	    this.setUnicodeValue(_variableValue, FUNCTION_PREFIX, ps, "value");
	    this.setUnicodeValue(stepName, FUNCTION_PREFIX, ps, "step_name");
	    this.setUnicodeValue(actionName, FUNCTION_PREFIX, ps, "action_name");
	    // Each phase is stamped with the current time and the calling user.
	    ps.setDate("date", new Date());
	    ps.setString("user_id", context.getCaller());
	}
	private int getPhaseId(String _variableName) {
		
		String str_Key=this.getId()+"_"+"wthisvar"+"_"+_variableName;
		PropertySet ps_Id=this.getPropertySet(str_Key);
		// E.g. a stored last_id of 2 becomes 3 and is saved, the new record goes under phase 3,
		// and getHistoryForInput then reads phases 1 to 3.
		int I_Id=ps_Id.getInt("last_id");
		I_Id++;
		ps_Id.setInt("last_id",I_Id);
		return(I_Id);
	}
	private String getStepNameByItsActionId(boolean _isInitialAction,
			WorkflowDescriptor wfd, int _actionId, String FUNCTION_PREFIX)
			throws WorkflowException {
		
		String stepName=null;
		// Initial actions belong to no step and get the name "UNUSED".
		if(!_isInitialAction){
			List steps=wfd.getSteps();
			boolean is_ActionFound=false;
			// Scans every step's actions; the first step containing the action id supplies the
			// name, and an id found in no step raises WorkflowException.
			for(int i=0;i<steps.size();i++){
				StepDescriptor step=(StepDescriptor)steps.get(i);
				List actions=step.getActions();
				for(int j=0;j<actions.size();j++){
					ActionDescriptor action=(ActionDescriptor)actions.get(j);
					if(action.getId()==_actionId){
						stepName=step.getName();
						is_ActionFound=true;
						break;
					}
				}
				if(is_ActionFound) break;
			}
			if(!is_ActionFound)
				throw(new WorkflowException(FUNCTION_PREFIX+" - can't find parent action step's name"));
		}
		else stepName="UNUSED";
		return(stepName);
	}
	public void setConditionsForResultStep(String _actionId, Hashtable _dcForResultStep) throws WorkflowException {
		
		String FUNCTION_PREFIX = "set dynamic conditions for Result Step." +
		" Template's  Id - "+this.getTemplate().getId()+". "+
		"Process Id - "+this.getId()+". "+
		"Action's Id - "+_actionId;
		// A table without "name" means no conditions were chosen, so every current step is reset
		// to "NONE".
		if(_dcForResultStep.get("name")==null){
			this.setEmpltyDC_ForResultStep();
			return;
		}
		String actionSystemName=(String)_dcForResultStep.get("name");
		// The action system name selects the configuration that says which step the result
		// conditions apply to.
		ActionWhichCreateConditionsForResultStepContext actionContext=
			this.getTemplate().getDynamicConditions().getActionWhichCreateConditionsForResultStepByActionSystemName(actionSystemName);
		if(actionContext==null)
			throw(new WorkflowException(FUNCTION_PREFIX+
					"-  Can't find configuration for target  - "+actionSystemName));
		if( actionContext.isUserConditionsAvailable() )
			this.setUserConditionsForResultStep(_dcForResultStep, FUNCTION_PREFIX, actionContext);
		if( actionContext.isRoleConditionsAvailable() ){//TODO:назначить метод  для ролей
		}
		if( actionContext.isGroupConditionsAvailable() ){//TODO:назначить метод  для групп
		}
	}
	private void setUserConditionsForResultStep(Hashtable _dcForResultStep,
			String FUNCTION_PREFIX, ActionWhichCreateConditionsForResultStepContext actionContext)
			throws WorkflowException {
		
		String str_UserList="";
		List list_Users=(List)_dcForResultStep.get("user_list");
		if(list_Users==null)
			throw(new WorkflowException(FUNCTION_PREFIX+
					" - Parse User Id Conditions. Can't find list of users."+
					" target - "+actionContext.getSystemName()));
		for(int j=0;j<list_Users.size();j++){
			str_UserList=str_UserList+(String)list_Users.get(j)+":";
		}
		String str_Key=this.getId()+"_"+"dyn_con";
		PropertySet ps=this.getPropertySet(str_Key);
		// Written under the resulted step's key, e.g. process 12 with resulted step 5 uses
		// "sansprocess_id12step_id5user_conditions".
		String str_ProperyName="sansprocess_id"+this.getId()+
										"step_id"+actionContext.getResultedStepId()+
										"user_conditions";
		ps.setString(str_ProperyName,str_UserList);
	}
	public void doAction(long id, int actionId, Map inputs) throws InvalidInputException{

		// The engine transition runs first; the entry update and the participant list follow only
		// if it returns normally.
		super.doAction(id, actionId, inputs);
		// Records the caller on the entry, using the id read back through getId rather than the
		// parameter; persistence failures are rethrown as InternalWorkflowException.
		try{
			((IExtendedWorkflowStore)getPersistence()).updateEntry(String.valueOf(this.getId()), context.getCaller());
		}
		catch(InternalPersistanceException e){
			throw(new InternalWorkflowException(" Can't update information about process.",e));
		}
		try {
			this.updateInfoAboutProcessParticipients();
		} catch (WorkflowException e) {
			throw(new InternalWorkflowException(" Can't update information process participients.",e));
		}
	}
	public void doAction(int actionId, Map inputs, 
			     Hashtable variables,List _attachedDocuments
	)throws WorkflowException, InvalidInputException {
	
		// Order: engine action, then field values and history with isInitialAction false,
		// documents and latest versions, the same sequence as performPostInitialActions without
		// the dynamic-condition reset.
		this.doAction(this.getId(), actionId, inputs);
		this.updateFieldsValues(variables, actionId, false);
		this.updateAllFieldsHistory(variables, actionId, false);
		this.setAttachedDocuments(_attachedDocuments);
		this.resolveLatestVersionsForDocumentInputs();
//FIXME:defend persmissions for user to attach document to process		
	}
	
	/**
	 * Resolves latest version of all document attachments in process data
	 * @throws WorkflowException
	 */
	private void resolveLatestVersionsForDocumentInputs() throws WorkflowException {
		
		InputsDescriptor inputs=getTemplate().getInputs();
		// Both "Document" and "GarviTor_Document" fields are treated as holding document ids.
		List documentInputs=inputs.getSortedFieldsByType("Document");
		List garvitorDocumentInputs=inputs.getSortedFieldsByType("GarviTor_Document");
		documentInputs.addAll(garvitorDocumentInputs);
		for(int i=0; i<documentInputs.size(); ++i){
			FieldDescriptor fieldDescriptor=(FieldDescriptor)documentInputs.get(i);
			String fieldName=fieldDescriptor.getName();
			String documentId=getFieldValue(fieldName);
			// Blank values are skipped.
			if(documentId != null && documentId.trim().length() > 0){
				try{
					String latestDocumentId=DocumentUtil.resolveDocumentLatestVersion(documentId);
					// Only a changed id is written back, so an up-to-date value causes no write; a
					// lookup failure is logged and the stored id kept.
					if(!latestDocumentId.equals(documentId)){
						setFieldValue(fieldName, latestDocumentId);
					}
				}
				catch(SQLException e){
					logger.warn("Exception resolving latest version of document with id="+documentId+". Process data may be lost or corrupted: "+e.getMessage(), e);
				}
			}
		}
	}
	protected void setAttachedDocuments(List _attachedDocuments) {
		String str_PsKey="osff_"+this.getId();
		PropertySet ps=this.getPropertySet(str_PsKey);
		// Replaces the whole "att_docs" object with the list given; getAttachedDocuments expects
		// its elements to be Hashtables with doc_id and folder_id.
		ps.setObject("att_docs",_attachedDocuments);
	}
	protected void updateInfoAboutProcessParticipients() throws WorkflowException {
		
		// getProcessParticipients returns an empty list, not null, when no bytes are stored, so
		// the null branch applies only when the object fallback yields null.
		List list_processUser=getProcessParticipients();
		boolean is_UserAlreadyInvolved=false;
		if(list_processUser==null){
			list_processUser=new ArrayList();
			list_processUser.add(context.getCaller());
		}
		else{
			if(!list_processUser.contains(context.getCaller()))
				list_processUser.add(context.getCaller());
			else is_UserAlreadyInvolved=true;
		}
		// Writes only when the caller was added, e.g. stored ["a"] with caller "b" becomes
		// ["a","b"], while caller "a" causes no write.
		if(!is_UserAlreadyInvolved)
			this.updateInformationAboutInvolvedUsersInPS(list_processUser);
	}
	private void updateInformationAboutInvolvedUsersInPS(List list_processUser) throws WorkflowException {
		
		String FUNCTION_PREFIX="update information about process participients in PS.";
		String key=this.getId()+"_"+"wppart";
		PropertySet ps=this.getPropertySet(key);
		// The list is stored as Java-serialized bytes under "users_list" in "<id>_wppart", which
		// createUserParticipientsListFromByteArray reads back, so its elements must be
		// serializable.
		ByteArrayOutputStream byteout=new ByteArrayOutputStream();
		ObjectOutputStream objout=null;
		try{
			objout=new ObjectOutputStream(byteout);
		}
		catch(IOException e){
			throw(new WorkflowException(FUNCTION_PREFIX+"| IOException was caught while create object output stream",e));
		}
		try{
			objout.writeObject(list_processUser);
		}
		catch(IOException e){
			throw(new WorkflowException(FUNCTION_PREFIX+"| IOException was caught while write user's list",e));
		}
		ps.setData("users_list",byteout.toByteArray());
	}
	public List getProcessParticipients() throws WorkflowException {
		
		String key=this.getId()+"_"+"wppart";
		PropertySet ps=this.getPropertySet(key);
		List users=new ArrayList();
		byte[] barr=null;
		try{
			// Byte data is tried first; if the property holds another type and getData throws
			// PropertyException, it is read as an object instead.
			barr=ps.getData("users_list");
		}
		catch(PropertyException e){
			try{
				barr=null;
				users=(List)ps.getObject("users_list");
			}
			catch(PropertyException e1){
				throw(new WorkflowException("Can't get list of the process participients. Internal Propety Error.",e1));
			}
		}
		// Bytes present are deserialized, replacing the empty list or the object read.
		if(barr!=null)
			users=this.createUserParticipientsListFromByteArray(barr);
		return(users);
	}
	private List createUserParticipientsListFromByteArray(byte[] barr) throws WorkflowException {
		
		List users=new ArrayList();
		try{
			ObjectInputStream obj=new ObjectInputStream(new ByteArrayInputStream(barr));
			// The deserialized object is cast to List; stream and class errors become
			// WorkflowException.
			users=(List)obj.readObject();
			return(users);
		}
		catch(IOException e){
			throw(new WorkflowException("Can't get list of the process participients. IOError",e));
		}
		catch(ClassNotFoundException e){
			throw(new WorkflowException("Can't get list of the process participients. "+
					"Class not found - java.util.list", e));
		}
	}

}
