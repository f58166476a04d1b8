package com.ibm.rsaz.analysis.architecture.java.data;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.UTF16;
import com.ibm.rsaz.analysis.architecture.core.data.FieldData;
import com.ibm.rsaz.analysis.architecture.core.data.TypeData;
import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * Encapsulates information about an Java field
 */
public class JavaFieldData extends FieldData {
	/**
	 * Creates a new java field data
	 * 
	 * @param nameValue
	 *            nameValue of the field
	 * @param data
	 *            java field element
	 */
	public JavaFieldData(String nameValue, Object data) {
		super(nameValue, data);
		setElementType(JAVA_FIELDDATA_TYPE);
	}

	/**
	 * Checks if the field is private
	 * 
	 * @return true if the field is private
	 */
	public boolean isPrivate() {
		boolean bRetVal = false;
		IField data = (IField) getData();
		// A JavaModelException is logged and the method reports false rather than failing the
		// caller.
		try {
			bRetVal = Flags.isPrivate(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	/**
	 * Checks if the field is protected
	 * 
	 * @return true if the field is protected
	 */
	public boolean isProtected() {
		boolean bRetVal = false;
		IField data = (IField) getData();
		try {
			bRetVal = Flags.isProtected(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	/**
	 * Checks if the field is public
	 * 
	 * @return true if the field is public
	 */
	public boolean isPublic() {
		boolean bRetVal = false;
		IField data = (IField) getData();
		try {
			bRetVal = Flags.isPublic(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;
	}

	/**
	 * Checks if the field is a static
	 * 
	 * @return true if the field is a static
	 */
	public boolean isStatic() {
		boolean bRetVal = false;
		IField data = (IField) getData();
		try {
			bRetVal = Flags.isStatic(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;

	}

	/**
	 * Checks if the field is of a certain type
	 * 
	 * @return true if the field is of the given type
	 */
	public boolean isFieldOfType(TypeData type) {
		boolean retVal = false;
		try {
			IField data = (IField) getData();
			
			String refTypeSig = data.getTypeSignature();
			
			IType javaType = (IType)type.getData();
			
			String fieldQualifiedName = null;
						
			// Array dimensions are skipped so the check looks at the element type, e.g. "[[QFoo;"
			// has count 2 and the char at index 2 is 'Q'.
			int arrayCount = Signature.getArrayCount(refTypeSig);
			int typeInt = UTF16.charAt(refTypeSig, arrayCount);
			// An unresolved ('Q') signature holds only the name as written in source, so it must
			// be resolved against the declaring type's imports.
			if (typeInt == Signature.C_UNRESOLVED) {
				// Erasure drops type arguments, so "QList<QString;>;" is looked up as "List".
				String name = Signature.getSignatureSimpleName(Signature.getTypeErasure(Signature.getElementType(refTypeSig)));
				String signatureQualifier = Signature.getSignatureQualifier(refTypeSig);
				// A qualified reference such as "Map.Entry" keeps its qualifier so resolution
				// targets the nested type.
				if(!signatureQualifier.equals("")) {
					name = new StringBuilder(signatureQualifier).append('.').append(name).toString();
				}
				
				String[][] resolvedNames= data.getDeclaringType().resolveType(name);
				// Only the first candidate is used when the name resolves to several types; with
				// none, the name stays null and the comparison yields false.
				if (resolvedNames != null && resolvedNames.length > 0) {
					fieldQualifiedName = concatenateName(resolvedNames[0][0],resolvedNames[0][1]);
				}

			} else {
				// Resolved and primitive signatures already carry the full name; array brackets
				// are stripped so an int[] field matches type int.
				fieldQualifiedName = Signature.toString(refTypeSig.substring(arrayCount));
			}

			// A field of an array type matches its element type, since array dimensions were
			// dropped above.
			retVal = fieldQualifiedName != null && Collator.getInstance().equals(fieldQualifiedName, javaType.getFullyQualifiedName('.'));
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return retVal;
	}
	
	/**
	 * Joins package and type name with a dot, leaving out the dot when either part is null or
	 * empty, e.g. ("", "Foo") gives "Foo".
	 */
	private String concatenateName(String name1, String name2) {
		StringBuilder buf= new StringBuilder();
		if(name1 != null && name1.length()>0) {
			buf.append(name1);
		}
		if(name2 != null && name2.length()>0) {
			if(buf.length()>0) {
				buf.append('.');
			}
			buf.append(name2);
		}
		return buf.toString();
	}


	/**
	 * A Java field is treated as a const when it is both static and final
	 * 
	 * @return true if the field is static and final
	 */
	public boolean isConst() {
		// Only static final counts, so an instance final field is not a const.
		if (isStatic() && isFinal()) {
			return true;

		}
		return false;

	}

	public boolean isFinal() {
		boolean bRetVal = false;
		IField data = (IField) getData();
		try {
			bRetVal = Flags.isFinal(data.getFlags());
		} catch (JavaModelException e) {
			Log.severe("", e);
		}
		return bRetVal;

	}

}
