package com.garvitor.workflow.wfserver.utils;

import java.util.StringTokenizer;

/**
 * This class converts DB style date format patterns to Java date format
 * patterns.
 */
public class DBDateFormater {
	/**
	 * Each '%'-separated token is read by its first letter, which picks the Java field; the rest
	 * of the token is copied as literal text. Example: "%d-%m-%y %H:%i" gives "dd-MM-yy HH:mm".
	 */
	public static String createPattern(String _dbPattern) {
		String str__Pattern = "";

		StringTokenizer st = new StringTokenizer(_dbPattern, "%");

		while (st.hasMoreTokens()) {
			String str_Token = st.nextToken();

			if (str_Token.startsWith("d"))// day
			{
				str__Pattern = str__Pattern + "dd";
			}

			if (str_Token.startsWith("m"))// month
			{
				str__Pattern = str__Pattern + "MM";
			}

			if (str_Token.startsWith("y"))// 2 digit year
			{
				str__Pattern = str__Pattern + "yy";
			}

			if (str_Token.startsWith("H"))// 24h
			{
				str__Pattern = str__Pattern + "HH";
			}

			if (str_Token.startsWith("i"))// minutes
			{
				str__Pattern = str__Pattern + "mm";
			}

			if (str_Token.startsWith("b"))// "Jan" to "Dec"
			{
				str__Pattern = str__Pattern + "MMM";
			}

			if (str_Token.startsWith("Y"))// 4 digit year
			{
				str__Pattern = str__Pattern + "yyyy";
			}

			if (str_Token.startsWith("T"))// hh:mm:ss format
			{
				str__Pattern = str__Pattern + "HH:mm:ss";
			}

			if (str_Token.startsWith("W"))// "Sunday" to "Saturday"
			{
				str__Pattern = str__Pattern + "EEEE";
			}

			// A token with an unlisted first letter loses that letter, and text before the first
			// '%' is read the same way.
			str__Pattern = str__Pattern + str_Token.substring(1);
		}

		return str__Pattern;
	}

	public static String getFormatGorMailExpirationDate() {
		return "%d-%m-%y %H:%i";
	}
}
