package com.melsania.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper methods for working with dates.
 */
public class DateUtilities {
	/**
	 * Return the date as an XML Schema dateTime, with its time zone.
	 */
	public static String serializeDateTime(Date date) {
		// A new format per call, since SimpleDateFormat is not thread safe; XXX writes an offset
		// such as +01:00, or Z for UTC.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(date);
	}
}
