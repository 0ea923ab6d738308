// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.AbstractWorkflowFactory).
package com.opensymphony.workflow.loader;

import java.util.Properties;

/**
 * The config loader creates the factory, calls init with the &lt;factory&gt; properties, then initDone.
 */
public abstract class AbstractWorkflowFactory {
    protected Properties properties;

    public void init(Properties properties) {
        this.properties = properties;
    }

    public void initDone() throws Exception {
    }

    public abstract WorkflowDescriptor getWorkflow(String name);
}
