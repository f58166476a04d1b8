package com.ibm.rsaz.analysis.codereview.java.internal;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;
import org.eclipse.ui.texteditor.SimpleMarkerAnnotation;

/**
 * The annotation provider is responsible for creating the icons used in the editor gutter.
 *
 */
public class CodeReviewAnnotationProvider implements IAnnotationImageProvider {

	// Constants
	private static final String RCMD_QUICKFIX_SM = "icons/rulercmdationquickfix_sm_obj.gif";
	/**
	 * Paths are resolved against the core plugin's id, not this plugin's, so the icons must ship
	 * in that bundle.
	 */
	private static final String RCMD_SM = "icons/rulercmdation_sm_obj.gif";
	private static final String WARN_QUICKFIX_SM = "icons/rulewarnquickfix_sm_obj.gif";
	private static final String WARN_SM = "icons/rulewarn_sm_obj.gif";
	private static final String SEVERE_QUICKFIX_SM = "icons/ruleseverequickfix_sm_obj.gif";
	private static final String SEVERE_SM = "icons/rulesevere_sm_obj.gif";
	
	// Images
	private Image problemQf;
	private Image warningQf;
	private Image recommendationQf;
	private Image problem;
	private Image warning;
	private Image recommendation;

	
	/**
	 * Constructor, create the images when instantiated.
	 */
	public CodeReviewAnnotationProvider() {
		
		// Get the plugin id
		String pid = AnalysisCorePlugin.getPluginId();
		
		// Create the images
		problem = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, SEVERE_SM).createImage();
		// All six images are created once here and reused for every annotation. Nothing in this
		// class disposes them.
		problemQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid,SEVERE_QUICKFIX_SM).createImage();
		warning = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, WARN_SM).createImage();
		warningQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid,WARN_QUICKFIX_SM).createImage();
		recommendation = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, RCMD_SM).createImage();
		recommendationQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid,RCMD_QUICKFIX_SM).createImage();
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.source.IAnnotationImageProvider#getManagedImage(org.eclipse.jface.text.source.Annotation)
	 */
	public Image getManagedImage(Annotation annotation) {
		// Default image is null
		Image image = null;

		// Make sure it's the proper type (it should always be)
		if(annotation instanceof SimpleMarkerAnnotation ) {
			
			// Get the marker associated with this annotation
			IMarker marker = ((SimpleMarkerAnnotation)annotation).getMarker();

			// if we have a non null marker try to deal with it
			if(marker!=null) {
				
				// The marker may no longer exist
				if(marker.exists()==false) {
					// This does not return early: a marker that no longer exists still falls
					// through to the attribute reads below.
					image = null;
				}
				
				// Check to see if the analysis record is visible
				boolean isVisible = marker.getAttribute("isVisible",true);
				// Markers flagged not visible get no image. A marker without the isVisible
				// attribute counts as visible.
				if( isVisible ) {
					// getType can throw CoreException, for example on a deleted marker; then the
					// annotation gets no image.
					try {
						
						// determine if we have any quickfixes associated with
						// this marker
						int nQuickFixes = 
							marker.getAttribute("ruleQuickfixes",0);
						
						// Determine if we have quickfixes or not
						if(nQuickFixes!=0) {
							
							// Check the type and use the appropriate image							
							if("com.ibm.rsaz.analysis.core.analysisRecommendationMarker".equals(marker.getType())) {
								// Any nonzero count, including a negative one, selects the
								// quickfix variant of the icon. A marker with no ruleQuickfixes
								// attribute counts as 0 and gets the plain icon.
								image = recommendationQf;
							} else if("com.ibm.rsaz.analysis.core.analysisWarningMarker".equals(marker.getType())) {
								image = warningQf;
							} else if("com.ibm.rsaz.analysis.core.analysisSevereMarker".equals(marker.getType())) {
								image = problemQf;
							}
						
						} else {
							
							// Check the type and use the appropriate image							
							if("com.ibm.rsaz.analysis.core.analysisRecommendationMarker".equals(marker.getType())) {
								// A marker type outside these three strings leaves image null.
								image = recommendation;
							} else if("com.ibm.rsaz.analysis.core.analysisWarningMarker".equals(marker.getType())) {
								image = warning;
							} else if("com.ibm.rsaz.analysis.core.analysisSevereMarker".equals(marker.getType())) {
								image = problem;
							}
							
						}
						
					} catch (CoreException e) {
						image = null;
					}
				}
			}
		}
		
		// return the image
		return image;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.source.IAnnotationImageProvider#getImageDescriptor(java.lang.String)
	 */
	public ImageDescriptor getImageDescriptor(String imageDescritporId) {
		// Images come only from getManagedImage. No descriptor or id is offered, so the editor has
		// nothing to build an image from by id.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.IAnnotationImageProvider#getImageDescriptorId(org.eclipse.jface.text.source.Annotation)
	 */
	public String getImageDescriptorId(Annotation annotation) {
		return null;
	}

}
