/*
 * Sample building a File from parts, using a system property and lineSeparator.
 */
package portability;
import java.io.File;
public class PortabilityOk {
	Object m() {
		File f = new File("a", "b");
		return System.getProperty("user.home") + f + System.lineSeparator();
	}
}
