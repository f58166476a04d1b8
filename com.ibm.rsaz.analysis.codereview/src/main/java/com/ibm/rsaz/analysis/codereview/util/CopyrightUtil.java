package com.ibm.rsaz.analysis.codereview.util;

import java.io.File;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Checks copyright comments.
 */
public class CopyrightUtil {

	/**
	 * Matches four digits starting with 19 or 20 that are not part of a longer run of digits, so
	 * "20231" gives no year.
	 */
	private static final Pattern YEAR = Pattern.compile("(?<!\\d)(19|20)\\d\\d(?!\\d)"); //$NON-NLS-1$

	private CopyrightUtil() {
	}

	/**
	 * @param file the file the comment is in
	 * @param comment the text of the file's first comment
	 * @param pattern a regular expression the comment must contain
	 * @param ignoreModTime false: the latest year in the comment must also be at least the year the file
	 *            was last modified
	 * @return true if the comment is a valid copyright
	 */
	public static boolean isValidCopyright(File file, String comment, String pattern, boolean ignoreModTime) {
		if (comment == null) {
			return false;
		}
		try {
			if (!Pattern.compile(pattern).matcher(comment).find()) {
				return false;
			}
		} catch (PatternSyntaxException e) {
			// A pattern that is not a valid regular expression is looked for as literal text.
			if (!comment.contains(pattern)) {
				return false;
			}
		}
		if (ignoreModTime || file == null || !file.exists()) {
			return true;
		}
		// With no year in the comment, latest stays 0 and the check fails.
		int latest = 0;
		Matcher m = YEAR.matcher(comment);
		while (m.find()) {
			latest = Math.max(latest, Integer.parseInt(m.group()));
		}
		// The modification year is taken in the default time zone.
		Calendar modified = Calendar.getInstance();
		modified.setTimeInMillis(file.lastModified());
		return latest >= modified.get(Calendar.YEAR);
	}
}
