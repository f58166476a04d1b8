package com.ibm.rsaz.analysis.codereview.java.rules.templates;

import com.ibm.icu.util.StringTokenizer;
import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.util.CopyrightUtil;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Comment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;

/** 
 * This template rule detects classes that do not have copyright blocks at the top of the class.
 * <br>
 * The property file for this rule should be written in this form:<br>
 * <br>CopyRightBlock = &lt;COPYRIGHT&gt; <br>
 * For Eg.<br>
 * <br>
 * CopyRightBlock = Copyright \d\d\d\d
 * <br><br>
 * 
 *  The code review will then ensure that each class starts with a multi-line
 *  comment that contains that string.
 *  Special characters need to be escaped with a \, but any other characters are fine.<br>
 *<br>
 *  It also uses IncludePackages and ExcludePackages
 * parameter to determine which classes to analyze and which ones to exclude.
 * <p>
 * IncludePackages will include only classes in the packages and subpackages listed in the parameter <br>
 * ExcludePackages will exclude packages and subpackages listed which are listed in the parameter <br> 
 * </p>
 * The * characters can be used as a wild card, but any other regular expression characters should be escaped using \.
 * Packages should be listed by name and separated by commas.
 * <br><br>
 * @see AbstractCodeReviewRule
 */
public class TemplateCopyright extends AbstractCodeReviewRule{
	/**
	 * String constant corresponding to the parameter that defines
	 * which packages to exclude
	 */
	public static final String EXCLUDE_PARAMETER = "ExcludePackages";
	
	/**
	 * String constant corresponding to the parameter that defines
	 * which packages to include
	 */
	public static final String INCLUDE_PARAMETER = "IncludePackages";
	
	/**
	 * String Constant corresponding to the parameter that 
	 * determines if we should look for if the copyright block has been modified.
	 */
	public static final String IGNORE_MODIFICATION_TIME = "IgnoreModTime";

	/**
	 * @see IRule#analyze(AnalysisHistory, CodeReviewResource)
	 */
	public void analyze(AnalysisHistory history, CodeReviewResource resource) {
		//Extract information from the Analysis Rule
		String historyId = history.getHistoryId();
		// Missing parameters come back as empty strings from extractPattern, so the checks below
		// never see null.
		String excludePattern = extractPattern(EXCLUDE_PARAMETER);
		String includePattern = extractPattern(INCLUDE_PARAMETER);
		String copyrightPattern = extractPattern("CopyRightBlock");
		AnalysisParameter ignoreParameter = getParameter(IGNORE_MODIFICATION_TIME);
		boolean ignoreModificationTime;
		//Extract if you should look to see if the copyright block has been modified
		try {
			// Boolean.valueOf returns false for any text other than "true" in any case; a missing
			// parameter also gives false.
			ignoreModificationTime = ignoreParameter == null ? false : Boolean.valueOf(ignoreParameter.getValue()).booleanValue();
		} catch (NumberFormatException e) {
			ignoreModificationTime = false;
		}
		
		//If Parameter is not set, we can't check for the property
		if(!copyrightPattern.equals("")){
			//Gets the Compilation Unit
			CompilationUnit compilationUnit = resource.getResourceCompUnit();
			// A unit in the default package has no package declaration, so this can be null; later
			// checks guard for that.
			PackageDeclaration packageDeclaration = compilationUnit.getPackage();
			/*
			 * If the package is not to be analyzed according to the rule, we don't need to do anything further
			 */
			if(!shouldAnalyze(packageDeclaration, includePattern, excludePattern)){
				// Package filtering happens before any comment inspection, so excluded packages
				// are never reported even without a comment.
				return;
			}
			//Get a list of comments and types
			List<?> comments = compilationUnit.getCommentList();
			// Only the first type in the unit is checked, and it is the node the result is
			// attached to.
			List<?> types = compilationUnit.types();
			/*
			 * If this unit doesn't have any types in it, we can't do the analysis
			 */
			if(types == null || types.isEmpty()){
				return;
			}
			// The first type may be a class, interface, enum or annotation type declaration.
			AbstractTypeDeclaration typeDeclaration = (AbstractTypeDeclaration)types.get(0);
			SimpleName typeName = typeDeclaration.getName();
			/*
			 * if we have a unit with types but no comments, simply go ahead and mark the code
			 */
			if(comments.isEmpty()){
				resource.generateResultsForASTNode(this, historyId, typeName);
				return;
			}
			Comment firstCommentBlock = (Comment)comments.get(0);
			List<?> imports = compilationUnit.imports();
			// Positions are compared by line, so a comment starting on the same line as the
			// package, first import or type still passes these checks.
			int firstBlockLineNumber = compilationUnit.getLineNumber(firstCommentBlock.getStartPosition());
			if(
			/*
			 * If the first line of the first comment block is contained after the package statement or after any imports
			 * then it definitely has code between the start of the file and the comment block and hence the copyright isn't in the first block.
			 */
			(packageDeclaration!= null && firstBlockLineNumber > compilationUnit.getLineNumber(packageDeclaration.getStartPosition())) ||
			(imports != null && !imports.isEmpty() && firstBlockLineNumber > compilationUnit.getLineNumber(((ImportDeclaration)imports.get(0)).getStartPosition())) ||
			/*
			 * You should also check if the first comment block is contained within the first class.
			 * Another class may have a comment block that precedes the first class and that should be ignored.
			 */
			firstBlockLineNumber > compilationUnit.getLineNumber(typeDeclaration.getStartPosition()) ||
			/*
			 * Finally, we will go ahead and call the CopyrightUtil in order to determine if the comment block conforms to
			 * the pattern described in the parameters
			 * If it isn't generate the results
			 */
			 !(CopyrightUtil.isValidCopyright(
					new File(resource.getIResource().getRawLocation().toOSString()), 
					resource.getASTNodeAsString(firstCommentBlock), 
					copyrightPattern,
					ignoreModificationTime)
				)
			){
				// The result is placed on the first type's name, not on the comment, since the
				// comment may be missing or misplaced.
				resource.generateResultsForASTNode(this, historyId, typeName);
			}
		}
	}
	
