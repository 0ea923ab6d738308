/*
 * Marks the current process as finished in the workflow store. execute takes the entry, the caller
 * context and the store from the workflow variables and the finish id from the "finish_id"
 * argument, then passes them to setFinished.
 */
package com.garvitor.workflow.wfserver.libs.utils.functions;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowStore;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IFunctionDTDDescr;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowContext;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FinishProcess implements FunctionProvider, ICommon, IFunctionDTDDescr {


    /**
     * The class is loaded by name on first use and cached in the static finishProcessClass for
     * later instances.
     */
    private Log logger =
            LogFactory.getLog(finishProcessClass == null
            ? (finishProcessClass = loadClass(
            "com.garvitor.workflow.wfserver.libs.utils.functions.FinishProcess"))
            : finishProcessClass);


    public FinishProcess() {

    }


    public void execute(Map inputs, Map args, Map variables) {

        String FUNCTION_PREFIX = "Finish Process:execute";

        IExtendedWorkflowEntry wf_Entry = (IExtendedWorkflowEntry)variables.get("entry");

        WorkflowContext wf_Context = (WorkflowContext)variables.get("context");

        IExtendedWorkflowStore store = (IExtendedWorkflowStore)variables.get("store");

        String str_FinishId = (String) args.get("finish_id");

        // The store takes the process id as a string.
        String str_ProcessId = String.valueOf(wf_Entry.getId());

        try{
            // The caller recorded as finishing the process is the context's caller. The finish id
            // is passed as given, so it is null when the argument is absent.
            store.setFinished(str_ProcessId, wf_Context.getCaller(), str_FinishId);
        } catch (InternalPersistanceException _ipe){
            // A database failure is logged and rethrown to the workflow engine, which logs it too.
            // The process is not marked finished.
            logger.error(FUNCTION_PREFIX +
                      " | Can't set process as Finished. Internal Error in DB.", _ipe);
            throw new RuntimeException(FUNCTION_PREFIX +
                      " | Can't set process as Finished. Internal Error in DB.", _ipe);
        }


    }


    static Class finishProcessClass;

    /**
     * A missing class becomes NoClassDefFoundError while the logger field is being initialised.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
