/*
 * Gives each Eclipse CDT syntax tree node a small integer ID, chosen by the simple name of the
 * node's runtime class, so callers can switch on a number instead of testing types. The public
 * constants hold the IDs under the generic, C and C++ interface names. A constant's value is its
 * row in one shared list, so the same construct carries the same number in every family that has
 * it, and -1 marks rows a family lacks. A static initializer fills a private map from
 * implementation class names (the interface names without the leading I) to those numbers.
 * getNodeID strips the package from the node's class name, looks it up and falls back to -1.
 */
package com.ibm.rsaz.analysis.codereview.cpp;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * Integer type IDs for AST nodes, looked up by the simple name of the
 * node's implementation class.
 * 
 */
public class IASTNodeTypes
{
	// All possible nodes as IDs
	public static final int IASTNode                                    = -1;
	/**
	 * Each value is the row's position in one list of constructs, counted from 0 and shared by all
	 * three families. ArrayDeclarator is row 0, so IASTArrayDeclarator, ICASTArrayDeclarator and
	 * ICPPASTArrayDeclarator all hold 0. A caller that tests for 0 therefore treats an array
	 * declarator the same whatever family produced it.
	 */
	public static final int IASTArrayDeclarator                         = 0;
	/**
	 * A value of -1 means this family has no ID for the row. It equals IASTNode, the fallback
	 * getNodeID returns for unlisted classes, so a -1 here cannot be told apart from "not found".
	 * Row 1 is used only by ICASTArrayDesignator.
	 */
	public static final int IASTArrayDesignator                         = -1;
	public static final int IASTArrayModifier                           = 2;
	public static final int IASTArraySubscriptExpression                = 3;
	public static final int IASTASMDeclaration                          = 4;
	/**
	 * Row 5 is given only in the C++ family, as ICPPASTBaseSpecifier; the generic and C entries
	 * are -1.
	 */
	public static final int IASTBaseSpecifier                           = -1;
	public static final int IASTBinaryExpression                        = 6;
	public static final int IASTBreakStatement                          = 7;
	public static final int IASTCaseStatement                           = 8;
	public static final int IASTCastExpression                          = 9;
	/**
	 * Row 10 exists only as ICPPASTCatchHandler; the generic and C entries for this row are -1.
	 */
	public static final int IASTCatchHandler                            = -1;
	public static final int IASTCompositeTypeSpecifier                  = 11;
	public static final int IASTCompoundStatement                       = 12;
	public static final int IASTConditionalExpression                   = 13;
	public static final int IASTConstructorChainInitializer             = -1;
	public static final int IASTConstructorInitializer                  = -1;
	public static final int IASTContinueStatement                       = 16;
	public static final int IASTConversionName                          = -1;
	/**
	 * Row 18 is set only here; ICASTDeclaration and ICPPASTDeclaration are -1. Only a class whose
	 * simple name is exactly ASTDeclaration is mapped to 18, because the map key is compared as a
	 * string and not by type.
	 */
	public static final int IASTDeclaration                             = 18;
	public static final int IASTDeclarationStatement                    = 19;
	public static final int IASTDeclarator                              = 20;
	public static final int IASTDeclSpecifier                           = 21;
	public static final int IASTDefaultStatement                        = 22;
	public static final int IASTDeleteExpression                        = -1;
	public static final int IASTDesignatedInitializer                   = -1;
	public static final int IASTDesignator                              = -1;
	public static final int IASTDoStatement                             = 26;
	public static final int IASTElaboratedTypeSpecifier                 = 27;
	public static final int IASTEnumerationSpecifier                    = 28;
	public static final int IASTEnumerator                              = 29;
	public static final int IASTExplicitTemplateInstantiation           = -1;
	/**
	 * Row 31 is set only for the generic family; the C and C++ Expression constants are -1. Rows
	 * 32 and 33, the expression list and expression statement, are shared by all three families.
	 */
	public static final int IASTExpression                              = 31;
	public static final int IASTExpressionList                          = 32;
	public static final int IASTExpressionStatement                     = 33;
	public static final int IASTFieldDeclarator                         = 34;
	public static final int IASTFieldDesignator                         = -1;
	public static final int IASTFieldReference                          = 36;
	public static final int IASTForStatement                            = 37;
	public static final int IASTFunctionCallExpression                  = 38;
	public static final int IASTFunctionDeclarator                      = 39;
	public static final int IASTFunctionDefinition                      = 40;
	public static final int IASTFunctionStyleMacroParameter             = 41;
	/**
	 * Row 42 is -1 here and in the C family, and holds 42 only as
	 * ICPPASTFunctionTryBlockDeclarator.
	 */
	public static final int IASTFunctionTryBlockDeclarator              = -1;
	public static final int IASTGotoStatement                           = 43;
	public static final int IASTIdExpression                            = 44;
	public static final int IASTIfStatement                             = 45;
	/**
	 * Rows 46 to 48, the three initializer rows, carry IDs only in the generic family; the C and
	 * C++ entries for them are -1.
	 */
	public static final int IASTInitializer                             = 46;
	public static final int IASTInitializerExpression                   = 47;
	public static final int IASTInitializerList                         = 48;
	public static final int IASTKnRFunctionDeclarator                   = 49;
	public static final int IASTLabelStatement                          = 50;
	public static final int IASTLinkageSpecification                    = -1;
	public static final int IASTLiteralExpression                       = 52;
	/**
	 * Row 53 is set only for the generic family. ICASTName and ICPPASTName are -1, while
	 * ICPPASTQualifiedName has its own row, 82.
	 */
	public static final int IASTName                                    = 53;
	public static final int IASTNamedTypeSpecifier                      = 54;
	public static final int IASTNamespaceAlias                          = -1;
	public static final int IASTNamespaceDefinition                     = -1;
	public static final int IASTNewExpression                           = -1;
	public static final int IASTNullStatement                           = 58;
	public static final int IASTOperatorName                            = -1;
	public static final int IASTParameterDeclaration                    = 60;
	public static final int IASTPointer                                 = 61;
	public static final int IASTPointerOperator                         = 62;
	public static final int IASTPointerToMember                         = -1;
	/**
	 * Rows 64 to 81, the preprocessor and problem rows, hold IDs only in the generic family; every
	 * C and C++ entry for them is -1. A node gets one of these IDs only when its class's simple
	 * name begins with AST, with no C or CPP prefix.
	 */
	public static final int IASTPreprocessorElifStatement               = 64;
	public static final int IASTPreprocessorElseStatement               = 65;
	public static final int IASTPreprocessorEndifStatement              = 66;
	public static final int IASTPreprocessorErrorStatement              = 67;
	/**
	 * The extra padding on this line does not change the value; the number is still the row
	 * position, 68.
	 */
	public static final int IASTPreprocessorFunctionStyleMacroDefinition             = 68;
	public static final int IASTPreprocessorIfdefStatement              = 69;
	public static final int IASTPreprocessorIfndefStatement             = 70;
	public static final int IASTPreprocessorIncludeStatement            = 71;
	public static final int IASTPreprocessorMacroDefinition             = 72;
	public static final int IASTPreprocessorObjectStyleMacroDefinition               = 73;
	public static final int IASTPreprocessorPragmaStatement             = 74;
	public static final int IASTPreprocessorStatement                   = 75;
	public static final int IASTPreprocessorUndefStatement              = 76;
	public static final int IASTProblem                                 = 77;
	public static final int IASTProblemDeclaration                      = 78;
	public static final int IASTProblemExpression                       = 79;
	public static final int IASTProblemStatement                        = 80;
	public static final int IASTProblemTypeId                           = 81;
	/**
	 * Rows 82 and 83 are -1 here and in the C family and are set only as ICPPASTQualifiedName and
	 * ICPPASTReferenceOperator.
	 */
	public static final int IASTQualifiedName                           = -1;
	public static final int IASTReferenceOperator                       = -1;
	public static final int IASTReturnStatement                         = 84;
	public static final int IASTSimpleDeclaration                       = 85;
	public static final int IASTSimpleDeclSpecifier                     = 86;
	public static final int IASTSimpleTypeConstructorExpression         = -1;
	public static final int IASTSimpleTypeTemplateParameter             = -1;
	/**
	 * Rows 89 and 90 are set only in the generic family; ICASTStandardFunctionDeclarator,
	 * ICASTStatement and their C++ counterparts are -1.
	 */
	public static final int IASTStandardFunctionDeclarator              = 89;
	public static final int IASTStatement                               = 90;
	public static final int IASTSwitchStatement                         = 91;
	public static final int IASTTemplateDeclaration                     = -1;
	public static final int IASTTemplatedTypeTemplateParameter          = -1;
	public static final int IASTTemplateId                              = 94;
	public static final int IASTTemplateParameter                       = -1;
	public static final int IASTTemplateSpecialization                  = -1;
	/**
	 * Row 97 is one of the rows all three families share, so a translation unit of any family
	 * yields 97.
	 */
	public static final int IASTTranslationUnit                         = 97;
	public static final int IASTTryBlockStatement                       = -1;
	public static final int IASTTypedefNameSpecifier                    = -1;
	public static final int IASTTypeId                                  = 100;
	public static final int IASTTypeIdExpression                        = 101;
	public static final int IASTTypenameExpression                      = -1;
	public static final int IASTTypeIdInitializerExpression             = -1;
	public static final int IASTUnaryExpression                         = 104;
	public static final int IASTUsingDeclaration                        = -1;
	public static final int IASTUsingDirective                          = -1;
	/**
	 * The map lookup compares strings exactly, so the key for this row must match the class's
	 * simple name character for character, including case, or getNodeID falls back to -1.
	 */
	public static final int IASTVisiblityLabel                          = -1;
	public static final int IASTWhileStatement                          = 108;
	/**
	 * Row 109 has no key in the map built below, so getNodeID never returns 109; this constant and
	 * its C and C++ twins hold the number but are never produced by the lookup.
	 */
	public static final int IASTComment                                 = 109;
	// C Specific nodes
	public static final int ICASTArrayDeclarator                        = 0;
	/**
	 * The C family keeps the row numbers of the generic list, so ICASTIfStatement equals
	 * IASTIfStatement, 45. This family alone uses row 1.
	 */
	public static final int ICASTArrayDesignator                        = 1;
	public static final int ICASTArrayModifier                          = 2;
	public static final int ICASTArraySubscriptExpression               = 3;
	public static final int ICASTASMDeclaration                         = -1;
	public static final int ICASTBaseSpecifier                          = -1;
	public static final int ICASTBinaryExpression                       = 6;
	public static final int ICASTBreakStatement                         = 7;
	public static final int ICASTCaseStatement                          = 8;
	public static final int ICASTCastExpression                         = 9;
	public static final int ICASTCatchHandler                           = -1;
	public static final int ICASTCompositeTypeSpecifier                 = 11;
	public static final int ICASTCompoundStatement                      = 12;
	public static final int ICASTConditionalExpression                  = 13;
	public static final int ICASTConstructorChainInitializer            = -1;
	public static final int ICASTConstructorInitializer                 = -1;
	public static final int ICASTContinueStatement                      = 16;
	public static final int ICASTConversionName                         = -1;
	/**
	 * Here and for ICASTDeclarator the C family has -1, while IASTDeclaration is 18 and
	 * IASTDeclarator is 20. A C node of these kinds is not given the generic ID.
	 */
	public static final int ICASTDeclaration                            = -1;
	public static final int ICASTDeclarationStatement                   = 19;
	public static final int ICASTDeclarator                             = -1;
	public static final int ICASTDeclSpecifier                          = 21;
	public static final int ICASTDefaultStatement                       = 22;
	public static final int ICASTDeleteExpression                       = -1;
	/**
	 * Rows 24 and 25 are set only in the C family; the generic and C++ entries are -1.
	 */
	public static final int ICASTDesignatedInitializer                  = 24;
	public static final int ICASTDesignator                             = 25;
	public static final int ICASTDoStatement                            = 26;
	public static final int ICASTElaboratedTypeSpecifier                = 27;
	public static final int ICASTEnumerationSpecifier                   = 28;
	public static final int ICASTEnumerator                             = -1;
	public static final int ICASTExplicitTemplateInstantiation          = -1;
	public static final int ICASTExpression                             = -1;
	public static final int ICASTExpressionList                         = 32;
	public static final int ICASTExpressionStatement                    = 33;
	public static final int ICASTFieldDeclarator                        = -1;
	/**
	 * Row 35 is set only as ICASTFieldDesignator; the generic and C++ field designator entries are
	 * -1.
	 */
	public static final int ICASTFieldDesignator                        = 35;
	public static final int ICASTFieldReference                         = -1;
	public static final int ICASTForStatement                           = 37;
	public static final int ICASTFunctionCallExpression                 = 38;
	public static final int ICASTFunctionDeclarator                     = 39;
	public static final int ICASTFunctionDefinition                     = 40;
	public static final int ICASTFunctionStyleMacroParameter            = -1;
	public static final int ICASTFunctionTryBlockDeclarator             = -1;
	public static final int ICASTGotoStatement                          = 43;
	public static final int ICASTIdExpression                           = 44;
	public static final int ICASTIfStatement                            = 45;
	public static final int ICASTInitializer                            = -1;
	public static final int ICASTInitializerExpression                  = -1;
	public static final int ICASTInitializerList                        = -1;
	public static final int ICASTKnRFunctionDeclarator                  = 49;
	public static final int ICASTLabelStatement                         = -1;
	public static final int ICASTLinkageSpecification                   = -1;
	public static final int ICASTLiteralExpression                      = 52;
	/**
	 * ICASTName is -1, so a C name node whose class is CASTName resolves to -1, the same result as
	 * an unknown class.
	 */
	public static final int ICASTName                                   = -1;
	public static final int ICASTNamedTypeSpecifier                     = -1;
	public static final int ICASTNamespaceAlias                         = -1;
	public static final int ICASTNamespaceDefinition                    = -1;
	public static final int ICASTNewExpression                          = -1;
	public static final int ICASTNullStatement                          = 58;
	public static final int ICASTOperatorName                           = -1;
	public static final int ICASTParameterDeclaration                   = -1;
	public static final int ICASTPointer                                = 61;
	public static final int ICASTPointerOperator                        = -1;
	public static final int ICASTPointerToMember                        = -1;
	/**
	 * Every C preprocessor and problem entry from here to ICASTProblemTypeId is -1, so these rows
	 * resolve to IDs only through the generic AST keys.
	 */
	public static final int ICASTPreprocessorElifStatement              = -1;
	public static final int ICASTPreprocessorElseStatement              = -1;
	public static final int ICASTPreprocessorEndifStatement             = -1;
	public static final int ICASTPreprocessorErrorStatement             = -1;
	public static final int ICASTPreprocessorFunctionStyleMacroDefinition            = -1;
	public static final int ICASTPreprocessorIfdefStatement             = -1;
	public static final int ICASTPreprocessorIfndefStatement            = -1;
	public static final int ICASTPreprocessorIncludeStatement           = -1;
	public static final int ICASTPreprocessorMacroDefinition            = -1;
	public static final int ICASTPreprocessorObjectStyleMacroDefinition              = -1;
	public static final int ICASTPreprocessorPragmaStatement            = -1;
	public static final int ICASTPreprocessorStatement                  = -1;
	public static final int ICASTPreprocessorUndefStatement             = -1;
	public static final int ICASTProblem                                = -1;
	public static final int ICASTProblemDeclaration                     = -1;
	public static final int ICASTProblemExpression                      = -1;
	public static final int ICASTProblemStatement                       = -1;
	public static final int ICASTProblemTypeId                          = -1;
	public static final int ICASTQualifiedName                          = -1;
	public static final int ICASTReferenceOperator                      = -1;
	public static final int ICASTReturnStatement                        = 84;
	public static final int ICASTSimpleDeclaration                      = 85;
	public static final int ICASTSimpleDeclSpecifier                    = 86;
	public static final int ICASTSimpleTypeConstructorExpression        = -1;
	public static final int ICASTSimpleTypeTemplateParameter            = -1;
	public static final int ICASTStandardFunctionDeclarator             = -1;
	public static final int ICASTStatement                              = -1;
	public static final int ICASTSwitchStatement                        = 91;
	public static final int ICASTTemplateDeclaration                    = -1;
	public static final int ICASTTemplatedTypeTemplateParameter         = -1;
	public static final int ICASTTemplateId                             = -1;
	public static final int ICASTTemplateParameter                      = -1;
	public static final int ICASTTemplateSpecialization                 = -1;
	public static final int ICASTTranslationUnit                        = 97;
	public static final int ICASTTryBlockStatement                      = -1;
	/**
	 * Row 99 is set only in the C family; IASTTypedefNameSpecifier and ICPPASTTypedefNameSpecifier
	 * are -1.
	 */
	public static final int ICASTTypedefNameSpecifier                   = 99;
	public static final int ICASTTypeId                                 = -1;
	public static final int ICASTTypeIdExpression                       = -1;
	public static final int ICASTTypenameExpression                     = -1;
	/**
	 * Row 103 is set only in the C family; the generic and C++ entries are -1.
	 */
	public static final int ICASTTypeIdInitializerExpression            = 103;
	public static final int ICASTUnaryExpression                        = 104;
	public static final int ICASTUsingDeclaration                       = -1;
	public static final int ICASTUsingDirective                         = -1;
	public static final int ICASTVisiblityLabel                         = -1;
	public static final int ICASTWhileStatement                         = 108;
	/**
	 * Like IASTComment, this 109 has no map key, so the lookup never yields it.
	 */
	public static final int ICASTComment                                = 109;
	// C++ Specific nodes
	public static final int ICPPASTArrayDeclarator                      = 0;
	/**
	 * The C++ family again keeps the shared row numbers. ICPPASTIfStatement is 45, the same as the
	 * generic and C entries.
	 */
	public static final int ICPPASTArrayDesignator                      = -1;
	public static final int ICPPASTArrayModifier                        = -1;
	public static final int ICPPASTArraySubscriptExpression             = 3;
	public static final int ICPPASTASMDeclaration                       = -1;
	/**
	 * Row 5 in this family is the only non-negative base specifier entry in the file.
	 */
	public static final int ICPPASTBaseSpecifier                        = 5;
	public static final int ICPPASTBinaryExpression                     = 6;
	public static final int ICPPASTBreakStatement                       = 7;
	public static final int ICPPASTCaseStatement                        = 8;
	public static final int ICPPASTCastExpression                       = 9;
	public static final int ICPPASTCatchHandler                         = 10;
	public static final int ICPPASTCompositeTypeSpecifier               = 11;
	public static final int ICPPASTCompoundStatement                    = 12;
	public static final int ICPPASTConditionalExpression                = 13;
	/**
	 * Rows 14, 15 and 17 are set only in the C++ family; the generic and C entries for them are
	 * -1.
	 */
	public static final int ICPPASTConstructorChainInitializer          = 14;
	public static final int ICPPASTConstructorInitializer               = 15;
	public static final int ICPPASTContinueStatement                    = 16;
	public static final int ICPPASTConversionName                       = 17;
	public static final int ICPPASTDeclaration                          = -1;
	public static final int ICPPASTDeclarationStatement                 = 19;
	public static final int ICPPASTDeclarator                           = 20;
	public static final int ICPPASTDeclSpecifier                        = 21;
	public static final int ICPPASTDefaultStatement                     = 22;
	/**
	 * Row 23 is set only here; IASTDeleteExpression and ICASTDeleteExpression are -1.
	 */
	public static final int ICPPASTDeleteExpression                     = 23;
	public static final int ICPPASTDesignatedInitializer                = -1;
	public static final int ICPPASTDesignator                           = -1;
	public static final int ICPPASTDoStatement                          = 26;
	public static final int ICPPASTElaboratedTypeSpecifier              = 27;
	public static final int ICPPASTEnumerationSpecifier                 = -1;
	public static final int ICPPASTEnumerator                           = -1;
	/**
	 * Row 30 is set only here, as is row 42 further down for the function try block declarator.
	 */
	public static final int ICPPASTExplicitTemplateInstantiation        = 30;
	public static final int ICPPASTExpression                           = -1;
	public static final int ICPPASTExpressionList                       = 32;
	public static final int ICPPASTExpressionStatement                  = 33;
	public static final int ICPPASTFieldDeclarator                      = -1;
	public static final int ICPPASTFieldDesignator                      = -1;
	public static final int ICPPASTFieldReference                       = 36;
	public static final int ICPPASTForStatement                         = 37;
	public static final int ICPPASTFunctionCallExpression               = 38;
	public static final int ICPPASTFunctionDeclarator                   = 39;
	public static final int ICPPASTFunctionDefinition                   = 40;
	public static final int ICPPASTFunctionStyleMacroParameter          = -1;
	public static final int ICPPASTFunctionTryBlockDeclarator           = 42;
	public static final int ICPPASTGotoStatement                        = 43;
	public static final int ICPPASTIdExpression                         = 44;
	public static final int ICPPASTIfStatement                          = 45;
	public static final int ICPPASTInitializer                          = -1;
	public static final int ICPPASTInitializerExpression                = -1;
	public static final int ICPPASTInitializerList                      = -1;
	public static final int ICPPASTKnRFunctionDeclarator                = -1;
	public static final int ICPPASTLabelStatement                       = -1;
	/**
	 * Rows 51, 55, 56, 57 and 59 are set only in the C++ family.
	 */
	public static final int ICPPASTLinkageSpecification                 = 51;
	public static final int ICPPASTLiteralExpression                    = 52;
	public static final int ICPPASTName                                 = -1;
	public static final int ICPPASTNamedTypeSpecifier                   = 54;
	/**
	 * Both generic and C entries for rows 55 to 57 are -1, so only a class named
	 * CPPASTNamespaceAlias, CPPASTNamespaceDefinition or CPPASTNewExpression maps to these
	 * numbers.
	 */
	public static final int ICPPASTNamespaceAlias                       = 55;
	public static final int ICPPASTNamespaceDefinition                  = 56;
	public static final int ICPPASTNewExpression                        = 57;
	public static final int ICPPASTNullStatement                        = 58;
	public static final int ICPPASTOperatorName                         = 59;
	public static final int ICPPASTParameterDeclaration                 = 60;
	public static final int ICPPASTPointer                              = -1;
	public static final int ICPPASTPointerOperator                      = -1;
	/**
	 * Row 63 is set only here; the generic and C pointer-to-member entries are -1.
	 */
	public static final int ICPPASTPointerToMember                      = 63;
	public static final int ICPPASTPreprocessorElifStatement            = -1;
	public static final int ICPPASTPreprocessorElseStatement            = -1;
	public static final int ICPPASTPreprocessorEndifStatement           = -1;
	public static final int ICPPASTPreprocessorErrorStatement           = -1;
	public static final int ICPPASTPreprocessorFunctionStyleMacroDefinition          = -1;
	public static final int ICPPASTPreprocessorIfdefStatement           = -1;
	public static final int ICPPASTPreprocessorIfndefStatement          = -1;
	public static final int ICPPASTPreprocessorIncludeStatement         = -1;
	public static final int ICPPASTPreprocessorMacroDefinition          = -1;
	public static final int ICPPASTPreprocessorObjectStyleMacroDefinition            = -1;
	public static final int ICPPASTPreprocessorPragmaStatement          = -1;
	public static final int ICPPASTPreprocessorStatement                = -1;
	public static final int ICPPASTPreprocessorUndefStatement           = -1;
	public static final int ICPPASTProblem                              = -1;
	public static final int ICPPASTProblemDeclaration                   = -1;
	public static final int ICPPASTProblemExpression                    = -1;
	public static final int ICPPASTProblemStatement                     = -1;
	public static final int ICPPASTProblemTypeId                        = -1;
	/**
	 * Rows 82 and 83 are set only here. A C++ qualified name therefore gets 82, while a plain
	 * CPPASTName gets -1.
	 */
	public static final int ICPPASTQualifiedName                        = 82;
	public static final int ICPPASTReferenceOperator                    = 83;
	public static final int ICPPASTReturnStatement                      = 84;
	public static final int ICPPASTSimpleDeclaration                    = 85;
	public static final int ICPPASTSimpleDeclSpecifier                  = 86;
	/**
	 * Rows 87, 88, 92, 93, 95, 96 and 98 from here to ICPPASTTryBlockStatement are set only in the
	 * C++ family. Row 94 is shared with IASTTemplateId, and row 97 is shared by all three
	 * families.
	 */
	public static final int ICPPASTSimpleTypeConstructorExpression      = 87;
	public static final int ICPPASTSimpleTypeTemplateParameter          = 88;
	public static final int ICPPASTStandardFunctionDeclarator           = -1;
	public static final int ICPPASTStatement                            = -1;
	public static final int ICPPASTSwitchStatement                      = 91;
	public static final int ICPPASTTemplateDeclaration                  = 92;
	public static final int ICPPASTTemplatedTypeTemplateParameter       = 93;
	public static final int ICPPASTTemplateId                           = 94;
	public static final int ICPPASTTemplateParameter                    = 95;
	public static final int ICPPASTTemplateSpecialization               = 96;
	public static final int ICPPASTTranslationUnit                      = 97;
	public static final int ICPPASTTryBlockStatement                    = 98;
	public static final int ICPPASTTypedefNameSpecifier                 = -1;
	public static final int ICPPASTTypeId                               = -1;
	public static final int ICPPASTTypeIdExpression                     = 101;
	/**
	 * Row 102 is set only here; the generic and C entries are -1.
	 */
	public static final int ICPPASTTypenameExpression                   = 102;
	public static final int ICPPASTTypeIdInitializerExpression          = -1;
	public static final int ICPPASTUnaryExpression                      = 104;
	/**
	 * Rows 105 to 107 are set only in the C++ family.
	 */
	public static final int ICPPASTUsingDeclaration                     = 105;
	public static final int ICPPASTUsingDirective                       = 106;
	public static final int ICPPASTVisiblityLabel                       = 107;
	public static final int ICPPASTWhileStatement                       = 108;
	/**
	 * This 109 also has no map key, so getNodeID never returns it.
	 */
	public static final int ICPPASTComment                              = 109;


