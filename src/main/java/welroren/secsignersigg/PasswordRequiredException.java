/*
 * An IOException reporting that encrypted content at a path needs a password to read.
 */
package welroren.secsignersigg;

import java.io.IOException;

public class PasswordRequiredException extends IOException {
	private static final long serialVersionUID = 1391070005491684483L;

	public PasswordRequiredException(String path) {
		// The path is kept only inside this message, not as a field.
		super("Cannot read encrypted content from " + path + " without a password.");
	}
}
