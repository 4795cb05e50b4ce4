package welroren.secsignersigg;

/**
 * Image data that cannot be decoded (unknown or broken compression).
 */
public class DecodeException extends ImageException {

	public DecodeException(String message) {
		super(message);
	}
}
