/*
 * Exposes the localized strings used by the constant-declaration quick-fix dialog and the
 * System.getenv quick-fix wizard. At class load, the static block binds each public static String
 * field to the entry of the same name in the plugin's messages bundle.
 */
package com.ibm.rsaz.analysis.codereview.java.rules.base;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * The bundle name is built from the plugin's symbolic name. So
     * CodeReviewRulesPlugin.getDefault() must return a live instance when this class first loads,
     * or static initialization fails.
     */
    private static final String BUNDLE_NAME = CodeReviewRulesPlugin
        .getDefault().getBundle().getSymbolicName()
        + ".messages"; //$NON-NLS-1$

    // Loads the message bundle
    static
    {
        // Binding matches by field name, so renaming a field also requires renaming its key in the
        // messages bundle.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    // Rule ConstantDeclarationQuickFix
    public static String DIALOG_TITLE_RULE_DECLARATION_CONSTANT_QUICKFIX;
    public static String DIALOG_MESSAGE_RULE_DECLARATION_CONSTANT_QUICKFIX;

    // Rule SystemGetenvQuickFix
    public static String WIZARD_TITLE_RULE_PORTABILITY_SYSTEM_GETENV_QUICKFIX;
    public static String WIZARD_FIRST_PAGE_INFO_RULE_PORTABILITY_SYSTEM_GETENV_QUICKFIX;
    public static String WIZARD_FIRST_PAGE_LABEL_TEXT_RULE_PORTABILITY_SYSTEM_GETENV_QUICKFIX;
    public static String WIZARD_SECOND_PAGE_INFO_RULE_PORTABILITY_SYSTEM_GETENV_QUICKFIX;
    public static String WIZARD_SECOND_PAGE_LABEL_TEXT_RULE_PORTABILITY_SYSTEM_GETENV_QUICKFIX;
    public static String WIZARD_SECOND_PAGE_DEFAULT_VALUE_LABEL_RULE_PORTABILITY_SYSTEM_GETENV_QUICKFIX;
    public static String WIZARD_SECOND_PAGE_ERROR_LONG;
    public static String WIZARD_SECOND_PAGE_ERROR_INTEGER;
}
