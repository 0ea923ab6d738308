// Stands in for the older OSWorkflow API (com.opensymphony.workflow.spi.StoreFactory).
package com.opensymphony.workflow.spi;

import com.opensymphony.workflow.InternalWorkflowException;
import com.opensymphony.workflow.config.ConfigLoader;

import java.util.Map;

public class StoreFactory {
    /**
     * Builds the store named by the loaded config's persistence class and hands it the
     * persistence properties (the argument is not used: the config holds them).
     */
    public static WorkflowStore getPersistence(Map args) {
        try {
            WorkflowStore store = (WorkflowStore) Class.forName(ConfigLoader.persistence).newInstance();
            store.init(ConfigLoader.persistenceArgs);

            return store;
        } catch (Exception e) {
            throw new InternalWorkflowException("Error creating store " + ConfigLoader.persistence, e);
        }
    }
}
