/*
 * Expands run-length coded bytes into a caller-sized buffer, stopping when the output is full or
 * the input runs out.
 */
package welroren.secsignersigg;

/**
 * Handles RLE encoded TIFF data.
 */
public class RleDecoder extends TiffReader {

	public void decodeRle(byte[] rle, byte[] data) {

		// extract data from rle-bytes.
		int rlePointer = 0;
		int dataPointer = 0;

		while (dataPointer < data.length && rlePointer < (rle.length - 1)) {
			byte control = rle[rlePointer++];
			// 0..127 copies control+1 literal bytes, and -1..-127 repeats the next byte -control+1
			// times (-3 writes it four times). -128 is skipped. Counts are clipped to the space
			// left.
			if (control >= 0 && control <= 127) {
				int count = Math.min(control + 1, Math.min(data.length - dataPointer, rle.length - rlePointer));
				for (int j = 0; j < count; j++)
					data[dataPointer++] = rle[rlePointer++];
			} else if (control <= -1 && control >= -127) {
				byte span = rle[rlePointer++];
				int count = Math.min(-control + 1, data.length - dataPointer);
				for (int j = 0; j < count; j++)
					data[dataPointer++] = span;
			} else if (control == -128) {
				// no-op
			}
		}
	}
}
