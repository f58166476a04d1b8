package com.ibm.rsaz.analysis.codereview.java.rules.templates.quickfix;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.java.quickfix.JavaCodeReviewQuickFix;
import com.ibm.rsaz.analysis.codereview.java.rules.Messages;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Comment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * QuickFix will add a copyright information appended at 
 * the beginning of the file.
 */
public class CopyrightQuickFix extends JavaCodeReviewQuickFix {

	/**
	 * The parameter may hold backslash-n and backslash-t as two literal characters each; these
	 * constants let them become real newline and tab characters before the text is split into
	 * lines.
	 */
	private static final String DOUBLESLAHNEWLINE = "\\n";
	private static final String DOUBLESLAHNTAB = "\\t";
	private static final String CARRIAGE_RETURN = "\r\n";
	private static final String OPEN_SQUARE_BRACES = "[";
	private static final String CLOSED_SQUARE_BRACES = "]";
	/**
	 * Escaped brackets let the date marker be used as literal text inside a regex.
	 */
	private static final String RGEX_OPEN_SQUARE_BRACES = "\\[";
	private static final String RGEX_CLOSED_SQUARE_BRACES = "\\]";
	private static final String COPYRIGHTBLOCK = "CopyRightBlock";
	private static final String ERROR = "Invalid analysis element";

	/**
	 * Returns an empty edit when processing a file-level rule. It will fix
	 * invalid copyright info and replace the old copyright info with the new
	 * copyright info. If no copyright info exists, the configured copyright
	 * block is added.
	 * 
	 * We will use regex and pattern matching to add the current year next to
	 * the start year.
	 * 
	 * @param theNode
	 *            Object to change
	 * @param docToChange
	 *            Modify the root
	 * @return TextEdit Object that describes the changes to a given text
	 *         document or string.
	 */

