/*
 * Holds the C++ operator spellings as public string constants, plus OPERATOR, which is the keyword
 * "operator" with a trailing space, so joining OPERATOR and OP_PLUS gives "operator +". Two-symbol
 * and assignment forms get their own constants rather than being built from single symbols.
 * Several spellings begin with others, such as "-" inside "--" and "-=", "->" inside "->*", and
 * "delete" inside "delete[]". Any prefix-based matching against these values therefore has to try
 * the longer spelling before the shorter one.
 */
package com.ibm.rsaz.analysis.codereview.cpp.ast;

/**
 * The nls suppression silences Eclipse's warnings about non-externalized string literals, since
 * these values are source syntax rather than user-facing text. Every member is static, so the
 * class is used through its name and no instance is needed.
 */
@SuppressWarnings("nls")
public class ASTConstants {

	/** Operator. */
	public static final String OPERATOR = "operator ";

	/** Operator &. */
	public static final String OP_AMPER = "&";

	/** Operator |. */
	public static final String OP_BITOR = "|";

	/** Operator ~. */
	public static final String OP_COMPL = "~";

	/** Operator >. */
	public static final String OP_GT = ">";

	/** Operator <. */
	public static final String OP_LT = "<";

	/** Operator !. */
	public static final String OP_NOT = "!";

	/** Operator ^. */
	public static final String OP_XOR = "^";

	/** Operator %. */
	public static final String OP_MOD = "%";

	/** Operator /. */
	public static final String OP_DIV = "/";

	/** Operator *. */
	public static final String OP_STAR = "*";

	/** Operator +. */
	public static final String OP_PLUS = "+";

	/** Operator []. */
	public static final String OP_BRACKET = "[]";

	/** Operator (). */
	public static final String OP_PAREN = "()";

	/** Operator ->. */
	public static final String OP_ARROW = "->";

	/** Operator ->*. */
	public static final String OP_ARROWSTAR = "->*";

	/** Operator ,. */
	public static final String OP_COMMA = ",";

	/** Operator -. */
	public static final String OP_MINUS = "-";

	/** Operator --. */
	public static final String OP_DECR = "--";

	/** Operator ++. */
	public static final String OP_INCR = "++";

	/** Operator ||. */
	public static final String OP_OR = "||";

	/** Operator &&. */
	public static final String OP_AND = "&&";

	/** Operator =. */
	public static final String OP_ASSIGN = "=";

	/** Operator >=. */
	public static final String OP_GTEQUAL = ">=";

	/** Operator <=. */
	public static final String OP_LTEQUAL = "<=";

	/** Operator !=. */
	public static final String OP_NOTEQUAL = "!=";

	/** Operator ==. */
	public static final String OP_EQUAL = "==";

	/** Operator >>. */
	public static final String OP_SHIFTR = ">>";

	/** Operator <<. */
	public static final String OP_SHIFTL = "<<";

	/** Operator <<=. */
	public static final String OP_SHIFTL_ASSIGN = "<<=";

	/** Operator >>=. */
	public static final String OP_SHIFTR_ASSIGN = ">>=";

	/** Operator |=. */
	public static final String OP_BITOR_ASSIGN = "|=";

	/** Operator &=. */
	public static final String OP_AMPER_ASSIGN = "&=";

	/** Operator ^=. */
	public static final String OP_XOR_ASSIGN = "^=";

	/** Operator %=. */
	public static final String OP_MOD_ASSIGN = "%=";

	/** Operator /=. */
	public static final String OP_DIV_ASSIGN = "/=";

	/** Operator *=. */
	public static final String OP_STAR_ASSIGN = "*=";

	/** Operator -=. */
	public static final String OP_MINUS_ASSIGN = "-=";

	/** Operator +=. */
	public static final String OP_PLUS_ASSIGN = "+=";

	/** Operator new. */
	public static final String OP_NEW = "new";

	/** Operator delete[]. */
	public static final String OP_DELETE_ARRAY = "delete[]";

	/** Operator delete. */
	public static final String OP_DELETE = "delete";

	/** Operator new[]. */
	public static final String OP_NEW_ARRAY = "new[]"; 
}
