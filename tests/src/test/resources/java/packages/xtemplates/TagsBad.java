package xtemplates;
/**
 * No tags.
 */
public class TagsBad {
	/**
	 * No tags.
	 */
	public void m() {
	}
}
