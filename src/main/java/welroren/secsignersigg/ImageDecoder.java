package welroren.secsignersigg;

import java.io.IOException;

/**
 * Reads one image from the bytes of an image file.
 */
public interface ImageDecoder {

	void read(ByteInput in) throws IOException, ImageException;

	AbstractImage getImage();
}
