/*
 * Supplies ruler images for analysis markers. The constructor loads six images from the core
 * analysis plugin: a plain and a quick-fix variant for each of three marker types. getManagedImage
 * then picks one by the marker's type and by whether its ruleQuickfixes attribute is non-zero.
 * Both descriptor methods return null, so images come only through getManagedImage.
 */
package com.ibm.rsaz.analysis.codereview.cpp;

import com.ibm.icu.text.Collator;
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
 * Provides ruler annotation images for the C/C++ analysis results
 * 
 */
public class CodeReviewAnnotationProvider implements IAnnotationImageProvider	{

	/**
	 * Icon paths inside the core analysis plugin, paired as quick-fix and plain variants for
	 * recommendation, warning and severe markers.
	 */
	private static final String RCMD_QUICKFIX_SM = "icons/rulercmdationquickfix_sm_obj.gif"; //$NON-NLS-1$ //recommendation quickfix
	private static final String RCMD_SM = "icons/rulercmdation_sm_obj.gif"; //$NON-NLS-1$ //recommendation
	private static final String WARN_QUICKFIX_SM = "icons/rulewarnquickfix_sm_obj.gif"; //$NON-NLS-1$ //warning quickfix
	private static final String WARN_SM = "icons/rulewarn_sm_obj.gif"; //$NON-NLS-1$ //warning
	private static final String SEVERE_QUICKFIX_SM = "icons/ruleseverequickfix_sm_obj.gif"; //$NON-NLS-1$ //problem quickfix
	private static final String SEVERE_SM = "icons/rulesevere_sm_obj.gif"; //$NON-NLS-1$ //problem
	
	/**
	 * Built once per provider in the constructor and handed out by getManagedImage for every
	 * matching annotation.
	 */
	private Image problemQf;
	private Image warningQf;
	private Image recommendationQf;
	
	private Image problem;
	private Image warning;
	private Image recommendation;

	/**
	 * Default Constructor
	 */
	public CodeReviewAnnotationProvider()
	{
		// Each image is resolved against the core plugin's id, not this plugin's, so the icon
		// paths above must exist in that plugin.
		String pid = AnalysisCorePlugin.getPluginId();
		problem = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, SEVERE_SM).createImage();
		problemQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, SEVERE_QUICKFIX_SM).createImage();
		
		warning = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, WARN_SM).createImage();
		warningQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, WARN_QUICKFIX_SM).createImage();
		
		recommendation = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, RCMD_SM).createImage();
		recommendationQf = AnalysisUIPlugin.imageDescriptorFromPlugin(pid, RCMD_QUICKFIX_SM).createImage();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getManagedImage(org.eclipse.jface.text.source.Annotation)
	 */
	public Image getManagedImage(Annotation annotation) {
		// Stays null and is returned when the annotation is not a marker annotation, has no
		// marker, or has a marker type matching none of the three analysis types.
		Image image = null;
		
		if (annotation instanceof SimpleMarkerAnnotation)
		{
			IMarker marker = ((SimpleMarkerAnnotation)annotation).getMarker();
			if (marker != null)
			{
				// Make sure the marker exists
				if ( !marker.exists() )
					return null;
				
				try
				{
					// A missing ruleQuickfixes attribute reads as 0 and selects the plain icon;
					// any other value, such as 2, selects the quick-fix icon.
					int qf = marker.getAttribute("ruleQuickfixes", 0); //$NON-NLS-1$
					if (qf != 0)
					{
						// Types are compared with the default-locale Collator; getType can throw
						// CoreException, which yields a null image below.
						if (Collator.getInstance().equals("com.ibm.rsaz.analysis.core.analysisRecommendationMarker", marker.getType())) //$NON-NLS-1$
							return recommendationQf;
						else if (Collator.getInstance().equals("com.ibm.rsaz.analysis.core.analysisWarningMarker", marker.getType())) //$NON-NLS-1$
							return warningQf;
						else if (Collator.getInstance().equals("com.ibm.rsaz.analysis.core.analysisSevereMarker", marker.getType())) //$NON-NLS-1$
							return problemQf;
					}
					else
					{
						if (Collator.getInstance().equals("com.ibm.rsaz.analysis.core.analysisRecommendationMarker", marker.getType())) //$NON-NLS-1$
							return recommendation;
						else if (Collator.getInstance().equals("com.ibm.rsaz.analysis.core.analysisWarningMarker", marker.getType())) //$NON-NLS-1$
							return warning;
						else if (Collator.getInstance().equals("com.ibm.rsaz.analysis.core.analysisSevereMarker", marker.getType())) //$NON-NLS-1$
							return problem;
					}
				} catch (CoreException e) {
					// marker doesn't exist
					return null;
				}
			}
		}

		return image;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptor(java.lang.String)
	 */
	public ImageDescriptor getImageDescriptor(String imageDescritporId) {
		// Returning null from both descriptor methods leaves image lookup entirely to
		// getManagedImage.
		return null;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.IAnnotationImageProvider#getImageDescriptorId(org.eclipse.jface.text.source.Annotation)
	 */
	public String getImageDescriptorId(Annotation annotation) {
		return null;
	}

}