	/* map from java type name to integer constants */
	private static Map<String,Object> NameToIDMap = new HashMap<String,Object>();

	/* static intializer, intialize the map */
	static
	{
		// The map holds literal numbers, not references to the constants above, so changing a
		// constant leaves its map entry unchanged; both must be edited together. Each key is a
		// simple class name without the leading I, and here ASTArrayDeclarator stores 0, matching
		// IASTArrayDeclarator. A second put on the same key would replace the first value, because
		// HashMap keeps one value per key. The map is written only in this initializer, which runs
		// once when the class is initialized, before any call to getNodeID can read it.
		NameToIDMap.put("ASTArrayDeclarator", new Integer( 0 ) );
		// A stored -1 and a missing key end the same way: getNodeID returns -1 through the found
		// branch for the first and through the fallback for the second.
		NameToIDMap.put("ASTArrayDesignator", new Integer( -1 ) );
		NameToIDMap.put("ASTArrayModifier", new Integer( 2 ) );
		NameToIDMap.put("ASTArraySubscriptExpression", new Integer( 3 ) );
		NameToIDMap.put("ASTASMDeclaration", new Integer( 4 ) );
		NameToIDMap.put("ASTBaseSpecifier", new Integer( -1 ) );
		NameToIDMap.put("ASTBinaryExpression", new Integer( 6 ) );
		NameToIDMap.put("ASTBreakStatement", new Integer( 7 ) );
		NameToIDMap.put("ASTCaseStatement", new Integer( 8 ) );
		NameToIDMap.put("ASTCastExpression", new Integer( 9 ) );
		NameToIDMap.put("ASTCatchHandler", new Integer( -1 ) );
		NameToIDMap.put("ASTCompositeTypeSpecifier", new Integer( 11 ) );
		NameToIDMap.put("ASTCompoundStatement", new Integer( 12 ) );
		NameToIDMap.put("ASTConditionalExpression", new Integer( 13 ) );
		NameToIDMap.put("ASTConstructorChainInitializer", new Integer( -1 ) );
		NameToIDMap.put("ASTConstructorInitializer", new Integer( -1 ) );
		NameToIDMap.put("ASTContinueStatement", new Integer( 16 ) );
		NameToIDMap.put("ASTConversionName", new Integer( -1 ) );
		// The key must equal the runtime class's simple name exactly. A subclass named anything
		// else gets -1, even though it is an ASTDeclaration by type, because the lookup is by name
		// and not by instanceof.
		NameToIDMap.put("ASTDeclaration", new Integer( 18 ) );
		NameToIDMap.put("ASTDeclarationStatement", new Integer( 19 ) );
		NameToIDMap.put("ASTDeclarator", new Integer( 20 ) );
		NameToIDMap.put("ASTDeclSpecifier", new Integer( 21 ) );
		NameToIDMap.put("ASTDefaultStatement", new Integer( 22 ) );
		NameToIDMap.put("ASTDeleteExpression", new Integer( -1 ) );
		NameToIDMap.put("ASTDesignatedInitializer", new Integer( -1 ) );
		NameToIDMap.put("ASTDesignator", new Integer( -1 ) );
		NameToIDMap.put("ASTDoStatement", new Integer( 26 ) );
		NameToIDMap.put("ASTElaboratedTypeSpecifier", new Integer( 27 ) );
		NameToIDMap.put("ASTEnumerationSpecifier", new Integer( 28 ) );
		NameToIDMap.put("ASTEnumerator", new Integer( 29 ) );
		NameToIDMap.put("ASTExplicitTemplateInstantiation", new Integer( -1 ) );
		NameToIDMap.put("ASTExpression", new Integer( 31 ) );
		NameToIDMap.put("ASTExpressionList", new Integer( 32 ) );
		NameToIDMap.put("ASTExpressionStatement", new Integer( 33 ) );
		NameToIDMap.put("ASTFieldDeclarator", new Integer( 34 ) );
		NameToIDMap.put("ASTFieldDesignator", new Integer( -1 ) );
		NameToIDMap.put("ASTFieldReference", new Integer( 36 ) );
		NameToIDMap.put("ASTForStatement", new Integer( 37 ) );
		NameToIDMap.put("ASTFunctionCallExpression", new Integer( 38 ) );
		NameToIDMap.put("ASTFunctionDeclarator", new Integer( 39 ) );
		NameToIDMap.put("ASTFunctionDefinition", new Integer( 40 ) );
		NameToIDMap.put("ASTFunctionStyleMacroParameter", new Integer( 41 ) );
		NameToIDMap.put("ASTFunctionTryBlockDeclarator", new Integer( -1 ) );
		NameToIDMap.put("ASTGotoStatement", new Integer( 43 ) );
		NameToIDMap.put("ASTIdExpression", new Integer( 44 ) );
		NameToIDMap.put("ASTIfStatement", new Integer( 45 ) );
		NameToIDMap.put("ASTInitializer", new Integer( 46 ) );
		NameToIDMap.put("ASTInitializerExpression", new Integer( 47 ) );
		NameToIDMap.put("ASTInitializerList", new Integer( 48 ) );
		NameToIDMap.put("ASTKnRFunctionDeclarator", new Integer( 49 ) );
		NameToIDMap.put("ASTLabelStatement", new Integer( 50 ) );
		NameToIDMap.put("ASTLinkageSpecification", new Integer( -1 ) );
		NameToIDMap.put("ASTLiteralExpression", new Integer( 52 ) );
		NameToIDMap.put("ASTName", new Integer( 53 ) );
		NameToIDMap.put("ASTNamedTypeSpecifier", new Integer( 54 ) );
		NameToIDMap.put("ASTNamespaceAlias", new Integer( -1 ) );
		NameToIDMap.put("ASTNamespaceDefinition", new Integer( -1 ) );
		NameToIDMap.put("ASTNewExpression", new Integer( -1 ) );
		NameToIDMap.put("ASTNullStatement", new Integer( 58 ) );
		NameToIDMap.put("ASTOperatorName", new Integer( -1 ) );
		NameToIDMap.put("ASTParameterDeclaration", new Integer( 60 ) );
		NameToIDMap.put("ASTPointer", new Integer( 61 ) );
		NameToIDMap.put("ASTPointerOperator", new Integer( 62 ) );
		NameToIDMap.put("ASTPointerToMember", new Integer( -1 ) );
		// These AST preprocessor keys are the only entries that give the preprocessor rows 64 to
		// 81 a non-negative ID; the CAST and CPPAST keys for the same rows store -1.
		NameToIDMap.put("ASTPreprocessorElifStatement", new Integer( 64 ) );
		NameToIDMap.put("ASTPreprocessorElseStatement", new Integer( 65 ) );
		NameToIDMap.put("ASTPreprocessorEndifStatement", new Integer( 66 ) );
		NameToIDMap.put("ASTPreprocessorErrorStatement", new Integer( 67 ) );
		NameToIDMap.put("ASTPreprocessorFunctionStyleMacroDefinition", new Integer( 68 ) );
		NameToIDMap.put("ASTPreprocessorIfdefStatement", new Integer( 69 ) );
		NameToIDMap.put("ASTPreprocessorIfndefStatement", new Integer( 70 ) );
		NameToIDMap.put("ASTPreprocessorIncludeStatement", new Integer( 71 ) );
		NameToIDMap.put("ASTPreprocessorMacroDefinition", new Integer( 72 ) );
		NameToIDMap.put("ASTPreprocessorObjectStyleMacroDefinition", new Integer( 73 ) );
		NameToIDMap.put("ASTPreprocessorPragmaStatement", new Integer( 74 ) );
		NameToIDMap.put("ASTPreprocessorStatement", new Integer( 75 ) );
		NameToIDMap.put("ASTPreprocessorUndefStatement", new Integer( 76 ) );
		NameToIDMap.put("ASTProblem", new Integer( 77 ) );
		NameToIDMap.put("ASTProblemDeclaration", new Integer( 78 ) );
		NameToIDMap.put("ASTProblemExpression", new Integer( 79 ) );
		NameToIDMap.put("ASTProblemStatement", new Integer( 80 ) );
		NameToIDMap.put("ASTProblemTypeId", new Integer( 81 ) );
		NameToIDMap.put("ASTQualifiedName", new Integer( -1 ) );
		NameToIDMap.put("ASTReferenceOperator", new Integer( -1 ) );
		NameToIDMap.put("ASTReturnStatement", new Integer( 84 ) );
		NameToIDMap.put("ASTSimpleDeclaration", new Integer( 85 ) );
		NameToIDMap.put("ASTSimpleDeclSpecifier", new Integer( 86 ) );
		NameToIDMap.put("ASTSimpleTypeConstructorExpression", new Integer( -1 ) );
		NameToIDMap.put("ASTSimpleTypeTemplateParameter", new Integer( -1 ) );
		NameToIDMap.put("ASTStandardFunctionDeclarator", new Integer( 89 ) );
		NameToIDMap.put("ASTStatement", new Integer( 90 ) );
		NameToIDMap.put("ASTSwitchStatement", new Integer( 91 ) );
		NameToIDMap.put("ASTTemplateDeclaration", new Integer( -1 ) );
		NameToIDMap.put("ASTTemplatedTypeTemplateParameter", new Integer( -1 ) );
		NameToIDMap.put("ASTTemplateId", new Integer( 94 ) );
		NameToIDMap.put("ASTTemplateParameter", new Integer( -1 ) );
		NameToIDMap.put("ASTTemplateSpecialization", new Integer( -1 ) );
		NameToIDMap.put("ASTTranslationUnit", new Integer( 97 ) );
		NameToIDMap.put("ASTTryBlockStatement", new Integer( -1 ) );
		NameToIDMap.put("ASTTypedefNameSpecifier", new Integer( -1 ) );
		NameToIDMap.put("ASTTypeId", new Integer( 100 ) );
		NameToIDMap.put("ASTTypeIdExpression", new Integer( 101 ) );
		NameToIDMap.put("ASTTypenameExpression", new Integer( -1 ) );
		NameToIDMap.put("ASTTypeIdInitializerExpression", new Integer( -1 ) );
		NameToIDMap.put("ASTUnaryExpression", new Integer( 104 ) );
		NameToIDMap.put("ASTUsingDeclaration", new Integer( -1 ) );
		NameToIDMap.put("ASTUsingDirective", new Integer( -1 ) );
		NameToIDMap.put("ASTVisiblityLabel", new Integer( -1 ) );
		// This is the last generic key; no ASTComment key follows, which is why 109 is never
		// returned.
		NameToIDMap.put("ASTWhileStatement", new Integer( 108 ) );
		// The C keys begin here. Since they carry the CAST prefix, none can collide with an AST or
		// CPPAST key. CASTArrayDesignator stores 1, the only entry holding that value.
		NameToIDMap.put("CASTArrayDeclarator", new Integer( 0 ) );
		NameToIDMap.put("CASTArrayDesignator", new Integer( 1 ) );
		NameToIDMap.put("CASTArrayModifier", new Integer( 2 ) );
		NameToIDMap.put("CASTArraySubscriptExpression", new Integer( 3 ) );
		NameToIDMap.put("CASTASMDeclaration", new Integer( -1 ) );
		NameToIDMap.put("CASTBaseSpecifier", new Integer( -1 ) );
		NameToIDMap.put("CASTBinaryExpression", new Integer( 6 ) );
		NameToIDMap.put("CASTBreakStatement", new Integer( 7 ) );
		NameToIDMap.put("CASTCaseStatement", new Integer( 8 ) );
		NameToIDMap.put("CASTCastExpression", new Integer( 9 ) );
		NameToIDMap.put("CASTCatchHandler", new Integer( -1 ) );
		NameToIDMap.put("CASTCompositeTypeSpecifier", new Integer( 11 ) );
		NameToIDMap.put("CASTCompoundStatement", new Integer( 12 ) );
		NameToIDMap.put("CASTConditionalExpression", new Integer( 13 ) );
		NameToIDMap.put("CASTConstructorChainInitializer", new Integer( -1 ) );
		NameToIDMap.put("CASTConstructorInitializer", new Integer( -1 ) );
		NameToIDMap.put("CASTContinueStatement", new Integer( 16 ) );
		NameToIDMap.put("CASTConversionName", new Integer( -1 ) );
		NameToIDMap.put("CASTDeclaration", new Integer( -1 ) );
		NameToIDMap.put("CASTDeclarationStatement", new Integer( 19 ) );
		NameToIDMap.put("CASTDeclarator", new Integer( -1 ) );
		NameToIDMap.put("CASTDeclSpecifier", new Integer( 21 ) );
		NameToIDMap.put("CASTDefaultStatement", new Integer( 22 ) );
		NameToIDMap.put("CASTDeleteExpression", new Integer( -1 ) );
		NameToIDMap.put("CASTDesignatedInitializer", new Integer( 24 ) );
		NameToIDMap.put("CASTDesignator", new Integer( 25 ) );
		NameToIDMap.put("CASTDoStatement", new Integer( 26 ) );
		NameToIDMap.put("CASTElaboratedTypeSpecifier", new Integer( 27 ) );
		NameToIDMap.put("CASTEnumerationSpecifier", new Integer( 28 ) );
		NameToIDMap.put("CASTEnumerator", new Integer( -1 ) );
		NameToIDMap.put("CASTExplicitTemplateInstantiation", new Integer( -1 ) );
		NameToIDMap.put("CASTExpression", new Integer( -1 ) );
		NameToIDMap.put("CASTExpressionList", new Integer( 32 ) );
		NameToIDMap.put("CASTExpressionStatement", new Integer( 33 ) );
		NameToIDMap.put("CASTFieldDeclarator", new Integer( -1 ) );
		NameToIDMap.put("CASTFieldDesignator", new Integer( 35 ) );
		NameToIDMap.put("CASTFieldReference", new Integer( -1 ) );
		NameToIDMap.put("CASTForStatement", new Integer( 37 ) );
		NameToIDMap.put("CASTFunctionCallExpression", new Integer( 38 ) );
		NameToIDMap.put("CASTFunctionDeclarator", new Integer( 39 ) );
		NameToIDMap.put("CASTFunctionDefinition", new Integer( 40 ) );
		NameToIDMap.put("CASTFunctionStyleMacroParameter", new Integer( -1 ) );
		NameToIDMap.put("CASTFunctionTryBlockDeclarator", new Integer( -1 ) );
		NameToIDMap.put("CASTGotoStatement", new Integer( 43 ) );
		NameToIDMap.put("CASTIdExpression", new Integer( 44 ) );
		NameToIDMap.put("CASTIfStatement", new Integer( 45 ) );
		NameToIDMap.put("CASTInitializer", new Integer( -1 ) );
		NameToIDMap.put("CASTInitializerExpression", new Integer( -1 ) );
		NameToIDMap.put("CASTInitializerList", new Integer( -1 ) );
		NameToIDMap.put("CASTKnRFunctionDeclarator", new Integer( 49 ) );
		NameToIDMap.put("CASTLabelStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTLinkageSpecification", new Integer( -1 ) );
		NameToIDMap.put("CASTLiteralExpression", new Integer( 52 ) );
		// CASTName stores -1, so a C name node and a class missing from the map get the same
		// result.
		NameToIDMap.put("CASTName", new Integer( -1 ) );
		NameToIDMap.put("CASTNamedTypeSpecifier", new Integer( -1 ) );
		NameToIDMap.put("CASTNamespaceAlias", new Integer( -1 ) );
		NameToIDMap.put("CASTNamespaceDefinition", new Integer( -1 ) );
		NameToIDMap.put("CASTNewExpression", new Integer( -1 ) );
		NameToIDMap.put("CASTNullStatement", new Integer( 58 ) );
		NameToIDMap.put("CASTOperatorName", new Integer( -1 ) );
		NameToIDMap.put("CASTParameterDeclaration", new Integer( -1 ) );
		NameToIDMap.put("CASTPointer", new Integer( 61 ) );
		NameToIDMap.put("CASTPointerOperator", new Integer( -1 ) );
		NameToIDMap.put("CASTPointerToMember", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorElifStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorElseStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorEndifStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorErrorStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorFunctionStyleMacroDefinition", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorIfdefStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorIfndefStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorIncludeStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorMacroDefinition", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorObjectStyleMacroDefinition", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorPragmaStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTPreprocessorUndefStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTProblem", new Integer( -1 ) );
		NameToIDMap.put("CASTProblemDeclaration", new Integer( -1 ) );
		NameToIDMap.put("CASTProblemExpression", new Integer( -1 ) );
		NameToIDMap.put("CASTProblemStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTProblemTypeId", new Integer( -1 ) );
		NameToIDMap.put("CASTQualifiedName", new Integer( -1 ) );
		NameToIDMap.put("CASTReferenceOperator", new Integer( -1 ) );
		NameToIDMap.put("CASTReturnStatement", new Integer( 84 ) );
		NameToIDMap.put("CASTSimpleDeclaration", new Integer( 85 ) );
		NameToIDMap.put("CASTSimpleDeclSpecifier", new Integer( 86 ) );
		NameToIDMap.put("CASTSimpleTypeConstructorExpression", new Integer( -1 ) );
		NameToIDMap.put("CASTSimpleTypeTemplateParameter", new Integer( -1 ) );
		NameToIDMap.put("CASTStandardFunctionDeclarator", new Integer( -1 ) );
		NameToIDMap.put("CASTStatement", new Integer( -1 ) );
		NameToIDMap.put("CASTSwitchStatement", new Integer( 91 ) );
		NameToIDMap.put("CASTTemplateDeclaration", new Integer( -1 ) );
		NameToIDMap.put("CASTTemplatedTypeTemplateParameter", new Integer( -1 ) );
		NameToIDMap.put("CASTTemplateId", new Integer( -1 ) );
		NameToIDMap.put("CASTTemplateParameter", new Integer( -1 ) );
		NameToIDMap.put("CASTTemplateSpecialization", new Integer( -1 ) );
		NameToIDMap.put("CASTTranslationUnit", new Integer( 97 ) );
		NameToIDMap.put("CASTTryBlockStatement", new Integer( -1 ) );
		// CASTTypedefNameSpecifier stores 99, the only entry holding that value.
		NameToIDMap.put("CASTTypedefNameSpecifier", new Integer( 99 ) );
		NameToIDMap.put("CASTTypeId", new Integer( -1 ) );
		NameToIDMap.put("CASTTypeIdExpression", new Integer( -1 ) );
		NameToIDMap.put("CASTTypenameExpression", new Integer( -1 ) );
		NameToIDMap.put("CASTTypeIdInitializerExpression", new Integer( 103 ) );
		NameToIDMap.put("CASTUnaryExpression", new Integer( 104 ) );
		NameToIDMap.put("CASTUsingDeclaration", new Integer( -1 ) );
		NameToIDMap.put("CASTUsingDirective", new Integer( -1 ) );
		NameToIDMap.put("CASTVisiblityLabel", new Integer( -1 ) );
		NameToIDMap.put("CASTWhileStatement", new Integer( 108 ) );
		// The C++ keys begin here. For example, CPPASTBinaryExpression below stores 6, the same as
		// CASTBinaryExpression and ASTBinaryExpression, so a caller testing for 6 handles all
		// three.
		NameToIDMap.put("CPPASTArrayDeclarator", new Integer( 0 ) );
		NameToIDMap.put("CPPASTArrayDesignator", new Integer( -1 ) );
		NameToIDMap.put("CPPASTArrayModifier", new Integer( -1 ) );
		NameToIDMap.put("CPPASTArraySubscriptExpression", new Integer( 3 ) );
		NameToIDMap.put("CPPASTASMDeclaration", new Integer( -1 ) );
		NameToIDMap.put("CPPASTBaseSpecifier", new Integer( 5 ) );
		NameToIDMap.put("CPPASTBinaryExpression", new Integer( 6 ) );
		NameToIDMap.put("CPPASTBreakStatement", new Integer( 7 ) );
		NameToIDMap.put("CPPASTCaseStatement", new Integer( 8 ) );
		NameToIDMap.put("CPPASTCastExpression", new Integer( 9 ) );
		NameToIDMap.put("CPPASTCatchHandler", new Integer( 10 ) );
		NameToIDMap.put("CPPASTCompositeTypeSpecifier", new Integer( 11 ) );
		NameToIDMap.put("CPPASTCompoundStatement", new Integer( 12 ) );
		NameToIDMap.put("CPPASTConditionalExpression", new Integer( 13 ) );
		NameToIDMap.put("CPPASTConstructorChainInitializer", new Integer( 14 ) );
		NameToIDMap.put("CPPASTConstructorInitializer", new Integer( 15 ) );
		NameToIDMap.put("CPPASTContinueStatement", new Integer( 16 ) );
		NameToIDMap.put("CPPASTConversionName", new Integer( 17 ) );
		NameToIDMap.put("CPPASTDeclaration", new Integer( -1 ) );
		NameToIDMap.put("CPPASTDeclarationStatement", new Integer( 19 ) );
		NameToIDMap.put("CPPASTDeclarator", new Integer( 20 ) );
		NameToIDMap.put("CPPASTDeclSpecifier", new Integer( 21 ) );
		NameToIDMap.put("CPPASTDefaultStatement", new Integer( 22 ) );
		NameToIDMap.put("CPPASTDeleteExpression", new Integer( 23 ) );
		NameToIDMap.put("CPPASTDesignatedInitializer", new Integer( -1 ) );
		NameToIDMap.put("CPPASTDesignator", new Integer( -1 ) );
		NameToIDMap.put("CPPASTDoStatement", new Integer( 26 ) );
		NameToIDMap.put("CPPASTElaboratedTypeSpecifier", new Integer( 27 ) );
		NameToIDMap.put("CPPASTEnumerationSpecifier", new Integer( -1 ) );
		NameToIDMap.put("CPPASTEnumerator", new Integer( -1 ) );
		NameToIDMap.put("CPPASTExplicitTemplateInstantiation", new Integer( 30 ) );
		NameToIDMap.put("CPPASTExpression", new Integer( -1 ) );
		NameToIDMap.put("CPPASTExpressionList", new Integer( 32 ) );
		NameToIDMap.put("CPPASTExpressionStatement", new Integer( 33 ) );
		NameToIDMap.put("CPPASTFieldDeclarator", new Integer( -1 ) );
		NameToIDMap.put("CPPASTFieldDesignator", new Integer( -1 ) );
		NameToIDMap.put("CPPASTFieldReference", new Integer( 36 ) );
		NameToIDMap.put("CPPASTForStatement", new Integer( 37 ) );
		NameToIDMap.put("CPPASTFunctionCallExpression", new Integer( 38 ) );
		NameToIDMap.put("CPPASTFunctionDeclarator", new Integer( 39 ) );
		NameToIDMap.put("CPPASTFunctionDefinition", new Integer( 40 ) );
		NameToIDMap.put("CPPASTFunctionStyleMacroParameter", new Integer( -1 ) );
		NameToIDMap.put("CPPASTFunctionTryBlockDeclarator", new Integer( 42 ) );
		NameToIDMap.put("CPPASTGotoStatement", new Integer( 43 ) );
		NameToIDMap.put("CPPASTIdExpression", new Integer( 44 ) );
		NameToIDMap.put("CPPASTIfStatement", new Integer( 45 ) );
		NameToIDMap.put("CPPASTInitializer", new Integer( -1 ) );
		NameToIDMap.put("CPPASTInitializerExpression", new Integer( -1 ) );
		NameToIDMap.put("CPPASTInitializerList", new Integer( -1 ) );
		NameToIDMap.put("CPPASTKnRFunctionDeclarator", new Integer( -1 ) );
		NameToIDMap.put("CPPASTLabelStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTLinkageSpecification", new Integer( 51 ) );
		NameToIDMap.put("CPPASTLiteralExpression", new Integer( 52 ) );
		// CPPASTName stores -1 while CPPASTQualifiedName stores 82, so the two kinds of C++ names
		// get different results.
		NameToIDMap.put("CPPASTName", new Integer( -1 ) );
		NameToIDMap.put("CPPASTNamedTypeSpecifier", new Integer( 54 ) );
		NameToIDMap.put("CPPASTNamespaceAlias", new Integer( 55 ) );
		NameToIDMap.put("CPPASTNamespaceDefinition", new Integer( 56 ) );
		NameToIDMap.put("CPPASTNewExpression", new Integer( 57 ) );
		NameToIDMap.put("CPPASTNullStatement", new Integer( 58 ) );
		NameToIDMap.put("CPPASTOperatorName", new Integer( 59 ) );
		NameToIDMap.put("CPPASTParameterDeclaration", new Integer( 60 ) );
		NameToIDMap.put("CPPASTPointer", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPointerOperator", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPointerToMember", new Integer( 63 ) );
		NameToIDMap.put("CPPASTPreprocessorElifStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorElseStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorEndifStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorErrorStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorFunctionStyleMacroDefinition", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorIfdefStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorIfndefStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorIncludeStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorMacroDefinition", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorObjectStyleMacroDefinition", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorPragmaStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTPreprocessorUndefStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTProblem", new Integer( -1 ) );
		NameToIDMap.put("CPPASTProblemDeclaration", new Integer( -1 ) );
		NameToIDMap.put("CPPASTProblemExpression", new Integer( -1 ) );
		NameToIDMap.put("CPPASTProblemStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTProblemTypeId", new Integer( -1 ) );
		// Entries 82 and 83 match ICPPASTQualifiedName and ICPPASTReferenceOperator; no AST or
		// CAST key stores either value.
		NameToIDMap.put("CPPASTQualifiedName", new Integer( 82 ) );
		NameToIDMap.put("CPPASTReferenceOperator", new Integer( 83 ) );
		NameToIDMap.put("CPPASTReturnStatement", new Integer( 84 ) );
		NameToIDMap.put("CPPASTSimpleDeclaration", new Integer( 85 ) );
		NameToIDMap.put("CPPASTSimpleDeclSpecifier", new Integer( 86 ) );
		NameToIDMap.put("CPPASTSimpleTypeConstructorExpression", new Integer( 87 ) );
		NameToIDMap.put("CPPASTSimpleTypeTemplateParameter", new Integer( 88 ) );
		NameToIDMap.put("CPPASTStandardFunctionDeclarator", new Integer( -1 ) );
		NameToIDMap.put("CPPASTStatement", new Integer( -1 ) );
		NameToIDMap.put("CPPASTSwitchStatement", new Integer( 91 ) );
		NameToIDMap.put("CPPASTTemplateDeclaration", new Integer( 92 ) );
		NameToIDMap.put("CPPASTTemplatedTypeTemplateParameter", new Integer( 93 ) );
		NameToIDMap.put("CPPASTTemplateId", new Integer( 94 ) );
		NameToIDMap.put("CPPASTTemplateParameter", new Integer( 95 ) );
		NameToIDMap.put("CPPASTTemplateSpecialization", new Integer( 96 ) );
		NameToIDMap.put("CPPASTTranslationUnit", new Integer( 97 ) );
		NameToIDMap.put("CPPASTTryBlockStatement", new Integer( 98 ) );
		NameToIDMap.put("CPPASTTypedefNameSpecifier", new Integer( -1 ) );
		NameToIDMap.put("CPPASTTypeId", new Integer( -1 ) );
		NameToIDMap.put("CPPASTTypeIdExpression", new Integer( 101 ) );
		NameToIDMap.put("CPPASTTypenameExpression", new Integer( 102 ) );
		NameToIDMap.put("CPPASTTypeIdInitializerExpression", new Integer( -1 ) );
		NameToIDMap.put("CPPASTUnaryExpression", new Integer( 104 ) );
		NameToIDMap.put("CPPASTUsingDeclaration", new Integer( 105 ) );
		NameToIDMap.put("CPPASTUsingDirective", new Integer( 106 ) );
		NameToIDMap.put("CPPASTVisiblityLabel", new Integer( 107 ) );
		// This is the last key put into the map. Because HashMap lookups do not depend on
		// insertion order, entries can be added anywhere in the block, but each must still match
		// its constant by hand.
		NameToIDMap.put("CPPASTWhileStatement", new Integer( 108 ) );

	}


	/**
	 * Returns the ID of the given <code>IASTNode</code>. IDs are found in
	 * this class, and are used to determine what the type of the nodes is. 
	 * 
	 * @param node Node for which type is required
	 *  
	 * @return A type ID
	 */
	public static int getNodeID( IASTNode node )
	{
		// getName returns the binary name, with the package and '$' for nested classes. For a
		// nested class "p.Outer$Inner" the later substring is "Outer$Inner", which matches no key
		// and yields -1. A null node throws NullPointerException here, since getClass is called on
		// it.
		String className = node.getClass().getName();
		// Trace for "p.q.CPPASTIfStatement": lastIndexOf('.') is 3, plus 1 gives 4, and the
		// substring from 4 is "CPPASTIfStatement", which maps to 45. For a name with no dot,
		// lastIndexOf returns -1, plus 1 gives 0, and the whole name is kept. Any class with this
		// simple name in any package gets the same ID.
		className = className.substring( className.lastIndexOf( '.' ) + 1 );
		// get returns null for a missing key. The cast to Integer succeeds because every value the
		// initializer puts is an Integer; the map's declared value type is Object, so a
		// non-Integer value would throw ClassCastException here.
		Integer result = (Integer) NameToIDMap.get( className );
		// The null check separates "key absent" from "key present", even though both branches can
		// return -1.
		if (result != null)
		{
			// The stored value is unboxed and may itself be -1 for rows this family lacks.
			return result.intValue();
		}
		else
		{
			// The fallback is IASTNode, -1, which equals every row marked -1. A switch cannot name
			// two of these constants as separate case labels, since duplicate case values do not
			// compile, so callers must test -1 once and treat it as "no ID".
			return IASTNodeTypes.IASTNode;
		}
	}
}
