package welroren.secsignersigg;

/**
 * A TIFF image file directory that cannot be read.
 */
public class IfdFormatException extends ImageException {

	public IfdFormatException(String message) {
		super(message);
	}
}