	public TextEdit fixCodeReviewResult(ASTNode theNode,
			IDocument docToChange) {

		String newStr = null;
		// Counts how many of package, first type and first import start on an earlier line than
		// the first comment; any count above zero means that comment is not a header.
		int replace = 0;
		TextEdit edits = new MultiTextEdit();
		String standard = "";
		String current_year = "";
		boolean is_aligned = false;
		String DATE_SPLIT = Messages.copyright_date;
		String IGNORE_SPLIT = Messages.copyright_ignore;
		String param = getCodeReviewResult()
				.getOwner().getParameter(COPYRIGHTBLOCK).getValue();
		// With no parameter value, the document is untouched and the empty edit is returned.
		if (param != null) {
			standard = param;

			CompilationUnit cu = (CompilationUnit) theNode.getRoot();
			String oldStr = getASTNodeAsString(cu);
			// Taken before oldStr is edited, so the document replacement spans the original text
			// length.
			int length_oldStr = oldStr.length();
			List comments = cu.getCommentList();
			int commentSize = comments.size();

			List cuTypes = cu.types();
			Comment firstComment = null;

			if (commentSize > 0) {

				firstComment = (Comment) comments.get(0);

				int lineNumber = cu.getLineNumber(firstComment.getStartPosition());
				PackageDeclaration pack = cu.getPackage();
				List importsList = cu.imports();
				// The first declared type of any kind, or null when the unit declares none.
				ASTNode typeDecl = cuTypes.isEmpty() ? null : (ASTNode) cuTypes.get(0);

				if (pack != null
						&& lineNumber > cu.getLineNumber(pack.getStartPosition()))
					replace++;

				if (typeDecl != null
						&& lineNumber > cu.getLineNumber(typeDecl.getStartPosition()))
					replace++;
				if (importsList.size() != 0
						&& lineNumber > cu.getLineNumber(((ImportDeclaration) importsList
								.get(0)).getStartPosition()))
					replace++;

			}

			// Without comments, or with a first comment below a declaration, the else branch
			// builds a fresh block and removes nothing.
			if ((commentSize > 0) && (replace <= 0)) {
				standard = standard.replace(DOUBLESLAHNEWLINE, "\n");
				standard = standard.replace(DOUBLESLAHNTAB, "\t");
				standard = standard.replace(CARRIAGE_RETURN, "\n");
				String comment_str = getASTNodeAsString(firstComment);
				String[] comment_str_split = comment_str.split("\\n");
				String[] standard_split = standard.split("\\n");
				int temp_length = standard_split.length;

				for (int i = 0; i < temp_length; i++) {
					if (standard_split[i].equals(IGNORE_SPLIT)) {
						if (i < comment_str_split.length) {
							standard_split[i] = standard_split[i].replace(
									IGNORE_SPLIT, comment_str_split[i]);
						} else
							standard_split[i] = "";

						// A substituted line equal to the next template line is blanked so it is
						// not emitted twice.
						if ((i + 1 < standard_split.length)
								&& standard_split[i].equals(standard_split[i + 1]))
							standard_split[i] = "";
					}
				}

				standard = "";
				for (int j = 0; j < temp_length; j++) {
					if (standard_split[j] != "") {
						standard += standard_split[j];
						if (j != standard_split.length - 1)
							standard += "\n";

						// the date line is aligned when it has neighbours of the same length
						if ((j > 0 && j < temp_length - 1)
								&& standard_split[j].contains(DATE_SPLIT)
								&& standard_split[j].length() == standard_split[j + 1]
										.length()
								&& standard_split[j].length() == standard_split[j - 1]
										.length()) {
							is_aligned = true;
						}
					}
				}

				DATE_SPLIT = DATE_SPLIT.replace(OPEN_SQUARE_BRACES,
						RGEX_OPEN_SQUARE_BRACES);
				DATE_SPLIT = DATE_SPLIT.replace(CLOSED_SQUARE_BRACES,
						RGEX_CLOSED_SQUARE_BRACES);

				// Group 2 runs from the date marker to the end of its line, group 3 is the text
				// before trailing whitespace, and group 5 is the last token plus newline. A date
				// line with no following newline, such as the last line, does not match and the
				// template stays as is.
				Pattern patt1 = Pattern.compile("(.*?)(" + DATE_SPLIT
						+ "(.*?)(\\s*)(\\S*\\n))", Pattern.DOTALL);
				Matcher match1 = patt1.matcher(standard);

				if (match1.find()) {

					String whole = match1.group(2);
					String letters = match1.group(3);
					String endline = match1.group(5);
					int whole_comment_length = whole.length();

					String start_date = "";// starting year in the existing
					// copyright

					String end_date = "";// new year to be added
					String date_seperator = "";// separator between the years
					String date_part = "";
					String temp_date = null;
					// Finds a four-digit year after a non-digit, its separator and an optional
					// second year; for "(C) 2019, 2021 x" this gives start 2019, separator ", "
					// and second year 2021.
					Pattern patt2 = Pattern.compile(
							".*?\\D((\\d{4})(\\W+)((\\d{4})\\W+|).*?\\n)",
							Pattern.DOTALL);
					Matcher match2 = patt2.matcher(comment_str);
					if (match2.find()) {
						start_date = match2.group(2);
						date_seperator = match2.group(3);
						temp_date = match2.group(5);
					}

					// With only one year, its trailing separator is dropped.
					if (temp_date == null)
						date_seperator = "";

					if (!start_date.equals("")) {
						// Example: start 2019 in 2024 with no separator gives "2019,2024"; a start
						// equal to the current year keeps the single year.
						if (!start_date.equals(getCurentYear())) {
							end_date = getCurentYear();

							if (date_seperator.equals("")) {
								date_seperator = ",";
							}
						} else
							date_seperator = "";
					}

					else {
						start_date = getCurentYear();
					}

					date_part = start_date + date_seperator + end_date;

					StringBuffer sb = new StringBuffer(date_part);
					sb.append(letters);
					// Pads the rebuilt line to the template line's length: whole 40, date
					// "2019,2024" 9, letters 10, endline 3 gives 18 spaces, or 16 when not
					// aligned; a non-positive count still gets one space.
					int space_length = whole_comment_length
							- (sb.length() + endline.length());
					if (!is_aligned)
						space_length = space_length - 2;

					if (space_length > 0) {
						for (int m = 0; m < space_length; m++) {

							sb.append(" ");
						}

					} else

						sb.append(" ");

					sb.append(endline);

					// Every occurrence of the original date line text is swapped for the rebuilt
					// one.
					standard = standard.replace(whole, sb.toString());
				}

				// Drops the old header text from the source so the merged block takes its place
				// rather than duplicating it.
				oldStr = AnalysisCorePlugin.replace(oldStr, comment_str, "");

			} // no leading comment to replace
			else {
				standard = standard.replace(DOUBLESLAHNEWLINE, "\n");
				standard = standard.replace(DOUBLESLAHNTAB, "\t");
				standard = standard.replace(CARRIAGE_RETURN, "\n");
				String[] standard_split = standard.split("\\n");
				int temp_length = standard_split.length;

				for (int j = 0; j < temp_length; j++) {
					// Same alignment test as the merge branch, applied to the raw template lines.
					if (standard_split[j] != "" && (j > 0 && j < temp_length - 1)
							&& standard_split[j].contains(DATE_SPLIT)
							&& standard_split[j].length() == standard_split[j + 1]
									.length()
							&& standard_split[j].length() == standard_split[j - 1]
									.length()) {
						is_aligned = true;
					}
				}

				DATE_SPLIT = DATE_SPLIT.replace(OPEN_SQUARE_BRACES,
						RGEX_OPEN_SQUARE_BRACES);
				DATE_SPLIT = DATE_SPLIT.replace(CLOSED_SQUARE_BRACES,
						RGEX_CLOSED_SQUARE_BRACES);
				IGNORE_SPLIT = IGNORE_SPLIT.replace(OPEN_SQUARE_BRACES,
						RGEX_OPEN_SQUARE_BRACES);
				IGNORE_SPLIT = IGNORE_SPLIT.replace(CLOSED_SQUARE_BRACES,
						RGEX_CLOSED_SQUARE_BRACES);

				// get the specific line of our standard
				Pattern patt3 = Pattern.compile("(.*?)(" + DATE_SPLIT
						+ "(.*?)(\\s*)(\\S*\\n))", Pattern.DOTALL);
				Matcher match3 = patt3.matcher(standard);

				if (match3.find()) {
					String whole = match3.group(2);
					String letters = match3.group(3);
					String endline = match3.group(5);
					int whole_length = whole.length();

					// add current year only
					current_year = getCurentYear();

					String replace_string = current_year + letters;
					int replace_length = whole_length
							- (replace_string.length() + endline.length());

					if (!is_aligned)
						replace_length = replace_length - 2;

					// A non-positive count adds no padding here, unlike the merge branch's single
					// space.
					for (int k = 0; k < replace_length; k++)
						replace_string += " ";

					replace_string += endline;

					standard = standard.replace(whole, replace_string);

				}

				// Marker lines are removed with their newline, then any leftover marker; the
				// appended newline separates the block from the code.
				standard = standard.replace(Messages.copyright_ignore + "\n", "");
				standard = standard.replace(Messages.copyright_ignore, "");
				standard += "\n";

			}

			newStr = new StringBuffer().append(standard).append(oldStr).toString();

			try {
				// The document is edited directly, which is why the returned edit has no children.
				docToChange.replace(0, length_oldStr, newStr);

			} catch (BadLocationException b) {
				// Failure is only logged; the document keeps its old text.
				Log.severe(ERROR, b);
			}
		}
		return edits; // return empty TextEdit
	} // end of fixCodeReviewResult

	/**
	 * Helper method that returns the current year.
	 * 
	 * @return String the current year.
	 */

	public String getCurentYear() {
		// The year is formatted by locale without grouping, so 2024 stays "2024".
		Calendar c = Calendar.getInstance();
		int modify_year_actual = c.get(Calendar.YEAR);
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Without grouping, 2024 formats as "2024" rather than "2,024".
		nf.setGroupingUsed(false);
		String string_year2 = nf.format(
				modify_year_actual);
		// Any comma still in the formatted text is removed.
		string_year2 = string_year2.replace(",", "");
		return string_year2;
	}
}
