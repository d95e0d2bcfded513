/*
 * Static string helpers that join lists and arrays with commas, test membership in an array, and
 * take the name or extension from a file path. They also treat null, the empty string and the text
 * "null" alike as absent.
 */
package com.cyleto.nshare.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class StringUtils {
	public static final String DELIMITER = ",";

	/**
	 * Returns null, not "", for a null or empty list. Elements go through String.valueOf, so a
	 * null element gives "null". Example: [1, 2, 3] gives "1,2,3" once the trailing comma is cut.
	 */
	public static <T> String arrayToString(List<T> value) {
		if (value == null || value.size() == 0)
			return null;

		StringBuilder builder = new StringBuilder();
		Iterator<T> it = value.iterator();
		while (it.hasNext()) {
			builder.append(it.next()).append(DELIMITER);
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}

		return builder.toString();
	}

	public static String arrayToString(int[] value) {
		if (value == null || value.length == 0)
			return null;

		StringBuilder builder = new StringBuilder();
		for (int element : value) {
			builder.append(element).append(DELIMITER);
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}

		return builder.toString();
	}

	public static String arrayToString(Object[] value) {
		if (value == null || value.length == 0)
			return null;

		StringBuilder builder = new StringBuilder();
		for (Object element : value) {
			builder.append(element).append(DELIMITER);
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}

		return builder.toString();
	}

	public static boolean contains(String[] list, String key) {
		// A null array throws NullPointerException from Arrays.asList.
		return Arrays.asList(list).contains(key);
	}

	/**
	 * Returns the text after the last separator, or null when there is none. Example: "a/b.jpg"
	 * gives "b.jpg", while "b.jpg" gives null.
	 */
	public static String getPathSubName(String path) {
		String name = null;
		if (!TextUtils.isEmpty(path)) {
			int index = path.lastIndexOf(File.separator);
			if (index != -1) {
				name = path.substring(index + 1);
			}
		}
		return name;

	}

	/**
	 * The result keeps the dot and uses the last one: "b.tar.gz" gives ".gz"; no dot gives null.
	 */
	public static String getPathSuffix(String path) {
		String name = null;
		if (!TextUtils.isEmpty(path)) {
			int index = path.lastIndexOf('.');
			if (index != -1) {
				name = path.substring(index);
			}
		}
		return name;
	}

	public static boolean isNull(String string) {
		if (string == null || string.length() == 0 || string.equals("null")) {
			return true;
		} else {
			return false;
		}
	}

}
