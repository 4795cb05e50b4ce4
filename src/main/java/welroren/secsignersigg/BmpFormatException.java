/*
 * Checked exception for BMP input that the reader refuses to decode.
 */
package welroren.secsignersigg;

public class BmpFormatException extends ImageException {
	public BmpFormatException() {
		super();
	}

	public BmpFormatException(String message) {
		super(message);
	}
}
