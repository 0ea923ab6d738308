/*
 * Wraps the inputs, args and variables maps an OSWorkflow function receives, and resolves values
 * from them for the running process. The constructor reads the process entry from variables and
 * builds an ExtendedWorkflow for its id. Labels come from that workflow's template. Values come
 * from the fields table in inputs, or else from the stored process.
 * resolveProcessVariablesLabelsAndValueString joins the labels and values into an HTML fragment of
 * label=value lines.
 */
package com.garvitor.workflow.wfserver.scripts.functions;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.template.config.inputs.FieldDescriptor;
import com.garvitor.workflow.wfserver.template.config.inputs.InputsDescriptor;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wfserver.workflow.WorkflowException;
import com.garvitor.workflow.wse.ICommon;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class FunctionUtils implements ICommon
{
	/**
	 * Labels of the template variables by name, filled lazily from the
	 * template inputs.
	 */
	private Map templateVariablesLabelsByName = null;

	private long processId;

	private IExtendedWorkflowEntry workflowEntry;

	private ExtendedWorkflow extendedWorkflow;

	/* Parameters (initialized on construction) */
	private Map inputs;

	private Map args;

	private Map variables;

	public FunctionUtils(Map intputs, Map args, Map variables)
	{
		this.inputs = intputs;
		this.args = args;
		this.variables = variables;

		// variables must hold an IExtendedWorkflowEntry under "entry"; without it, getId throws
		// NullPointerException in the constructor.
		workflowEntry = (IExtendedWorkflowEntry) this.variables.get("entry");
		processId = workflowEntry.getId();

		extendedWorkflow = new ExtendedWorkflow(processId, "0");
	}

	protected void finalize()
	{
	}

	public String resolveProcessVariablesLabelsAndValueString()
			throws Exception
	{
		String strVariablesCount = getArgumentValue("variables_count");
		if (strVariablesCount == null)
			strVariablesCount = "0";

		StringBuffer notificationVariablesBuffer = new StringBuffer(128);

		// A missing variables_count yields an empty string; a non-numeric one makes parseInt throw
		// NumberFormatException.
		int numOfVars = Integer.parseInt(strVariablesCount);

		for (int i = 1; i <= numOfVars; i++)
		{

			// Argument names are numbered from 1. For example, variables_count=2 reads
			// notification_variable_1 and notification_variable_2.
			String variableName = getArgumentValue(new StringBuffer().append(
					"notification_variable_").append(i).toString());
			String variableLabel = resolveVariableLabelByName(variableName);

			try
			{

				String variableValue = getInputValue(variableName);

				// A null value becomes "none", and any other value is HTML-escaped, so 5<6 under
				// label Amount gives Amount=5&lt;6<br>. The label is not escaped, and a name with
				// no label appends as "null".
				notificationVariablesBuffer.append(variableLabel).append("=")
						.append(
								variableValue == null ? "none" : escapeHtml(variableValue))
						.append("<br>");
			} catch (Exception e)
			{
				throw new Exception(new StringBuffer().append(
						"Exception resolving process variable value with name=")
						.append(variableLabel).append("(").append(variableName)
						.append(")").toString(), e);
			}
		}

		return notificationVariablesBuffer.toString();
	}

	/**
	 * Escapes the five HTML-special characters, e.g. a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String text)
	{
		StringBuffer escaped = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private String resolveVariableLabelByName(String variableName)
	{
		// resolving use of extendedWorkflow.getTemplate()
		if (templateVariablesLabelsByName == null)
		{
			WorkflowTemplateEntry template = extendedWorkflow.getTemplate();

			InputsDescriptor inputs = template.getInputs();

			List sortedFields = inputs.getSortedFields();

			templateVariablesLabelsByName = new Hashtable(sortedFields.size());

			for (int i = 0; i < sortedFields.size(); i++)
			{
				FieldDescriptor fieldDescriptor = (FieldDescriptor) sortedFields
						.get(i);

				String name = fieldDescriptor.getName();
				String label = fieldDescriptor.getLabel();

				templateVariablesLabelsByName.put(name, label);
			}
		}

		return (String) templateVariablesLabelsByName.get(variableName);
	}

	public String getInputValue(String inputName) throws NullPointerException,
			WorkflowException
	{
		String value = null;
		// When inputs has no fields table, the result is null and the stored process is not
		// consulted.
		if (inputs.get("fields") != null)
		{
			// The fields table must map names to Strings; any other value type throws
			// ClassCastException.
			value = (String) ((Hashtable) inputs.get("fields"))
					.get(inputName);

			if (value == null)
			{ // fall back to the value stored with the process
				value = extendedWorkflow.getFieldValue(inputName);
			}

			return value;
		}

		return value;
	}

	public long getProcessId()
	{
		return processId;
	}

	public IExtendedWorkflowEntry getWorkflowEntry()
	{
		return workflowEntry;
	}

	public ExtendedWorkflow getExtendedWorkflow()
	{
		return extendedWorkflow;
	}

	public String getArgumentValue(String argName)
	{
		return (String) args.get(argName);
	}

}
