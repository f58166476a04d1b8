package com.ibm.rsaz.deepanalysis.java.rules.base;

import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.types.TypeName;

import java.util.regex.Pattern;

/**
 * Accepts the methods of the classes whose package (slash form, e.g. java/io) fully matches a
 * regular expression. Classes in the default package are not accepted.
 */
public class PackageExpressionFilter implements IMethodFilter {

    private final Pattern pattern;

    public PackageExpressionFilter(String expression) {
        // An invalid expression fails here with a PatternSyntaxException.
        this(Pattern.compile(expression));
    }

    public PackageExpressionFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    public boolean accepts(IMethod m) {
        TypeName name = m.getDeclaringClass().getName();
        // matches() needs the whole package to match: "java/.*" accepts java/io and
        // java/util/concurrent but not javax/swing.
        return name.getPackage() != null && pattern.matcher(name.getPackage().toString()).matches();
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String toString() {
        return new StringBuilder("PackageExpressionFilter:").append(pattern.pattern()).toString();
    }
}
