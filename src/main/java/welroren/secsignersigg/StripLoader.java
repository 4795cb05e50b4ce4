package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The strips of one TIFF image file directory, as read or as ranges of the file, and their decoding.
 */
public class StripLoader {

	private final TiffImage image;
	private final Ifd ifd;
	// byte[] strips or int[] {start, end} ranges of the image's raw data
	private final List<Object> strips = new ArrayList<Object>();

	public StripLoader(TiffImage image, Ifd ifd) {
		this.image = image;
		this.ifd = ifd;
	}

	public Ifd getIfd() {
		return ifd;
	}

	public void addStripRange(int start, int end) {
		strips.add(new int[] { start, end });
	}

	public void addStrip(byte[] strip) {
		strips.add(strip);
	}

	public int getStripCount() {
		return strips.size();
	}

	/**
	 * @return the strip as stored in the file
	 */
	public byte[] getStrip(int index) {
		Object strip = strips.get(index);
		if (strip instanceof byte[])
			return (byte[]) strip;
		int[] range = (int[]) strip;
		return Arrays.copyOfRange(image.getRawData(), range[0], range[1]);
	}

	/**
	 * @return the rows of the strip uncompressed
	 */
	public byte[] decodeStrip(int index) throws DecodeException {
		int rows = Math.min(ifd.getRowsPerStrip(), ifd.getHeight() - index * ifd.getRowsPerStrip());
		byte[] data = new byte[Math.max(0, rows) * ifd.getRowBytes()];
		byte[] strip = getStrip(index);
		switch (ifd.getCompression()) {
		case 1:
			System.arraycopy(strip, 0, data, 0, Math.min(strip.length, data.length));
			break;
		case 32773:
			new RleDecoder().decodeRle(strip, data);
			break;
		case 8:
		case 32946:
			new DeflateDecoder(ifd.getWidth(), rows, ifd.getPredictor(), ifd.getSamplesPerPixel()).inflate(strip, data);
			break;
		default:
			throw new DecodeException("TIFF compression " + ifd.getCompression() + " is not supported");
		}
		return data;
	}
}
