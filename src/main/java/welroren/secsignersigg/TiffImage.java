package welroren.secsignersigg;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.List;

/**
 * A TIFF file: byte order, raw bytes and the strips of each directory. The first directory's pixels (8-bit grey,
 * palette or RGB) make the raster.
 */
public class TiffImage extends AbstractImage {

	private int byteOrder;
	private byte[] rawData;
	private final List<StripLoader> directories = new ArrayList<StripLoader>();

	public void setByteOrder(int byteOrder) {
		this.byteOrder = byteOrder;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public byte[] getRawData() {
		return rawData;
	}

	/**
	 * @return false: the reader copies the strips
	 */
	public boolean isLazyLoad() {
		return false;
	}

	public List<StripLoader> getStripLoaders() {
		return directories;
	}

	public void addStrips(StripLoader strips) throws DecodeException {
		directories.add(strips);
		if (raster == null)
			decodePixels(strips);
	}

	private void decodePixels(StripLoader strips) throws DecodeException {
		Ifd ifd = strips.getIfd();
		int samples = ifd.getSamplesPerPixel();
		if (ifd.getBitsPerSample() != 8 || (samples != 1 && samples != 3) || ifd.getPlanarConfiguration() != 1) {
			Logger.logMessage("TIFF pixels with " + samples + " samples of " + ifd.getBitsPerSample()
					+ " bits are kept as strips only");
			return;
		}
		width = ifd.getWidth();
		height = ifd.getHeight();
		byte[] pixels = new byte[width * height * samples];
		for (int i = 0, pos = 0; i < strips.getStripCount() && pos < pixels.length; i++) {
			byte[] strip = strips.decodeStrip(i);
			int n = Math.min(strip.length, pixels.length - pos);
			System.arraycopy(strip, 0, pixels, pos, n);
			pos += n;
		}
		int[] bandOffsets = samples == 1 ? new int[] { 0 } : new int[] { 0, 1, 2 };
		raster = Raster.createInterleavedRaster(new DataBufferByte(pixels, pixels.length), width, height,
				width * samples, samples, bandOffsets, null);
		sampleModel = raster.getSampleModel();
		int[] map = ifd.getColorMap();
		if (samples == 1 && ifd.getPhotometric() == 3 && map != null && map.length == 768) {
			byte[][] rgb = new byte[3][256];
			for (int i = 0; i < 768; i++)
				rgb[i / 256][i % 256] = (byte) (map[i] >> 8);
			colorModel = new IndexColorModel(8, 256, rgb[0], rgb[1], rgb[2]);
		} else {
			ColorSpace cs = ColorSpace.getInstance(samples == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
			colorModel = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		}
	}

	@Override
	public String getTypeName() {
		return "welroren.image.tiff.TIFFImage";
	}

	@Override
	public int getFormatId() {
		return 3;
	}

	@Override
	public String getMimeType() {
		return "image/tiff";
	}
}
