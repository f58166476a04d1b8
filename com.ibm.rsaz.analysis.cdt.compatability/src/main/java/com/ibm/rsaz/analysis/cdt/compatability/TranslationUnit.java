package com.ibm.rsaz.analysis.cdt.compatability;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.runtime.CoreException;

/**
 * 
 * CDT classes and methods compatibility class.  This is used to provide the ability for the plug-in to work 
 * on different CDT releases.
 */
public class TranslationUnit
{
	/**
	 * Retrieve the AST Translation Unit.
	 * @param tUnit The target translation unit.
	 * @param parseHeaders true, if headers should be parsed as well.
	 * @param cFile the CElement of the file.
	 * @return the AST translation unit. 
	 * @throws CoreException thrown if it can't retrieve the AST from the translation unit.
	 */
	public static IASTTranslationUnit getASTTranslationUnit(ITranslationUnit tUnit, boolean parseHeaders, ICElement cFile) throws CoreException {
		// The index manager may be null; the AST is then built with a null index.
		IIndexManager manager  = CCorePlugin.getIndexManager();
		IIndex index = null;
		if (manager != null) {
			index = manager.getIndex(cFile.getCProject());	
		}
		if(parseHeaders){
			// The style flag values are passed as raw numbers instead of named
			// ITranslationUnit constants, so they stay the same across CDT releases:
			// 16 = AST_CREATE_COMMENT_NODES; 22 adds AST_SKIP_INDEXED_HEADERS | AST_SKIP_NONINDEXED_HEADERS,
			// so headers are not parsed and those in the index give their macros and names from it.
			return tUnit.getAST(index, 16);
		}
		else{
			return tUnit.getAST(index, 22);
		}
	}
}
