package xtemplates;
/**
 * Only one top-level type per file may be public, so this enum is package-private.
 */
enum TagsKind { A }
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
