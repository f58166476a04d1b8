/**
 * Tags.
 */
public class Tags {
	/**
	 * Method.
	 */
	public void m() {
	}
}
