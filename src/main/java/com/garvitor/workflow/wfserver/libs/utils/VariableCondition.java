/*
 * Passes a workflow condition when one variable's value compares true against a pattern, both
 * named in args. getInputValue fetches the value from a "fields" Hashtable in inputs when one is
 * present, and otherwise from the process field of the current entry. With var_type "db_column",
 * that field value goes to WorkWithExternalDBTablesUtil.getValue together with a table and field
 * parsed from var_system_value. passesCondition then applies comp_symbol: "=" and "!=" compare
 * strings, and "<" and ">" compare floats. A lookup exception, a null value, unparsable text or an
 * unrecognised symbol each yield false.
 */
package com.garvitor.workflow.wfserver.libs.utils;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.persistance.wwea.WorkWithExternalDBTablesUtil;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wfserver.workflow.WorkflowException;
import com.garvitor.workflow.wse.ICommon;
import com.opensymphony.workflow.Condition;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.LogFactory;

/**
 * <B>Package : </B>com.garvitor.workflow.wfserver.libs.utils
 * 
 * <P>
 * <B>Description: </B>
 * 
 * args map contains values like: 
 * var_name - variable name
 * comp_symbol - comparation symbol : =, !=, <, >
 * var_value - value pattern 
 * 
 * 
 * - in case var_type is db_column
 * var_system_value contain value path like: 
 * DataBase.Table.Field
 * 
 */ 
public class VariableCondition implements Condition, ICommon{

	//input parameters

	private static final String ARG_VAR_NAME = "var_name";

	private static final String ARG_COMP_SYMBOL = "comp_symbol";

	private static final String ARG_VAR_VALUE = "var_value";

	public boolean passesCondition(Map inputs, Map args, Map variables){
		//read in input parametrs
		String str_VarName = (String) args.get(ARG_VAR_NAME);
		String str_CompSymbol = (String) args.get(ARG_COMP_SYMBOL);
		String str_ValuePattern = (String) args.get(ARG_VAR_VALUE);
		
		String str_VarValue = null;
		//try to get input value
		try
		{
			// Any exception from the lookup, such as a missing entry or a WorkflowException, is
			// logged with the variable name and fails the condition.
			str_VarValue = getInputValue(inputs, variables, str_VarName, (String) args.get("var_type"), (String) args.get("var_system_value"));
		}
		catch(Exception e)
		{
			//can't get input value
			LogFactory.getLog(variableConditionClass == null ? (variableConditionClass = loadClass("com.garvitor.workflow.wfserver.libs.utils.VariableCondition")) : variableConditionClass).error("can't get input value for input - " + str_VarName , e);
			return false;
		}
		
		// A value absent from the fields table or the process is null and fails every symbol,
		// including "!=".
		if(str_VarValue == null)
		{
			return false;
		}
		// check value by value pattern and comparison symbol
		if(str_CompSymbol.equals("="))
		{
			// String equality; since equals(null) is false, a missing var_value makes "=" fail and
			// "!=" pass.
			if(str_VarValue.equals(str_ValuePattern))
			{
				return true;
			}
		}	
		else if(str_CompSymbol.equals("!="))
		{
			if(!str_VarValue.equals(str_ValuePattern))
			{
				return true;
			}
		}	
		else if(str_CompSymbol.equals("<"))
		{
			// Numeric, not textual: value "9" against pattern "10" passes here, although "9" sorts
			// after "10" as a string.
			float f_Value = -1;
			try
			{
				f_Value = Float.parseFloat(str_VarValue);
			}
			catch(NumberFormatException e)
			{
				return false;
			}
			float f_Pattern = -1;
			try
			{
				f_Pattern = Float.parseFloat(str_ValuePattern);
			}
			catch(NumberFormatException e)
			{
				return false;
			}
			
			if(f_Value < f_Pattern)
			{
				return true;
			}
		}
		else if(str_CompSymbol.equals(">"))
		{
			float f_Value = -1;
			try
			{
				f_Value = Float.parseFloat(str_VarValue);
			}
			catch(NumberFormatException e)
			{
				return false;
			}
			float f_Pattern = -1;
			try
			{
				f_Pattern = Float.parseFloat(str_ValuePattern);
			}
			catch(NumberFormatException e)
			{
				return false;
			}
			
			// Float comparison: "10.0" > "9.5" passes, while "2" > "2.00" fails because both parse
			// to 2.0.
			if(f_Value > f_Pattern)
			{
				return true;
			}
		}
		
		
		// Reached when the chosen comparison is false or comp_symbol is none of the four
		// recognised symbols.
		return false;
	}
	
