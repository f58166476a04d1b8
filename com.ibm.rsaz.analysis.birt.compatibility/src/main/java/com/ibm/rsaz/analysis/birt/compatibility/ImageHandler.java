package com.ibm.rsaz.analysis.birt.compatibility;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.eclipse.birt.report.engine.api.HTMLImageHandler;
import org.eclipse.birt.report.engine.api.IImage;
import org.eclipse.birt.report.engine.api.script.IReportContext;

/** Custom image handler - The default image handler stores images in the following format:
 * [report name]_files/image[n].[ext]
 * But we would like to use the actual image name if possible. If not, we will use the default convention.
 */
public class ImageHandler extends HTMLImageHandler {
	private static final char FORWARDSLASH_CHAR = '/';
	private static final char BACKSLASH_CHAR = '\\';
	private static final String FORWARD_SLASH = "/";
	private static Pattern CONVENTIONAL_IMAGE_REGEX = Pattern.compile("\\w*\\.(jpg|JPG|jpeg|JPEG|png|PNG|gif|GIF)");
	private static final String IMAGE = "image";
	
	private String pathToReport = "";  	//Path to the folder where the report is being generated
	private String imageDirectory = null;
	
	/**
	 * 
	 * @param path Path of the report being generated
	 * @param imageDirectory Name of the folder the images are stored in
	 */
	public ImageHandler(String path, String imageDirectory) {
		super();
		
		/** 
		 * path can come in the form /[path to folder]/[path to file] or \[path to folder]\[path to file]
		 * We want the path to the folder
		 */
		if(path != null) {
			// Whichever separator occurs last wins, so mixed paths like "a/b\c.html" cut at the
			// backslash.
			int forwardSlash = path.lastIndexOf(FORWARDSLASH_CHAR);
			int backSlash = path.lastIndexOf(BACKSLASH_CHAR);
			
			if(forwardSlash > backSlash) {
				pathToReport = path.substring(0, forwardSlash + 1);
			} else if(backSlash > forwardSlash) {
				pathToReport = path.substring(0, backSlash + 1);
			} else {
				// Both indexes are -1 only when there is no separator, so the whole path is kept
				// as the folder.
				pathToReport = path;
			}
		}
		
		this.imageDirectory = imageDirectory;
	}
	
	/**
	 * Callback implementation of ImageHandler.onCustomImage(IImage,
	 * IReportContext).
	 */
	public String onCustomImage(IImage image, IReportContext context) {
		return handleImage(image);
	}

	/**
	 * Callback implementation of ImageHandler.onDesignImage(IImage,
	 * IReportContext).
	 */
	public String onDesignImage(IImage image, IReportContext context) {
		return handleImage(image);
	}

	/**
	 * Callback implementation of ImageHandler.onDocImage(IImage,
	 * IReportContext).
	 */
	public String onDocImage(IImage image, IReportContext context) {
		return handleImage(image);

	}

	/**
	 * Callback implementation of ImageHandler.onFileImage(IImage,
	 * IReportContext).
	 */
	public String onFileImage(IImage image, IReportContext context) {
		return handleImage(image);

	}

	/**
	 * Callback implementation of ImageHandler.onURLImage(IImage,
	 * IReportContext).
	 */
	public String onURLImage(IImage image, IReportContext context) {
		return handleImage(image);
	}

	/**
	 * callback implementation taking an untyped context
	 */

	public String onCustomImage(IImage image, Object context) {
		return handleImage(image);
	}

	/**
	 * callback implementation taking an untyped context
	 */

	public String onDesignImage(IImage image, Object context) {
		return handleImage(image);
	}

	/**
	 * callback implementation taking an untyped context
	 */

	public String onDocImage(IImage image, Object context) {
		return handleImage(image);
	}

	/**
	 * callback implementation taking an untyped context
	 */

	public String onFileImage(IImage image, Object context) {
		return handleImage(image);
	}

	/**
	 * callback implementation taking an untyped context
	 */

	public String onURLImage(IImage image, Object context) {

		return handleImage(image);
	}

	private String handleImage(IImage image) {
		StringBuilder imageURL = new StringBuilder();
		
		// With no image directory nothing is written and every callback returns an empty URL.
		if(this.imageDirectory != null) {
			//Create the images folder
			String folder = new StringBuilder(this.pathToReport).append(this.imageDirectory).append(File.separator).toString();
			File directory = new File(folder);
			// mkdir result is ignored; an existing folder or a missing parent both just return
			// false.
			directory.mkdir();
			
			//determine image name
			String imageName = this.getImageName(image.getID());
			// Only plain word characters plus a jpg, jpeg, png or gif extension count; names with
			// spaces, dashes or an empty ID fall back to a generated name.
			if(!isConventionalImageName(imageName)) {
				//The name is not good use a default name conformant to BIRT's image convention
				imageName = this.createUniqueName(this.imageDirectory, image.getExtension());
			} 
	        // The returned URL always uses a forward slash, independent of the platform separator
	        // used for the file on disk.
	        imageURL.append(new StringBuilder(this.imageDirectory).append(FORWARD_SLASH).append(imageName).toString()); 
			
			//save image
			this.saveImageIfNeeded(image, new StringBuilder(folder).append(imageName).toString());
		}
		return imageURL.toString();
	}
	
	/**
	 * Probes image1, image2, ... until no file of that name exists in the folder; extension is
	 * appended as given, so it must carry its own dot.
	 */
	private String createUniqueName(String imageDirectory, String extension) {
		int count = 1;
		// count++ leaves count at 2, so the loop continues from image2.
		String name = new StringBuilder(IMAGE).append((count++)).append(extension).toString();
		
		File temp = new File(new StringBuilder(this.pathToReport).append(imageDirectory).append(File.separator).append(name).toString());
		while(temp.exists()) {
			name = new StringBuilder(IMAGE).append((count++)).append(extension).toString();
			
			temp = new File(new StringBuilder(this.pathToReport).append(imageDirectory).append(File.separator).append(name).toString());
		}
		
		return name;
	}
	
	private boolean isConventionalImageName(String imageName) {
		return CONVENTIONAL_IMAGE_REGEX.matcher(imageName).matches();
	}
	
	private boolean saveImageIfNeeded(IImage image, String path) {
		try {
			File targetFile = new File(path);
			// An existing file of the same name is kept and reused, so two images sharing a name
			// share the first one's content.
			if(!targetFile.exists()) {
				//Only create it if it doesn't exist
				targetFile.createNewFile();
				image.writeImage(targetFile);
			} 
			

			return true;
		} catch(IOException e) {
			
		}
		
		return false;
	}
	
	/**
	 * getImageName looks at the image path and gets the image name from it removing the first path caracters up to
	 * and including the last / or \
	 * @param fullPath
	 * @return image name
	 */
	private String getImageName(String fullPath) {
		String fileName = "";
		
		if(fullPath != null) {
			int forwardSlash = fullPath.lastIndexOf(FORWARDSLASH_CHAR);
			int backSlash = fullPath.lastIndexOf(BACKSLASH_CHAR);
			
			if(forwardSlash > backSlash) {
				fileName = fullPath.substring(forwardSlash + 1);
			} else if(backSlash > forwardSlash) {
				fileName = fullPath.substring(backSlash + 1);
			} else {
				fileName = fullPath;
			}
		}
		
		return fileName;
	}
}
