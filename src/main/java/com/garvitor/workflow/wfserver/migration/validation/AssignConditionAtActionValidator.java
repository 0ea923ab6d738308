/*
 * Checks that the per-process user lists exist for the new template before a running process is
 * moved onto it. It walks each step of the new template, then each permission's restriction and
 * its conditions. When a condition's "class.name" argument names the SAI_UserIdConditions class,
 * the process's dynamic-condition property set must hold a string for that step. If the string is
 * missing, validation stops with a ProcessMigrationException coded
 * DYNAMIC_CONDITIONS_SETED_AT_ACTION_VALIDATION_FAILED. Only the new template and the process id
 * are read.
 */
package com.garvitor.workflow.wfserver.migration.validation;

import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wse.IDynamicConditions;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.PermissionDescriptor;
import com.opensymphony.workflow.loader.RestrictionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;

import java.util.List;
import java.util.Map;

/**
 * Try to check - if somebady assign condition to Step at Action.
 */
public class AssignConditionAtActionValidator implements IProcessMigrationValidator, IDynamicConditions {

    /**
     * @see com.garvitor.workflow.wfserver.migration.validation.IProcessMigrationValidator#validate(java.lang.String,long,
     * com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry, com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry)
     */
    public void validate(String _newTemplateId, long _processId, WorkflowTemplateEntry _templateStorage,
            WorkflowTemplateEntry _newTemplateEntry) throws ProcessMigrationException {

        // Only step permissions are inspected here; action restrictions are not walked, unlike in
        // InitDCValidator.
        List steps = _newTemplateEntry.getTemplateDescriptor().getSteps();

        for (int i = 0; i < steps.size(); i++) {
            StepDescriptor step = (StepDescriptor) steps.get(i);
            List permissions = step.getPermissions();
            for (int j = 0; j < permissions.size(); j++) {
                PermissionDescriptor permission = (PermissionDescriptor) permissions.get(j);
                RestrictionDescriptor restriction = permission.getRestriction();
                List conditions = restriction.getConditions();
                for (int z = 0; z < conditions.size(); z++) {
                    ConditionDescriptor condition = (ConditionDescriptor) conditions.get(z);
                    Map args = condition.getArgs();
                    String str_ConditionClassName = (String) args.get("class.name");
                    // A condition with no "class.name" argument is skipped. The class is loaded
                    // the first time a match is tested and kept in the static field, and its
                    // getName() is compared with the argument.
                    if (str_ConditionClassName != null
                            && str_ConditionClassName.equals((saiUserIdConditionsClass != null ? saiUserIdConditionsClass
                                    : (saiUserIdConditionsClass = __class$("com.garvitor.workflow.wfserver.libs.users.SAI_UserIdConditions"))).getName())) {
                        // The property set is shared per process, so process 42 always reads the
                        // set keyed "42_dyn_con".
                        String str_Key = new StringBuffer().append(_processId).append("_").append("dyn_con")
                                .toString();
                        PropertySet ps = ExtendedPropertySetManager.getInstance(str_Key);
                        // For process 42 and step 7 the name is
                        // "sansprocess_id42step_id7user_conditions". The step id ties each stored
                        // user list to a single step.
                        String str_ProperyName = new StringBuffer().append("sansprocess_id").append(_processId)
                                .append("step_id").append(step.getId()).append("user_conditions").toString();
                        String str_AllowedUsersSeq = ps.getString(str_ProperyName);
                        // A null value means nothing was stored for this step, so the migration is
                        // rejected at the first such step.
                        if (str_AllowedUsersSeq == null) {
                            throw new ProcessMigrationException(new StringBuffer().append("Step ")
                                    .append(step.getName()).append(" hasn't condition's seted at action.").toString(),
                                    ProcessMigrationException.DYNAMIC_CONDITIONS_SETED_AT_ACTION_VALIDATION_FAILED);
                        }
                    }
                }
            }
        }
    }

    /**
     * Null until the first matching test, then holds the loaded conditions class for later calls.
     */
    static Class saiUserIdConditionsClass;

    /**
     * Loads a class by its full name and turns a missing class into NoClassDefFoundError, so the
     * check fails hard instead of skipping conditions.
     */
    static Class __class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
