/*
 * Declares a single no-argument disconnect operation that implementing entities provide.
 */
package com.garvitor.workflow.wfbuilder.model.entity;

public interface Disconnectable {
    public void disconnect();
}