	/**
	 * Calculates whether or not Copyright should be analyzed 
	 * based on include and exclude patterns.
	 * If there are no include patterns all packages are included by default
	 * except for the ones specified in the exclude parameter
	 * @param packageDeclaration The package declaration of the unit, may be null
	 * @param includePattern The include pattern
	 * @param excludePattern The exclude pattern
	 * @return true if the packageDeclaration should be analyzed, false otherwise
	 */
	private boolean shouldAnalyze(PackageDeclaration packageDeclaration, String includePattern, String excludePattern){
		// Package names are lowercased here and in csvListContainsName, so include and exclude
		// matching ignores case.
		boolean shouldAnalyze = true;
		String packageName = "";
		if(packageDeclaration != null){
			// The default package keeps the empty name, which matches only an empty pattern entry
			// or a pattern made of wildcards.
			packageName = packageDeclaration.getName().getFullyQualifiedName().toLowerCase();
		} 
		/*
		 * If there are no include patterns specified or include pattern is *,
		 * then we will include the package by default unless their is a matching
		 * exclude pattern.
		 * Otherwise, we will set the Boolean to true to indicate 
		 * that we should include this package undergo analysis if it is found among the pattern that
		 * will determine which packages must undergo analysis.
		 */
		if( includePattern.length() == 0 || includePattern.equals("*")){
			shouldAnalyze = true;
		}else{
			// An explicit include list means packages not listed are skipped.
			shouldAnalyze = csvListContainsName(includePattern, packageName);
		}
		/*
		 *   If there are no exclude packages, we just return the pattern of
		 *   whatever packages there are fit the include pattern.
		 *   Otherwise, if an exclude pattern is found within the package, we return false
		 *   even if an include pattern is found.
		 */
		if(excludePattern.length() == 0){
			return shouldAnalyze;
		}
		// Exclusion wins over inclusion: a package matching both lists is not analyzed.
		shouldAnalyze = shouldAnalyze && !csvListContainsName(excludePattern, packageName); 
		return shouldAnalyze;
	}
	
	/**
	 * Calculates whether or not a list pattern signifies a given packageName.
	 * The pattern supports wildcards, where the * represents 0 or more characters.
	 * This method does not rely on the case of the package.
	 * @param csvPatternList A list of patterns separated by commas that may or may not include * 
	 * @param packageName The name of the package that is to be matched
	 * @return True if the list contains a package which matches the name
	 */
	private boolean csvListContainsName(String csvPatternList, String packageName) {
		boolean contains = false;
		// Entries are split on commas and trimmed, so "a.b, c.*" gives the two patterns "a.b" and
		// "c.*".
		StringTokenizer tokenizer = new StringTokenizer(csvPatternList, ",");
		// The loop stops at the first match.
		while(tokenizer.hasMoreTokens() && !contains){
			String currentPattern = tokenizer.nextToken().trim().toLowerCase();
			if(currentPattern.contains("*")){
				// Quoting first makes dots and other regex characters literal; each * then closes
				// the quote, inserts .* and reopens it. For example "com.*" becomes
				// \Qcom.\E.*\Q\E, which matches "com.x.y" but not "comx".
				currentPattern = Pattern.quote(currentPattern);
				currentPattern = currentPattern.replaceAll("\\*", "\\\\E.*\\\\Q");
				contains = packageName.matches(currentPattern);
			}else {
				// Entries without * must equal the whole package name, so "com.a" does not match
				// subpackage "com.a.b".
				contains = packageName.equals(currentPattern);
			}
		}
		return contains;
	}
	
	/**
	 * Attempts to parse an associated pattern for the given parameter.
	 * @param parameter The name of the parameter to extract
	 * @return The string corresponding to the pattern extracted or an empty string if no pattern was found
	 */
	private String extractPattern(String parameter){
		String pattern = "";
		AnalysisParameter param = getParameter(parameter);
		if(param != null){
			// Values are trimmed, so a value of spaces alone counts as not set.
			pattern = param.getValue().trim();
		}
		return pattern;
	}
}
