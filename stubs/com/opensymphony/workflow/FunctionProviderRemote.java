// Stands in for the older OSWorkflow API (com.opensymphony.workflow.FunctionProviderRemote).
package com.opensymphony.workflow;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface FunctionProviderRemote extends EJBObject {
    void execute(Map inputs, Map args, Map variables) throws RemoteException;
}