	/**
	 * The "fields" table wins whenever it is present, even when var_type is "db_column", so the
	 * database lookup happens only on the process-field path.
	 */
	String getInputValue(Map inputs, Map variables, String inputName, String type, String systemValue) throws NullPointerException, WorkflowException
	{
		//gets input value
		if(inputs.get("fields") != null)
		{
			// from inputs map
			return (String)((Hashtable)inputs.get("fields")).get(inputName);
		}
		else 
		{
			// from process field value
			IExtendedWorkflowEntry entry = (IExtendedWorkflowEntry) variables.get("entry");
			ExtendedWorkflow workflow = new ExtendedWorkflow(entry.getId(), "0");
			String fieldValue = workflow.getFieldValue(inputName);
			
			// Constant-first equals keeps a missing var_type on the plain field path.
			if("db_column".equals(type))
			{
				// is system value - evaluate
				String fieldName = getFieldName(systemValue);
				// For "Sales.Orders.Status" this gives table "Orders" and field "Status"; the
				// process field value is the third argument to getValue.
				String tableName = getTableName(systemValue);
				//get value from table
				return WorkWithExternalDBTablesUtil.getValue(tableName, fieldName, fieldValue);
			}
			else 
			{
				return fieldValue;
			}
		}
				
	}
	
	String getTableName(String str_SystemValue)
	{
		// splits a DataBase.Table.Field path on '.' and takes the next-to-last token
		String str_Delimeter = ".";
		String str_TableName = null;
		if(str_SystemValue != null)
		{
			List list_Path = new ArrayList();
			StringTokenizer st = new StringTokenizer(str_SystemValue,str_Delimeter);
			while(st.hasMoreTokens())
			{
				String str_Id = st.nextToken();
				list_Path.add(str_Id);
			}

			// Fewer than two segments gives null, so "Orders" alone names no table; empty segments
			// are skipped, so "Db..Orders.Status" still yields "Orders".
			if(list_Path.size() >= 2)
			{
				str_TableName = (String) list_Path.get(list_Path.size() - 2);
			}
			return str_TableName;
		}
		else
		{
			return str_TableName;
		}
	}	
	String getFieldName(String str_SystemValue)
	{
		// splits a DataBase.Table.Field path on '.' and takes the last token
		String str_Delimeter = ".";
		String fieldName = null;
		if(str_SystemValue != null)
		{
			List list_Path = new ArrayList();
			StringTokenizer st = new StringTokenizer(str_SystemValue,str_Delimeter);
			while(st.hasMoreTokens())
			{
				String str_Id = st.nextToken();
				list_Path.add(str_Id);
			}

			if(list_Path.size() >= 2)
			{
				// The last segment, so "A.B.C.D" gives field "D" while getTableName gives "C"; a
				// single segment gives null.
				fieldName = (String) list_Path.get(list_Path.size() - 1);
			}
			return fieldName;
		}
		else
		{
			return fieldName;
		}
	}
	
    /**
     * Filled by loadClass the first time passesCondition logs a failed lookup.
     */
    static Class variableConditionClass;

    
    static Class loadClass(String className) {
            try {
                return Class.forName(className);
            }catch(ClassNotFoundException e){
                throw new NoClassDefFoundError(e.getMessage());
            }
    }
}
