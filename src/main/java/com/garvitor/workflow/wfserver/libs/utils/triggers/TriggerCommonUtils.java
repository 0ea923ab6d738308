/*
 * Fills a mail context with a readable interval and the moment that interval before now, formatted
 * with the pattern from DBDateFormater.
 */
package com.garvitor.workflow.wfserver.libs.utils.triggers;

import com.garvitor.workflow.wfserver.utils.DBDateFormater;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

public class TriggerCommonUtils
{
  public static void addInfoAboutDate(String str_Days, String str_Hours, String str_Min, Properties context)
  {
    int I_Days = -1;
    int I_Hours = -1;
    int I_Min = -1;
    // parseInt throws on null, empty or non-numeric input, so past this point the strings are
    // non-empty and only the "0" tests below can skip a part.
    I_Days = Integer.parseInt(str_Days);
    I_Hours = Integer.parseInt(str_Hours);
    I_Min = Integer.parseInt(str_Min);

    GregorianCalendar cal = new GregorianCalendar();
    // Minutes, hours and days are subtracted with carry into the larger fields.
    cal.add(Calendar.MINUTE,-1*I_Min);
    cal.add(Calendar.HOUR,-1*I_Hours);
    cal.add(Calendar.DAY_OF_YEAR,-1*I_Days);
    String str_ExpirDate = new SimpleDateFormat(DBDateFormater.createPattern(DBDateFormater.getFormatGorMailExpirationDate())).format(cal.getTime());

    String str_TimeInterval = "";
    // Zero days or hours are left out but minutes are always written: days "1", hours "0", min
    // "30" gives "1 days, 30 minutes" and an expiration one day and thirty minutes before now.
    if(str_Days != null && str_Days.length() > 0 && !str_Days.equals("0"))
    {
      str_TimeInterval =  new StringBuffer().append(str_Days).append(" days, ").toString();
    }
    if(str_Hours != null && str_Hours.length() > 0 && !str_Hours.equals("0"))
    {
      str_TimeInterval = new StringBuffer().append(str_TimeInterval).append(str_Hours).append(" hours, ").toString();
    }
    str_TimeInterval = new StringBuffer().append(str_TimeInterval).append(str_Min).append(" minutes").toString();
    context.put("time",str_TimeInterval);
    context.put("expiration_time",str_ExpirDate);
  }

}
