/*
 * Sample with a slash in a File path, a literal newline and getenv.
 */
package portability;
import java.io.File;
public class PortabilityBad {
	Object m() {
		File f = new File("a/b");
		String s = "x\n";
		return System.getenv("HOME") + f + s;
	}
}
