/* Copyright 2024 */
package xtemplates;
/**
 * @invariant true
 */
public class TagsOk {
	/**
	 * @pre true
	 * @post true
	 */
	public void m() {
	}
}
