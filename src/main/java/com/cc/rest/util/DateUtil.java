/*
 * Parses a date string by trying the two shared ISO 8601 formats from ObjectMapperProvider in
 * turn. It returns the first full match and throws ParseException when neither format fits.
 */
package com.cc.rest.util;

import com.cc.rest.jersey.ObjectMapperProvider;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Reads a date written as ObjectMapperProvider.DATE_FORMAT_ISO8601 or as DATE_FORMAT_ISO8601_WITHOUT_TIME.
	 */
	public static Date parseDate(String date) throws ParseException {
		for (SimpleDateFormat format : new SimpleDateFormat[] { ObjectMapperProvider.DATE_FORMAT_ISO8601, ObjectMapperProvider.DATE_FORMAT_ISO8601_WITHOUT_TIME }) {
			ParsePosition position = new ParsePosition(0);
			Date parsed;
			// SimpleDateFormat is NOT thread safe.
			synchronized (format) {
				parsed = format.parse(date, position);
			}
			// A match counts only if parsing consumed the whole string, e.g. "2001-09-09xyz"
			// parses to index 10 with the date-only format but has length 13, so it is rejected.
			if (parsed != null && position.getIndex() == date.length()) {
				return parsed;
			}
		}
		throw new ParseException("Unparseable date: \"" + date + "\"", 0);
	}
}
