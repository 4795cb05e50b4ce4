/*
 * Default settings for TIFF reading and writing: directory entries keyed by integer, starting
 * unsorted, uncompressed and untiled.
 */
package welroren.secsignersigg;

import java.util.HashMap;

/**
 * Globale Optionen für den TIFF Reader/Writer.
 */

public class TiffContext extends ImageParams {

	private HashMap<Integer, IfdEntry> entries;
	private int signature;
	private int version;
	private boolean sorted;
	private boolean compressed;
	private boolean tiled;

	private int firstOffset;
	private int lastOffset;

	/**
	 * Konstruktor.
	 */

	public TiffContext() {
		super();
		entries = new HashMap<Integer, IfdEntry>();
		minimumValue = 0;
		flags = 1;
		// This is the same value TiffWriter.serialize compares against to pick a big-endian
		// writer.
		signature = 1296891946;
		version = 1;
		sorted = false;
		compressed = false;
		tiled = false;
		firstOffset = -1;
		lastOffset = -1;
	}
}
