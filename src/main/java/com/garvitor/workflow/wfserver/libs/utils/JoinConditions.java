package com.garvitor.workflow.wfserver.libs.utils;

import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.JoinNodes;
import com.opensymphony.workflow.spi.Step;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <B>Package : </B>com.garvitor.workflow.wfserver.libs.utils
 * 
 * <P>
 * <B>Description: </B>This join condition start if all steps from list of allowed steps is finished
 * 
 * args map contains values like: 
 * step_list seq of allowed step ids STEP_ID:STEP_ID:...STEP_ID
 * 
 */ 

public class JoinConditions implements Condition{

	/**
	 * Passes only when every listed step has status "Finished". An empty or all-delimiter list
	 * passes. variables must hold "jn".
	 */
	public boolean passesCondition(Map inputs, Map args, Map variables){
		JoinNodes jn = (JoinNodes) variables.get("jn");

		String str_StepList = (String) args.get("step_list");
		List list_Steps = __doParseIdSeqString(str_StepList);

		boolean bol_AllowedToRun = true;
			for(int i = 0; i < list_Steps.size(); i++)
			{
				String str_StepId = (String) list_Steps.get(i);
				// Each token must parse as an int, or NumberFormatException propagates out of the
				// condition.
				Step step = jn.getStep(Integer.parseInt(str_StepId));
				String str_StepStatus = step.getStatus();
				// The status must equal "Finished" exactly, case included. A null status counts as
				// unfinished.
				if(str_StepStatus != null && str_StepStatus.equals("Finished"))
				{
				}
				else
				{
					// Stops at the first unfinished step, so later ids are not looked up.
					return bol_AllowedToRun = false;
				}
			}
		return bol_AllowedToRun;
	}

	private List __doParseIdSeqString(String _idSequences)
	{
		String str_Delimeter = ":";
		List arl_Return = new ArrayList();

		StringTokenizer st = new StringTokenizer(_idSequences,str_Delimeter);
		while(st.hasMoreTokens()){
			String str_Id = st.nextToken();
			arl_Return.add(str_Id);
		}

			return arl_Return;
	}
}
