// Stands in for the older OSWorkflow API (com.opensymphony.workflow.ConditionRemote).
package com.opensymphony.workflow;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

public interface ConditionRemote extends EJBObject {
    boolean passesCondition(Map inputs, Map args, Map variables) throws RemoteException;
}
