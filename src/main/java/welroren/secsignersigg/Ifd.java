package welroren.secsignersigg;

import java.util.Collection;
import java.util.TreeMap;

/**
 * A TIFF image file directory: its entries sorted by tag and the layout of the strips they describe.
 */
public class Ifd {

	private final TreeMap<Integer, IfdEntry> entries = new TreeMap<Integer, IfdEntry>();
	private int offset;
	private long nextIfdOffset;

	private int width;
	private int height;
	private int bitsPerSample;
	private int compression;
	private int photometric;
	private int samplesPerPixel;
	private int rowsPerStrip;
	private int planarConfiguration;
	private int predictor;
	private int[] stripOffsets;
	private int[] stripByteCounts;
	private int[] colorMap;

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setNextIfdOffset(long nextIfdOffset) {
		this.nextIfdOffset = nextIfdOffset;
	}

	public IfdEntry getEntry(int tag) {
		return entries.get(tag);
	}

	public void addEntry(IfdEntry entry) {
		entries.put(entry.getTag(), entry);
	}

	public Collection<IfdEntry> getEntries() {
		return entries.values();
	}

	/**
	 * Takes the image layout from the entries.
	 */
	public void processEntries() throws TiffFormatException {
		width = required(256)[0];
		height = required(257)[0];
		bitsPerSample = optional(258, 1);
		compression = optional(259, 1);
		photometric = optional(262, 1);
		stripOffsets = required(273);
		samplesPerPixel = optional(277, 1);
		rowsPerStrip = optional(278, height);
		if (rowsPerStrip <= 0 || rowsPerStrip > height)
			rowsPerStrip = height;
		stripByteCounts = required(279);
		planarConfiguration = optional(284, 1);
		predictor = optional(317, 1);
		colorMap = entries.containsKey(320) ? required(320) : null;
	}

	private int optional(int tag, int defaultValue) {
		IfdEntry entry = entries.get(tag);
		return entry == null ? defaultValue : entry.getInt(0);
	}

	private int[] required(int tag) throws TiffFormatException {
		IfdEntry entry = entries.get(tag);
		if (entry == null)
			throw new TiffFormatException("IFD @" + offset + " lacks tag " + tag);
		int[] values = new int[entry.getCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = entry.getInt(i);
		return values;
	}

	public int[] getStripOffsets() {
		return stripOffsets;
	}

	public int[] getStripByteCounts() {
		return stripByteCounts;
	}

	public int getRowBytes() {
		return (width * samplesPerPixel * bitsPerSample + 7) / 8;
	}

	/**
	 * @return uncompressed bytes of a full strip
	 */
	public int getStripSize() {
		return rowsPerStrip * getRowBytes();
	}

	public int getBytesPerPixel() {
		return Math.max(1, samplesPerPixel * bitsPerSample / 8);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getBitsPerSample() {
		return bitsPerSample;
	}

	public int getCompression() {
		return compression;
	}

	public int getPhotometric() {
		return photometric;
	}

	public int getSamplesPerPixel() {
		return samplesPerPixel;
	}

	public int getRowsPerStrip() {
		return rowsPerStrip;
	}

	public int getPlanarConfiguration() {
		return planarConfiguration;
	}

	public int getPredictor() {
		return predictor;
	}

	public int[] getColorMap() {
		return colorMap;
	}
}
