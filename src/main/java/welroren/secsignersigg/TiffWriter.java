/*
 * Serializes a strip loader's directory and strip data into one in-memory TIFF byte array with a
 * single directory. A first pass counts the written entries and sizes their out-of-line values to
 * find where strip data starts. A second pass writes the header and 12-byte entries, handing out
 * value offsets. A third writes those values, and the strips follow last.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.util.Collection;

/**
 * TIFF Writer class. Writes TIFF files.
 */

public class TiffWriter {
	private TiffContext options;
	private boolean written;
	private int lastIndex;

	/**
	 * Konstruktor.
	 */

	public TiffWriter() {
		this(null);
	}

	/**
	 * Konstruktor.
	 * 
	 * @param globalOptions
	 *            globale Optionen.
	 */

	public TiffWriter(TiffContext globalOptions) {
		// fields
		written = false;
		lastIndex = -1;

		// set options
		this.options = (globalOptions != null) ? globalOptions
				: new TiffContext();
	}

	/**
	 * A null loader yields an empty array rather than an error.
	 */
	public static final byte[] serialize(StripLoader loader, int tiffEndian) throws IOException {

		if (loader == null)
			return new byte[0];

		ByteArrayBuffer os = new ByteArrayBuffer();
		DataWriter dw = null;
		// Only the exact value 1296891946 selects big-endian output; any other value writes
		// little-endian.
		dw = tiffEndian == 1296891946 ? new BigEndianDataWriter(os)
				: new LittleEndianDataWriter(os);

		Collection<IfdEntry> entries = loader.getIfd().getEntries();

		// header and entry count; values longer than four bytes follow the directory, then the strips
		int count = 0;
		int dataOffset = 0;
		for (IfdEntry entry : entries) {
			int key = entry.getTag();
			// The five skipped tags get no entry at all. Entries whose payload exceeds four bytes
			// reserve space after the directory. Tag 0x0111 is sized by strip count, so a single
			// strip reserves nothing.
			if (key != 0xC58B && key != 0xC58C && key != 0xC58D && key != 0x0144 && key != 0x0145) {
				count++;
				int size = key == 0x0111 ? 4 * loader.getStripCount() : entry.getByteCount();
				dataOffset += size > 4 ? size : 0;
			}
		}
		// An 8-byte header, a 2-byte count, 12 bytes per entry and a 4-byte next-directory link:
		// three entries give 50.
		int valueOffset = 14 + 12 * count;
		dataOffset += valueOffset;
		// The upper half of tiffEndian becomes the byte-order mark, followed by 42 and the
		// directory offset 8.
		dw.writeShort(tiffEndian >>> 16);
		dw.writeShort(42);
		dw.writeInt(8);
		dw.writeShort(count);

		// write the directory entries with their inline values
		for (IfdEntry entry : entries) {
			int key = entry.getTag();
			if (key == 0xC58B) {
			} else if (key == 0xC58C) {
			} else if (key == 0xC58D) {
			} else if (key == 0x0111) {
				dw.writeShort(key);
				dw.writeShort(4);
				dw.writeInt(loader.getStripCount());
				// With one strip the entry points straight at the image data. With several it
				// points at an offset table written in the third pass.
				dw.writeInt(loader.getStripCount() == 1 ? dataOffset : valueOffset);
				valueOffset += loader.getStripCount() == 1 ? 0 : 4 * loader.getStripCount();
			} else if (key == 0x0144) {
			} else if (key == 0x0145) {
			} else {
				dw.writeShort(entry.getTag());
				dw.writeShort(entry.getType());
				dw.writeInt(entry.getCount());

				// Values of at most four bytes sit inside the entry, padded with zeros to fill the
				// field.
				if (entry.getByteCount() == 4 && entry.getCount() == 1) {
					dw.writeInt((int) entry.getValue());
				} else if (entry.getByteCount() <= 4) {
					switch (entry.getType()) {
					case 2:
					case 6:
						dw.write(entry.getString().getBytes("ISO-8859-1"));
						for (int i = entry.getByteCount(); i < 4; i++) {
							dw.write(0);
						}
						break;
					case 3:
					case 8:
						dw.writeShort(entry.getInt(0));
						dw.writeShort(entry.getCount() == 2 ? entry.getInt(1) : 0);
						break;
					case 1:
					case 7:
						dw.write(entry.getBytes());
						for (int i = entry.getByteCount(); i < 4; i++) {
							dw.write(0);
						}
						break;
					default:
						dw.writeInt((int) entry.getValue());
					}
				} else {
					// Offsets are handed out in entry order, so the third pass must write the
					// values in that same order.
					dw.writeInt(valueOffset);
					valueOffset += entry.getByteCount();
				}
			}
		}
		dw.writeInt(0); // no next directory

		// write the values longer than four bytes
		for (IfdEntry entry : entries) {
			int key = entry.getTag();
			if (key == 0xC58B) {
				continue;
			} else if (key == 0xC58C) {
				continue;
			} else if (key == 0xC58D) {
				continue;
			} else if (key == 0x0111) {
				// Writes cumulative strip starts: dataOffset 200 with strips of 100 and 50 bytes
				// gives 200 and 300.
				for (int s = 0, offset = dataOffset; loader.getStripCount() > 1 && s < loader.getStripCount(); s++) {
					dw.writeInt(offset);
					offset += loader.getStrip(s).length;
				}
			} else if (key == 0x0144) {
			} else if (key == 0x0145) {
			} else if (entry.getByteCount() > 4) {
				switch (entry.getType()) {
				case 2:
				case 6:
					dw.write(entry.getString().getBytes("ISO-8859-1"));
					break;
				case 3:
				case 8:
					for (int i = 0; i < entry.getCount(); i++) {
						dw.writeShort(entry.getInt(i));
					}
					break;
				case 4:
				case 9:
					for (int i = 0; i < entry.getCount(); i++) {
						dw.writeInt(entry.getInt(i));
					}
					break;
				case 5:
				case 10:
					for (int i = 0; i < entry.getCount(); i++) {
						Rational r = (Rational) entry.getValueAt(i);
						dw.writeInt(r.getNumerator());
						dw.writeInt(r.getDenominator());
					}
					break;
				case 12:
					for (int i = 0; i < entry.getCount(); i++) {
						long bits = Double.doubleToLongBits((Double) entry.getValueAt(i));
						// Each double is split into two ints, high word first when big-endian, so
						// its eight bytes follow the chosen order.
						dw.writeInt((int) (tiffEndian == 1296891946 ? bits >>> 32 : bits));
						dw.writeInt((int) (tiffEndian == 1296891946 ? bits : bits >>> 32));
					}
					break;
				case 1:
				case 7:
					dw.write(entry.getBytes());
					break;
				case 11:
					for (int i = 0; i < entry.getCount(); i++) {
						dw.writeFloat(entry.getFloat(i));
					}
					break;
				}
			}
		}

		// write image data
		for (int s = 0; s < loader.getStripCount(); s++) {
			dw.write(loader.getStrip(s));
		}

		dw.close();
		dw = null;
		return os.toByteArray();
	}
}
