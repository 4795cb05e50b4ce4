package welroren.secsignersigg;

/**
 * Base of the errors met reading or decoding an image.
 */
public class ImageException extends Exception {

	public ImageException() {
		super();
	}

	public ImageException(String message) {
		super(message);
	}

	public ImageException(String message, Throwable cause) {
		super(message, cause);
	}
}
