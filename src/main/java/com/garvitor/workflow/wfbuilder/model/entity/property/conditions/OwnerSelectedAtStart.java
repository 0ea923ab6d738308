/*
 * Owner whose id and contraction are always null; no constructor sets its type, so it stays 0.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

public class OwnerSelectedAtStart extends AbstractOwner {

    public String getId(){
        return null;
    }

    public String getContraction() {
        return null;
    }
}
