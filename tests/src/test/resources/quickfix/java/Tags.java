/**
 * Tags.
 */
public class Tags {
}

/**
 * A second top-level type here must stay non-public because Tags is public.
 */
enum TagKind {
	X;
	/**
	 * Method.
	 */
	public void m() {
	}
}
