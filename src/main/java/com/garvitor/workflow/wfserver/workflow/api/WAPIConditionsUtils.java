package com.garvitor.workflow.wfserver.workflow.api;

import com.garvitor.workflow.BuilderExternalClasses.IDynamicConditionsDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.INotificationConfig;
import com.garvitor.workflow.BuilderExternalClasses.IUS_ConfigDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.DaltaTix.ICommunicationWithPHP_Description;
import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IConditionDTDDescr;
import com.garvitor.workflow.wse.IDynamicConditions;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.RestrictionDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents extensions of API conditions
 *  
 */
class WAPIConditionsUtils implements IVariablesDOM_Description,
		ICommunicationWithPHP_Description,
		IDynamicConditionsDOM_Description,
		IDynamicConditions,
		IUS_ConfigDOM_Description,
		INotificationConfig,
		IConditionDTDDescr,
		ICommon {

	/**
	 * logger
	 */
	private Log logger = LogFactory
			.getLog(apiUtilsClass == null ? (apiUtilsClass = loadClass("com.garvitor.workflow.wfserver.workflow.api.WAPIConditionsUtils"))
					: apiUtilsClass);

	/**
	 * Loads a class by name
	 * 
	 * @param className
	 *            full class name
	 * @return loaded class
	 */
	static Class loadClass(String className) {
		// Turns the checked ClassNotFoundException into an Error, so the call can run inside field
		// initialisers and ternaries.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}// loadClass

	/**
	 * Cached class references
	 */
	static Class apiUtilsClass;

	/**
	 * Each reference is loaded on first use and then reused. Only its getName() is used, to match
	 * a condition's "class.name" argument.
	 */
	static Class commonConditionClass;

	static Class saiUserIdConditionsClass;

	static Class sansUserIdConditionsClass;

	/**
	 * This method checks conditions for step and action and return list of all
	 * available participiens
	 * 
	 * @param _rdStep
	 *            step conditions
	 * @param _rdActions
	 *            action conditions
	 * @param _stepId
	 *            step id
	 * @param _actionId
	 *            output action id
	 * @param process
	 *            current process
	 * @return list of available users
	 */
	public List getAvailableParticipants(RestrictionDescriptor _rdStep,
			RestrictionDescriptor _rdActions, int _stepId, int _actionId,
			ExtendedWorkflow process) {
		// Goes on only when the step or the action descriptor has a non-null condition list;
		// otherwise the result is an empty list.
		if (((((_rdStep != null) && (_rdStep.getConditions() != null))) || ((_rdActions != null)
				&& ((_rdActions == null) || (_rdActions != null) && (_rdActions
						.getConditions() != null))))) {
			/**
			 * A list containing all available participiens
			 */
			List list_ResultsPartipicients = new ArrayList();

			// With no action conditions, owners come from the step restriction alone. _action is
			// false there, so SANS conditions still apply.
			if (_rdActions == null || _rdActions.getConditions() == null
					|| _rdActions.getConditions().size() == 0) {
				return __createOwnersListFromRestriction(_rdStep, process
						.getId(), _stepId, false, process.getProcessInfo()
						.getStartedBy());
			} else {
				// action
				if (_rdStep == null || _rdStep.getConditions() == null || _rdStep
						.getConditions().size() == 0) {
					// With only action conditions, owners come from the action restriction.
					// _action is true there, so SANS conditions are skipped.
					return __createOwnersListFromRestriction(_rdActions,
							process.getId(), _stepId, true, process
									.getProcessInfo().getStartedBy());
				}
				// get all users list from workflow
				List list_AllUsers = UsersInformationAPI
						.getAllUsersList();

				// parse list and get participiens for the specified process
				for (int i = 0; i < list_AllUsers.size(); i++) {

					String str_UserId = (String) list_AllUsers.get(i);
					// When both have conditions, a workflow is built as each known user and its
					// permissions are searched for this step and action, so the cost grows with
					// the number of users.
					ExtendedWorkflow ext_wf = new ExtendedWorkflow(process.getId(),
							str_UserId);

					List list_SecurityPermissions = ext_wf
							.getSecurityPermissions(process.getId());

					if (list_SecurityPermissions.size() > 0) {
						for (int j = 0; j < list_SecurityPermissions.size(); j++) {
							boolean is_FinedeAction = false;
							Map map_Info = (Map) list_SecurityPermissions.get(j);
							// "step_id" is held as a string and compared with the decimal form of
							// _stepId. "actions" holds Integer values.
							String str_StepId = (String) map_Info.get("step_id");

							if (str_StepId.equals(String.valueOf(_stepId))) {
								List list_Actions = (List) map_Info
										.get("actions");

								for (int z = 0; z < list_Actions.size(); z++) {
									int I_ActionId = ((Integer) list_Actions
											.get(z)).intValue();

									if (I_ActionId == _actionId) {
										list_ResultsPartipicients
												.add(new ParticipientInfo(1,
														str_UserId));
										is_FinedeAction = true;
										break;
									}
								}// action loop
							}

							// A user stops being checked after the first matching permission, so
							// no user is added twice.
							if (is_FinedeAction) {
								// break outer loop
								break;
							}
						}
					}
				}// end of external loop
			}

			return list_ResultsPartipicients;
		}

		return new ArrayList();
	}

	/**
	 * This method creates list of allowed user's from conditions configuration
	 * 
	 * @param _rd
	 *            Restriction descriptor
	 * @return list of allowed userId
	 */
	private List __createOwnersListFromRestriction(RestrictionDescriptor _rd,
			long _processId, int _stepId, boolean _action, String _pi) {
		// create list of all available participiens
		final String FUNCTION_PREFIX = "create owners list from restriction";

		// Goes through the conditions in order and adds participants. Returns null when a
		// directory lookup returns null. Returns at once on a blank owners sequence or on a stored
		// dynamic value, dropping results from earlier conditions in favour of the early return.
		List list_ResultsPartipicients = new ArrayList();

		/**
		 * We must process each condition in different situations. Many cases
		 */

		// conditions loop
		for (int i = 0; i < _rd.getConditions().size(); i++) {
			ConditionDescriptor cd = (ConditionDescriptor) _rd.getConditions()
					.get(i);
			// "class.name" holds the fully qualified name of the condition class and selects which
			// branch below applies.
			HashMap hsh = cd.getArgs();

			// class name
			String str_ClassName = (String) hsh.get("class.name");

			/*
			 * Common condition
			 */
			if (str_ClassName
					.equals((commonConditionClass == null ? (commonConditionClass = loadClass("com.garvitor.workflow.wfserver.libs.utils.conditions.CommonCondition"))
							: commonConditionClass).getName())) {
				// get strings
				String str_OwnersSeq = (String) hsh.get("owners_seq");

				// check for empty string
				if (str_OwnersSeq == null || str_OwnersSeq.length() == 0
						|| str_OwnersSeq.equals(" ")) {
					// An owners sequence that is null, empty or a single space gives an empty list
					// at once, even if earlier conditions added participants.
					return new ArrayList();
				}

				// The process initiator is passed as _pi, so a "pi" token becomes that user.
				List[] list_Owners = __doParseIdSeqString(str_OwnersSeq, _pi);
				List list_Users = list_Owners[0];
				List list_Groups = list_Owners[1];
				List list_Roles = list_Owners[2];

				/*
				 * We have four different case 1 single user 2 many groups 3
				 * single group 4 many roles CASE 1: we return single user. add
				 * this user to results
				 */
				if (list_Users.size() == 1 && list_Groups.size() == 0
						&& list_Roles.size() == 0) {
					// user found
					list_ResultsPartipicients
							.add(new ParticipientInfo(1, (String) list_Users
									.get(0)));
				}

				// **************Return Object is list of users group *****/
				/*
				 * CASE 2 single group
				 */
				else if (list_Users.size() == 0 && list_Groups.size() == 1
						&& list_Roles.size() == 0) {
					// A single group is reported as one type-3 entry and is not expanded. The
					// member lookup only checks that the group resolves; a null result makes the
					// whole call return null.
					String str_GroupId = (String) list_Groups.get(0);

					// get list of users for this group
					List list_UsersInGroup = UsersInformationAPI
							.getAllUserIDsInGroup(str_GroupId);

					if (list_UsersInGroup == null) {
						logger
								.error(FUNCTION_PREFIX
										+ "| Can't create user's list for this group ");
						return null;
					}

					// users found
					list_ResultsPartipicients.add(new ParticipientInfo(3,
							(String) list_Groups.get(0)));
				}

				// **************Return Object is list of users role *****/
				// CASE 3 single role
				else if (list_Users.size() == 0 && list_Groups.size() == 0
						&& list_Roles.size() == 1) {
					// A single role is reported as one type-2 entry and is not expanded. A null
					// member lookup makes the whole call return null.
					String str_RoleId = (String) list_Roles.get(0);

					// get list of users for this role
					List list_UsersInRole = UsersInformationAPI
							.getAllUserIDsInRole(str_RoleId);

					if (list_UsersInRole == null) {
						logger
								.error(FUNCTION_PREFIX
										+ "| Can't create user's list for this role ");
						return null;
					}

					// users found
					list_ResultsPartipicients.add(new ParticipientInfo(2,
							(String) list_Roles.get(0)));
				}

				// **************Return Object is list of users *****/
				/*
				 * CASE1 + CASE 2 and or CASE 1 + CASE 4 plus/or List of users
				 * contains one user. and many groups
				 */
				else if (list_Users.size() == 1
						&& (list_Groups.size() >= 0 || list_Roles.size() >= 0)) {
					// The user is added only if they belong to every listed group and every listed
					// role. The >= 0 tests always pass, and a sequence naming two or more users
					// matches no branch, so nothing is added.
					String str_UserId = (String) list_Users.get(0);

					boolean is_ConditionFailed = false;

					/*
					 * Checking groups
					 */
					if (list_Groups.size() > 0 && !is_ConditionFailed) {
						// Проверяем что пользователь присутсвует в указанных
						// группах...
						// gets list of all available groups for this user
						List list_UsersGroups = UsersInformationAPI
								.getGroupsByUserId(str_UserId);

						if (list_UsersGroups == null) {
							logger
									.error(FUNCTION_PREFIX
											+ "| Can't create list of all groups's for this user");
							return null;
						}

						// check for
						for (int j = 0; j < list_Groups.size(); j++) {
							String str_GroupId = (String) list_Groups.get(j);

							if (!list_UsersGroups.contains(str_GroupId)) {
								is_ConditionFailed = true;
								break;
							}
						}// conditions for
					}

					if (list_Roles.size() > 0 && !is_ConditionFailed) {
						// Проверяем что пользователь присутсвует в указанных
						// ролях
						// gets list of all available roles for this user
						List list_UsersRoles = UsersInformationAPI
								.getRolesByUserId(str_UserId);

						if (list_UsersRoles == null) {
							logger
									.error(FUNCTION_PREFIX
											+ "| Can't create list of all role's for this user");
							return null;
						}

						// check for
						for (int j = 0; j < list_Roles.size(); j++) {
							String str_RoleId = (String) list_Roles.get(j);

							if (!list_UsersRoles.contains(str_RoleId)) {
								is_ConditionFailed = true;
								break;
							}
						}// conditions for
					}

					/*
					 * Return User here
					 */
					if (!is_ConditionFailed) {
						// user found
						list_ResultsPartipicients
								.add(new ParticipientInfo(1, (String) list_Users
										.get(0)));
					}
				}// return user

				/**
				 * ************IF we are here the users is not SET, check for
				 * groups and roles ******/
				else if (list_Users.size() == 0
						&& (list_Groups.size() >= 0 || list_Roles.size() >= 0)) {
					// With no users named, the allowed set is the intersection of the members of
					// all listed groups and then all listed roles.
					boolean is_ConditionFailed = false;
					List list_AllowedUsers = new ArrayList();
					boolean is_Started = false;

					/*
					 * Checking for Groups
					 */
					if (list_Groups.size() > 0 && !is_ConditionFailed) {
						// Проверяем что пользователь присутсвует в указанных
						// группах...

						for (int j = 0; j < list_Groups.size(); j++) {
							String str_GroupId = (String) list_Groups.get(j);

							// gets list of all available users for this group
							List list_UsersInGroups = UsersInformationAPI
									.getAllUserIDsInGroup(str_GroupId);

							if (list_UsersInGroups == null) {
								logger
										.error(FUNCTION_PREFIX
												+ "| Can't create list of all users for this group");
								return null;
							}

							if (!is_Started) {
								list_AllowedUsers = list_UsersInGroups;
								is_Started = true;
							} else {
								list_AllowedUsers.retainAll(list_UsersInGroups);

								// An empty intersection ends the checks and adds no one for this
								// condition.
								if (list_AllowedUsers.size() == 0) {
									// users not found
									is_ConditionFailed = true;
									break;
								}
							}
						}// conditions for

					}// for groups

					/*
					 * Checking for Roles
					 */
					if (list_Roles.size() > 0 && !is_ConditionFailed) {
						// Проверяем что пользователь присутсвует в указанных
						// ролях

						for (int j = 0; j < list_Roles.size(); j++) {
							String str_RoleId = (String) list_Roles.get(j);

							// gets list of all available users for this role
							List list_UsersInRole = UsersInformationAPI
									.getAllUserIDsInRole(str_RoleId);

							if (list_UsersInRole == null) {
								logger
										.error(FUNCTION_PREFIX
												+ "| Can't create list of all users for this role");
								return null;
							}

							if (!is_Started) {
								list_AllowedUsers = list_UsersInRole;
								is_Started = true;
							} else {
								list_AllowedUsers.retainAll(list_UsersInRole);

								if (list_AllowedUsers.size() == 0) {
									// users not found
									is_ConditionFailed = true;
									break;
								}
							}
						}// conditions for

					}// for roles

					/*
					 * If condition is TRUE we must add all participiens
					 * accordning to the extended API
					 */
					if (!is_ConditionFailed) {
						// users found
						for (int j = 0; j < list_AllowedUsers.size(); j++) {
							// Every user left in the intersection is added as an individual type-1
							// participant.
							list_ResultsPartipicients
									.add(new ParticipientInfo(1,
											(String) list_AllowedUsers.get(j)));
						}
					}

				}
			}

			/*
			 * Dynamic conditions
			 */
			if (str_ClassName
					.equals((saiUserIdConditionsClass == null ? (saiUserIdConditionsClass = loadClass("com.garvitor.workflow.wfserver.libs.users.SAI_UserIdConditions"))
							: saiUserIdConditionsClass).getName())) {
				// create key
				String str_Key = _processId + "_" + "dyn_con";

				// gets instance of database
				PropertySet ps = ExtendedPropertySetManager
						.getInstance(str_Key);

				// property name
				String str_ProperyName = "saiprocess_id" + _processId
						+ "action_id" + _stepId + "user_conditions";

				// get value
				String str_AllowedUsersSeq = ps.getString(str_ProperyName);

				// The property set is "<processId>_dyn_con". Example: process 42, step 3 reads
				// "saiprocess_id42action_id3user_conditions". The stored string is added as one
				// user id and returned at once.
				if (str_AllowedUsersSeq != null) {
					// add user
					list_ResultsPartipicients
							.add(new ParticipientInfo(1, str_AllowedUsersSeq));

					return list_ResultsPartipicients;
				}
			}

			// SANS conditions apply only to step restrictions. A stored "NONE" counts as no value,
			// and processing goes on to the next condition.
			if (!_action
					&& str_ClassName
							.equals((sansUserIdConditionsClass == null ? (sansUserIdConditionsClass = loadClass("com.garvitor.workflow.wfserver.libs.users.SANS_UserIdConditions"))
									: sansUserIdConditionsClass).getName())) {
				// create key
				String str_Key = _processId + "_" + "dyn_con";

				// gets instance of database
				PropertySet ps = ExtendedPropertySetManager
						.getInstance(str_Key);

				// property name
				String str_ProperyName = "sansprocess_id" + _processId
						+ "step_id" + _stepId + "user_conditions";

				// get value
				String str_AllowedUsersSeq = ps.getString(str_ProperyName);

				if (str_AllowedUsersSeq != null
						&& !str_AllowedUsersSeq.equals("NONE")) {
					// add user
					list_ResultsPartipicients
							.add(new ParticipientInfo(1, str_AllowedUsersSeq));

					return list_ResultsPartipicients;
				}
			}

		}// conditions loop

		// Empty when no condition produced a participant.
		return list_ResultsPartipicients;
	}// __createOwnersListFromRestriction

	/**
	 * This method parse id sequence
	 * 
	 * @param _idSequences
	 *            owner sequence
	 * @return list. list[0] - is a def user list; list[1] - is a group list;
	 *         list[2] - is a def roles list
	 */
	private List[] __doParseIdSeqString(String _idSequences, String _pi) {
		// create list. 0 - users, 1 - group, 2 - roles
		List list_AvailableUsers = new ArrayList();
		List list_AvailableGroups = new ArrayList();
		List list_AvailableRoles = new ArrayList();

		// Example: "us_u1|gr_g2|rl_r3|pi" gives users [u1, initiator], groups [g2] and roles [r3].
		// One character after each prefix is skipped.
		String str_Delimeter = "|";

		// parse string with tokenizer
		StringTokenizer st = new StringTokenizer(_idSequences, str_Delimeter);

		while (st.hasMoreTokens()) {
			// "pi" must match exactly and is checked before the prefixes. Unknown tokens are
			// ignored. A prefixed token needs at least one character after its prefix, or
			// substring throws.
			String str_Contraction = st.nextToken();

			// check for PI
			if (str_Contraction.equals("pi")) {
				// put
				list_AvailableUsers.add(_pi);
			}
			// check for group
			else if (str_Contraction.startsWith("gr")) {
				// add id
				list_AvailableGroups.add(str_Contraction.substring("gr"
						.length() + 1));
			} else if (str_Contraction.startsWith("rl")) {
				// add id
				list_AvailableRoles.add(str_Contraction.substring("rl".length()
						+ 1));
			} else if (str_Contraction.startsWith("us")) {
				// add id
				list_AvailableUsers.add(str_Contraction.substring("us".length()
						+ 1));
			}
		}

		return new List[] { list_AvailableUsers, list_AvailableGroups,
				list_AvailableRoles };
	}
}
