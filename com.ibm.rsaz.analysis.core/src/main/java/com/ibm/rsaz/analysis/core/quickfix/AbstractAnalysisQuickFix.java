package com.ibm.rsaz.analysis.core.quickfix;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Base of quick fixes; the id and label come from the fix's declaration with its rule.
 * In preview mode a fix leaves the file alone and adds the changed and the original contents as a
 * stream pair, for a compare view.
 */
public abstract class AbstractAnalysisQuickFix implements IAnalysisQuickFix {

	private String id;
	private String label;
	private boolean previewMode;
	/**
	 * Filled only through addStreamPairForPreview and emptied only when preview mode is switched
	 * on; switching it off keeps the pairs for reading.
	 */
	private final List<PreviewStreamPair> previewStreamPairs = new ArrayList<PreviewStreamPair>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return true while the fix only computes a preview of its change
	 */
	protected boolean isInPreviewMode() {
		return previewMode;
	}

	/**
	 * Switches preview mode on or off; switching it on drops the pairs of an earlier preview.
	 */
	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
		if (previewMode) {
			// Without the clear, a second preview would also show the files of the first one.
			previewStreamPairs.clear();
		}
	}

	/**
	 * Add the stream pair to show compare preview.
	 * @param name          name of the compared element
	 * @param left          the changed contents
	 * @param right         the original contents
	 * @param fileExtension type of the contents, e.g. "java"
	 * @param path          path of the file shown
	 * @param resource      the file changed
	 */
	protected void addStreamPairForPreview(String name, InputStream left, InputStream right, String fileExtension,
			String path, IResource resource) {
		// Adds the pair whatever the preview mode is; the caller decides.
		previewStreamPairs.add(new PreviewStreamPair(name, left, right, fileExtension, path, resource));
	}

	/**
	 * @return the stream pairs of the last preview
	 */
	public List<PreviewStreamPair> getPreviewStreamPairs() {
		// The list itself, not a copy: a later setPreviewMode(true) empties what the caller holds.
		return previewStreamPairs;
	}

	/**
	 * Changed (left) and original (right) contents of one file of a preview.
	 */
	public static class PreviewStreamPair {
		private final String name;
		private final InputStream left;
		private final InputStream right;
		private final String fileExtension;
		private final String path;
		private final IResource resource;

		/**
		 * Package-private, so subclasses in other packages make pairs through
		 * addStreamPairForPreview.
		 */
		PreviewStreamPair(String name, InputStream left, InputStream right, String fileExtension, String path,
				IResource resource) {
			this.name = name;
			this.left = left;
			this.right = right;
			this.fileExtension = fileExtension;
			this.path = path;
			this.resource = resource;
		}

		public String getName() {
			return name;
		}

		public InputStream getLeft() {
			return left;
		}

		public InputStream getRight() {
			return right;
		}

		public String getFileExtension() {
			return fileExtension;
		}

		public String getPath() {
			return path;
		}

		public IResource getResource() {
			return resource;
		}
	}
}
