/*
 * Checks that dynamic user conditions already have stored user lists for this process, covering
 * both step permissions and step actions in the new template. For each step, validate hands every
 * permission restriction and every action restriction to __checkConditions. That method looks for
 * conditions whose "class.name" is the SAI_UserIdConditions class and requires a matching entry in
 * the process's "<processId>_dyn_con" property set. The first missing entry raises
 * DYNAMIC_CONDITIONS_SETED_AT_START_VALIDATION_FAILED.
 */
package com.garvitor.workflow.wfserver.migration.validation;

import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wse.IDynamicConditions;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.PermissionDescriptor;
import com.opensymphony.workflow.loader.RestrictionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;

import java.util.List;
import java.util.Map;

/**
 * Check if Step has any Initialize Conditions.
 */
public class InitDCValidator implements IProcessMigrationValidator, IDynamicConditions {

    /**
     * @see com.garvitor.workflow.wfserver.migration.validation.IProcessMigrationValidator#validate(java.lang.String,long,
     * com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry, com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry)
     */
    public void validate(String _newTemplateId, long _processId, WorkflowTemplateEntry _templateStorage,
            WorkflowTemplateEntry _newTemplateEntry) throws ProcessMigrationException {

        // Only the new template's steps are walked. The old template does not take part in this
        // check.
        List steps = _newTemplateEntry.getTemplateDescriptor().getSteps();

        for (int i = 0; i < steps.size(); i++) {
            StepDescriptor step = (StepDescriptor) steps.get(i);
            List permissions = step.getPermissions();

            for (int j = 0; j < permissions.size(); j++) {
                PermissionDescriptor permission = (PermissionDescriptor) permissions.get(j);
                RestrictionDescriptor restriction = permission.getRestriction();
                // Permissions are checked under the step's own id and name, with _step true, so
                // the property name uses the "step_id" prefix.
                __checkConditions(restriction, true, step.getId(), _processId, step.getName());
            }

            List actions = step.getActions();

            for (int j = 0; j < actions.size(); j++) {
                ActionDescriptor action = (ActionDescriptor) actions.get(j);
                // Actions are checked under the action's id and name, with _step false, so their
                // entries use the "action_id" prefix.
                RestrictionDescriptor restriction = action.getRestriction();

                // Check conditions...
                __checkConditions(restriction, false, action.getId(), _processId, action.getName());
            }
        }
    }

    /**
     * Scans one restriction's conditions and throws on the first user-id condition whose stored
     * user list is absent. _step chooses the id prefix and _name is used only in the error
     * message. The property set is looked up again for each matching condition.
     */
    private void __checkConditions(RestrictionDescriptor restriction, boolean _step, int _id, long _processId,
            String _name) throws ProcessMigrationException {

        List conditions = restriction.getConditions();

        for (int z = 0; z < conditions.size(); z++) {
            ConditionDescriptor condition = (ConditionDescriptor) conditions.get(z);
            Map args = condition.getArgs();
            String str_ConditionClassName = (String) args.get("class.name");

            if (str_ConditionClassName != null
                    && str_ConditionClassName.equals((saiUserIdConditionsClass != null ? saiUserIdConditionsClass
                            : (saiUserIdConditionsClass = __class$("com.garvitor.workflow.wfserver.libs.users.SAI_UserIdConditions"))).getName())) {
                // The prefix keeps a step and an action with the same numeric id from sharing one
                // stored entry.
                String str_TypePrefix = null;
                if (_step) {
                    str_TypePrefix = "step_id";
                } else {
                    str_TypePrefix = "action_id";
                }

                String str_Key = new StringBuffer().append(_processId).append("_").append("dyn_con").toString();
                PropertySet ps = ExtendedPropertySetManager.getInstance(str_Key);
                // For process 42 and action 3 the name is
                // "saiprocess_id42action_id3user_conditions". For step 7 it is
                // "saiprocess_id42step_id7user_conditions".
                String str_ProperyName = new StringBuffer().append("saiprocess_id").append(_processId).append(
                        str_TypePrefix).append(_id).append("user_conditions").toString();

                String str_AllowedUsersSeq = ps.getString(str_ProperyName);
                // The message always starts with "Step" followed by the passed name, even when the
                // name belongs to an action.
                if (str_AllowedUsersSeq == null) {
                    throw new ProcessMigrationException(new StringBuffer().append("Step ").append(_name).append(
                            " hasn't any initial conditions").toString(),
                            ProcessMigrationException.DYNAMIC_CONDITIONS_SETED_AT_START_VALIDATION_FAILED);
                }
            }
        }
    }

    /**
     * Holds the loaded conditions class after the first comparison so Class.forName runs only once
     * while the field is set.
     */
    static Class saiUserIdConditionsClass;

    /**
     * Converts a missing class into NoClassDefFoundError, which ends validation with an error
     * instead of a ProcessMigrationException.
     */
    static Class __class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
