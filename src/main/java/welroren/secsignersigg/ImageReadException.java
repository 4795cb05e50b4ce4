/*
 * Image exception for failed reads, with an optional message and underlying cause.
 */
package welroren.secsignersigg;

public class ImageReadException extends ImageException {
	public ImageReadException() {
		super();
	}

	public ImageReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
