package com.telderio.util;

import java.util.Vector;

/**
 * Helpers for the Vector lists the database returns.
 */
public class VectorUtil {

	/**
	 * Joins the entries with ", ", e.g. {"North", "South"} gives "North, South". Null and blank
	 * entries are skipped. A null or empty vector gives "".
	 *
	 * @param values
	 *            the strings to join, e.g. organization names
	 * @return the joined string, never null
	 */
	public static String getString(Vector<String> values) {
		StringBuilder builder = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				if (value == null || value.trim().length() == 0) {
					continue;
				}
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(value.trim());
			}
		}
		return builder.toString();
	}
}
