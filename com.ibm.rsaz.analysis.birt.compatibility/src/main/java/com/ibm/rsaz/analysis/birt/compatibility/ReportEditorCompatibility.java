/*
 * Static helpers set up BIRT rendering: HTML options with pagination and an image folder, PDF
 * options, and entries in an application-context map that pass an XML input stream and an
 * encoding. The command-line HTML variant matches the plain one except that it also installs an
 * ImageHandler. The context, emitter and command-line context hooks do nothing. No state is
 * shared, so each call works only on its arguments.
 */
package com.ibm.rsaz.analysis.birt.compatibility;

import java.io.FileInputStream;
import java.util.Map;

import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLImageHandler;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.PDFRenderOption;

/** 
 * Helpers that build BIRT render options and fill the application context used when rendering reports.
 */
public class ReportEditorCompatibility {
	private final static String TRUE = "true";
	
	public static HTMLRenderOption createRenderOption(StringBuilder path, String ImageFolder) {
		HTMLRenderOption options = new HTMLRenderOption();
	    options.setHtmlPagination(true);
	    options.setOutputFormat("html");
		// toString copies the builder's current text, so later edits to the builder do not change
		// the output name.
		options.setOutputFileName(path.toString());
		options.setImageDirectory(ImageFolder);
		
		return options;
	}
	
	public static void populateContext(Map<Object, Object> appContext, String IMAGES) {
		//Noop, not needed
	}
	
	public static void addStreamToContextMap(Map<Object, Object> appContext, FileInputStream fis ){
		appContext.put(RsarReportConstants.APPCONTEXT_INPUTSTREAM, fis );
		// The flag is stored as the string "true" next to the stream under its own key.
		appContext.put(RsarReportConstants.APPCONTEXT_CLOSEINPUTSTREAM, TRUE);
	}
	
	public static void setEncodingOnContextMap(Map<Object, Object> appContext, String endocding){
		appContext.put(RsarReportConstants.CONST_PROP_ENCODINGLIST, endocding);
	}
	
	public static IRenderOption createRenderOptions(StringBuilder outputFileName){
		IRenderOption options = null;
		
		options = new PDFRenderOption();
		options.setOutputFormat("pdf"); 
		options.setOutputFileName(outputFileName.toString());
		
		return options;
	}
	
	public static void prepareEmitter (EngineConfig config, HTMLImageHandler handler){
		//Noop, not needed
	}
	
	public static HTMLRenderOption createRenderOptionsForCommandLine(StringBuilder path, String ImageFolder) {
		HTMLRenderOption options = new HTMLRenderOption();
	    options.setHtmlPagination(true);
	    options.setOutputFormat("html");
		options.setOutputFileName(path.toString());
		options.setImageDirectory(ImageFolder);
		// ImageHandler keeps only the folder part of the path, so for "/out/r.html" and folder
		// "img" the images go to /out/img/ and their URLs read "img/name.png".
		options.setImageHandler(new ImageHandler(path.toString(), ImageFolder));
		return options;
	}
	
	public static void populateContextForCommandLine(Map<Object, Object> appContext, String IMAGES) {
		//Noop, not needed
	}
	
}
