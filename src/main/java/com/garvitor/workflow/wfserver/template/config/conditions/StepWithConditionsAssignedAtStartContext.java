/*
 * Marks an initialization entity whose element name starts with "step".
 */
package com.garvitor.workflow.wfserver.template.config.conditions;

public class StepWithConditionsAssignedAtStartContext extends EntityWithConditionsAssignedAtStart{
}
