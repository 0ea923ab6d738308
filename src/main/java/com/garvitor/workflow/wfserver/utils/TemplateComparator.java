package com.garvitor.workflow.wfserver.utils;

import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;

import java.util.Comparator;

/**
 * Compares templates according the names. Needed for sorting
 *  
 */
public class TemplateComparator implements Comparator {
	/**
	 * Returns a positive value if the first template name is greater then
	 * second one, 0 if they are equals, a negative value if the first name is
	 * less then second
	 */
	public int compare(Object o1, Object o2) {
		// convert to template entries
		String str_TemplateName1 = ((WorkflowTemplateEntry) o1).getTitle();
		// Both arguments must be WorkflowTemplateEntry. Titles are compared case-sensitively, and
		// a null title on either entry throws NullPointerException.
		String str_TemplateName2 = ((WorkflowTemplateEntry) o2).getTitle();

		// compare entries
		return str_TemplateName1.compareTo(str_TemplateName2);
	}

}
