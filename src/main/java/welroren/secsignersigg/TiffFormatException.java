package welroren.secsignersigg;

/**
 * A TIFF image file directory that lacks what the image needs.
 */
public class TiffFormatException extends IfdFormatException {

	public TiffFormatException(String message) {
		super(message);
	}
}
