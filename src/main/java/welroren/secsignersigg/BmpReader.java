/*
 * Decodes a BMP byte stream into a java.awt raster and color model, which getImage then wraps in a
 * BmpImage. read parses the file and info headers and loads either a color table (8 bits per pixel
 * or fewer) or three channel masks. It then builds an opaque 8-8-8 sRGB raster and dispatches on
 * bits per pixel to one read helper, which fills the raster's byte array line by line. The four
 * fields carry this state from read through the helpers to getImage, so getImage needs a prior
 * read. Each helper seeks to the pixel data itself and restores the reader position when it
 * finishes.
 */
package welroren.secsignersigg;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;

public class BmpReader implements ImageDecoder {

	/**
	 * Destination pixels, created in read: three interleaved bytes per pixel in R, G, B order for
	 * every depth except 1 bit, where one bit per pixel is packed.
	 */
	private WritableRaster raster;

	/**
	 * The sRGB component model, replaced by a two-entry IndexColorModel for 1-bit images.
	 */
	private ColorModel colorModel;

	/**
	 * Color table with 4 bytes per entry in file order; the helpers take red from offset 2 and
	 * blue from offset 0 of each entry.
	 */
	private byte[] palette;

	/**
	 * Red, green and blue masks, read from the file for bitfields compression or defaulted in read
	 * for 16- and 32-bit images.
	 */
	private int[] colorMasks;

	/**
	 * All offsets used below are absolute from the start of the stream, so the header fields are
	 * read in a fixed order and every later section is found by seeking.
	 */
	public void read(ByteInput in) throws IOException,
			BmpFormatException {
		// A null stream returns at once and leaves every field as it was.
		if (in == null) {
			return;
		}

		// Saved so that a normal return puts the caller's stream back where it was.
		long origPos = in.getFilePointer();
		in.seek(0L);
		in.length();

		BinaryReader reader = new BinaryReader(in);
		// The first 16-bit value must equal the bitmap bfType signature; anything else is rejected
		// before any state changes.
		if (reader.readShort() != 0x4D42) {
			throw new BmpFormatException(
					"wrong value for bfType rather it is a bitmap");
		}

		reader.readInt(); // file size
		reader.readInt(); // skip 4 bytes
		// Offset of the pixel data from the start of the file; the color table position and every
		// helper's seek are derived from it.
		int dataOffset = reader.readInt();

		int headerLength = reader.readInt();
		// A 12-byte header is the OS/2 core layout, which stores width and height as 16-bit values
		// and has no compression fields.
		boolean os2HeaderFormat = (headerLength == 12);

		int width = os2HeaderFormat ? reader.readShort() : reader.readInt();
		// The sign of height is kept: a positive height makes the helpers fill the raster from its
		// last line upward.
		int height = os2HeaderFormat ? reader.readShort() : reader.readInt();

		reader.readShort(); // number of color-planes
		short bitsPerPixel = reader.readShort();
		int compression = 0;
		int compressedImageSize = (int) (Math.abs(width) * Math.abs(height) * (bitsPerPixel / 8f));
		int usedColorCount = 0;

		if (headerLength >= 40) { // Windows V3/V4/V5 and OS/2 V2 headers begin alike
			compression = reader.readInt();
			compressedImageSize = reader.readInt();
			reader.readInt(); // horizontalPixelsPerMeter
			reader.readInt(); // verticalPixelsPerMeter
			usedColorCount = reader.readInt();
			reader.readInt(); // importantColors
		}

		if (bitsPerPixel <= 8) {
			int entryLength = 0;
			// A used-color count of zero means a full table of 1 << bitsPerPixel entries, e.g. 256
			// for 8 bits and 16 for 4 bits.
			int colormapSize = usedColorCount == 0 ? 1 << bitsPerPixel
					: usedColorCount;
			if (colormapSize > 0) {
				// OS/2 core headers store 3 bytes per color-table entry,
				// all other headers 4 bytes
				entryLength = 4;
				if (os2HeaderFormat) {
					entryLength = 3;
				}
				int colorTableSize = colormapSize * entryLength;
				// The table must fit between the end of both headers (14 + headerLength) and the
				// pixel data. For example, 8 bits with a 40-byte header and 256 entries of 4 bytes
				// needs dataOffset of at least 1078. A shortfall is only logged and decoding
				// continues.
				if ((dataOffset - (14 + headerLength)) < colorTableSize) {
					Logger
							.logMessage("bitmap header ("
									+ headerName(headerLength)
									+ ") has not enough space to store a colormap with "
									+ colorTableSize / entryLength
									+ " entries");
				}

				// The table is found by counting back from the pixel data rather than from the end
				// of the header, so any extra header bytes in front of it are skipped.
				reader.seek(dataOffset - colorTableSize);
				// the palette keeps 4 bytes per entry: an OS/2 entry gets a zero reserved byte
				this.palette = new byte[colormapSize * 4];
				// A 3-byte OS/2 entry fills only the first three bytes of its 4-byte slot; the
				// fourth keeps the zero of the new array.
				byte[] entry = new byte[entryLength];
				for (int i = 0; i < palette.length; i += 4) {
					reader.readFully(entry);
					System.arraycopy(entry, 0, palette, i, entryLength);
				}
			}
		}

		// only for bitsPerPixel 16 and 32
		if (compression == 3 && (bitsPerPixel == 16 || bitsPerPixel == 32)) {
			// The masks are read from the reader's current position, the end of the 40 header
			// bytes parsed above. A gap of under 12 bytes before the pixel data is only logged.
			if ((dataOffset - (14 + headerLength)) < 12) {
				Logger.logMessage("bitmap header ("
						+ headerName(headerLength)
						+ ") has not enough space to store colormask");
			}
			colorMasks = new int[3];
			colorMasks[0] = reader.readInt();
			colorMasks[1] = reader.readInt();
			colorMasks[2] = reader.readInt();
		}

		// Moves the reader to the first pixel byte; each helper seeks here again on its own.
		reader.seek(dataOffset);

		int absWidth = Math.abs(width);
		int absHeight = Math.abs(height);

		int bytesPerLine;
		// Unpadded bytes per line, rounded to nearest: width 5 gives 15 bytes at 24 bits and 3
		// bytes at 4 bits.
		bytesPerLine = (int) (absWidth * (bitsPerPixel / 8f) + 0.5f);

		// Used by read24BitPixels to find the last line and by the 32-bit loop as its bound.
		int dataLength = bytesPerLine * absHeight;
		int compressedDataLength = dataLength;
		if (compression != 0) {
			compressedDataLength = compressedImageSize;
		}

		// Each stored line is padded to a multiple of 4 bytes, e.g. 15 becomes 16; the helpers
		// read whole padded lines and drop the padding.
		int paddedLineWidth = bytesPerLine;
		while (paddedLineWidth % 4 != 0) {
			paddedLineWidth++;
		}
		int paddedSize = paddedLineWidth;

		// Three 8-bit bands in a byte buffer, so createCompatibleWritableRaster gives a
		// pixel-interleaved array of width * height * 3 bytes.
		colorModel = new ComponentColorModel(ColorSpace
				.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8, 8 },
				false, false, ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);

		raster = colorModel.createCompatibleWritableRaster(absWidth, absHeight);

		switch (bitsPerPixel) {
		case 16:
		case 32: {
			// Without masks from the file, 16-bit pixels are split 5-5-5 and 32-bit pixels 8-8-8.
			if (this.colorMasks == null) {
				this.colorMasks = new int[3];
				if (bitsPerPixel == 16) {
					this.colorMasks[0] = 0x7C00;
					this.colorMasks[1] = 0x03E0;
					this.colorMasks[2] = 0x001F;
				} else {
					this.colorMasks[0] = 0xFF0000;
					this.colorMasks[1] = 0x00FF00;
					this.colorMasks[2] = 0x0000FF;
				}
			}
			read16And32BitPixels(reader, dataOffset, bitsPerPixel, width,
					height, dataLength, compression, paddedSize);
		}
			break;
		case 8: {
			read8BitPixels(reader, dataOffset, bitsPerPixel, width, height,
					dataLength, compression, compressedDataLength, paddedSize);
		}
			break;
		case 4: {
			read4BitPixels(reader, dataOffset, bitsPerPixel, width, height,
					dataLength, compression, compressedDataLength, paddedSize);
		}
			break;
		case 1: {
			// drop the reserved byte of both color-table entries
			byte[] modPalette = new byte[palette.length - 2];
			// With the default two-entry table the 8-byte palette shrinks to 6 bytes, the three
			// color bytes of each entry, by skipping indices 3 and 7.
			for (int j = 0, l = 0; j < palette.length; j++) {
				if (j == 3 || j == 7) {
					continue;
				} else {
					modPalette[l++] = palette[j];
				}
			}

			ColorTable cmap = new ColorTable(modPalette, false, false, 0, 2);
			// The red, green and blue arrays from ColorTable become a 1-bit, 2-entry indexed
			// model, so the file's bits map straight to palette colors.
			colorModel = new IndexColorModel(1, 2, cmap.getReds(), cmap
					.getGreens(), cmap.getBlues());
			// One band at 1 bit per pixel replaces the sRGB raster, so packed file bits are copied
			// without expansion.
			raster = Raster.createPackedRaster(DataBuffer.TYPE_BYTE, absWidth,
					absHeight, 1, 1, null);

			// The line length passed here is the unpadded packed width, (absWidth + 7) / 8 bytes,
			// e.g. 2 bytes for width 10.
			read1BitPixels(reader, dataOffset, width, height, dataLength,
					compression, (absWidth + 7) / 8);
		}
			break;
		// Every depth not listed above, not only 24, is read as 24-bit data.
		default:
			read24BitPixels(reader, dataOffset, width, height, dataLength,
					compression, paddedSize);
		}

		// restore the original stream position
		in.seek(origPos);
	}

	/**
	 * Copies packed 1-bit lines directly into the raster's byte array; only uncompressed data is
	 * accepted.
	 */
	private final void read1BitPixels(BinaryReader reader, int dataOffset,
			int width, int height, int dataLength, int compression,
			int paddedSize) throws IOException, BmpFormatException {
		long origPos = reader.getPosition();
		reader.seek(dataOffset);

		int dataCnt = 0;
		int k = paddedSize;
		int incr = -k;
		// For height 4 and width 10 (2 bytes per line), copying starts at offset 6 and moves back
		// 2 bytes per line.
		if (height > 0) {
			// bottom-up bitmap: fill the raster from the last line upwards
			dataCnt = Math.abs(((width + 7) / 8) * height) - k;
			incr = -k;
		} else {
			dataCnt = 0;
			incr = k;
		}

		if (compression == 0) {
			byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
			// The file line is rounded up to 4 bytes, e.g. 2 becomes 4, so each readFully also
			// consumes the padding; only the first paddedSize bytes are copied.
			byte[] lineBuffer = new byte[(k + 3) & ~3];

			for (int i = 0, l = Math.abs(height); i < l; i++) {
				reader.readFully(lineBuffer);
				System.arraycopy(lineBuffer, 0, data, dataCnt, paddedSize);
				dataCnt += incr;
			}
		} else {
			throw new BmpFormatException(compressionName(compression)
					+ " encoded 1bit bicolor bitmaps are not supported");
		}
		reader.seek(origPos);
	}

	/**
	 * Expands 4-bit palette indices into RGB triples; handles uncompressed data and RLE4
	 * (compression 2).
	 */
	private final void read4BitPixels(BinaryReader reader, int dataOffset,
			short bitsPerPixel, int width, int height, int dataLength,
			int compression, int compressedDataLength, int paddedSize)
			throws IOException, BmpFormatException {
		long available = reader.getLength();
		long origPos = reader.getPosition();
		reader.seek(dataOffset);

		int readBytes = 0;
		int count = 0;
		int dataCnt = 0;
		// Bytes per raster line: three bands times width, e.g. 15 for width 5.
		int k = raster.getNumBands() * width;
		int incr = -k;
		if (height > 0) {
			// Bottom-up images start at the last raster line, offset width * height * 3 - k, and
			// step back k bytes per line.
			dataCnt = width * height * 3 - k;
			incr = -k;
		} else {
			dataCnt = 0;
			incr = k;
		}

		if (compression == 0) {
			byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
			byte[] nibbleBuffer = new byte[paddedSize];
			// Each source byte holds two pixels, i.e. 6 output bytes, rounded up to whole bytes:
			// width 5 gives 18 bytes, of which the first 15 are copied.
			byte[] lineBuffer = new byte[(width + 1) / 2 * 6];

			// readBytes counts from zero rather than from dataOffset, so the loop ends after
			// abs(height) lines or once the padded lines add up to the stream length.
			while (count < Math.abs(height) && readBytes < available) {
				reader.readFully(nibbleBuffer);
				int nibbleIdx = 0;
				if (palette != null) {
					int nibble1;
					int nibble2;
					for (int j = 0; j < lineBuffer.length - 5; j += 6) {
						// The high nibble is the left pixel; shifting by 2 indexes a 4-byte
						// palette slot, so byte 0x3A gives slot offsets 12 and 40.
						nibble1 = (((nibbleBuffer[nibbleIdx] & 0xf0) >> 4)) << 2;
						nibble2 = (nibbleBuffer[nibbleIdx] & 0x0f) << 2;
						// Offsets 2, 1, 0 reverse each blue-first palette entry into red, green,
						// blue order.
						lineBuffer[j] = palette[2 + nibble1];
						lineBuffer[j + 1] = palette[1 + nibble1];
						lineBuffer[j + 2] = palette[0 + nibble1];
						lineBuffer[j + 3] = palette[2 + nibble2];
						lineBuffer[j + 4] = palette[1 + nibble2];
						lineBuffer[j + 5] = palette[0 + nibble2];
						nibbleIdx++;
					}
				}
				System.arraycopy(lineBuffer, 0, data, dataCnt, k);
				readBytes += paddedSize;
				dataCnt += incr;
				count++;
			}
		} else if (compression == 2) {
			byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
			byte[] nibbleBuffer = new byte[compressedDataLength];
			// The whole compressed block is read at once and decodeRle turns it into rows of one
			// byte per pixel.
			reader.readFully(nibbleBuffer);
			int w = Math.abs(width);
			int h = Math.abs(height);
			// Row stride of the decoded buffer: width rounded up to a multiple of 4, e.g. width 5
			// gives 8.
			int ws = w;
			while (ws % 4 != 0) {
				ws++;
			}
			byte[] decodedDataBuffer;
			decodedDataBuffer = decodeRle(nibbleBuffer, w, h, ws, bitsPerPixel);

			byte[] lineBuffer = new byte[ws];
			byte[] segBuffer = new byte[width * 3];

			// Decoded rows are in stream order, so they land bottom-up through dataCnt just like
			// uncompressed lines.
			while (readBytes < decodedDataBuffer.length) {
				System.arraycopy(decodedDataBuffer, readBytes,
						lineBuffer, 0, ws);

				int nibbleIdx = 0;
				if (palette != null) {
					int nibble1;
					for (int j = 0; j < segBuffer.length - 2; j += 3) {
						nibble1 = (lineBuffer[nibbleIdx] & 0xff) << 2;
						segBuffer[j] = palette[2 + nibble1];
						segBuffer[j + 1] = palette[1 + nibble1];
						segBuffer[j + 2] = palette[0 + nibble1];
						nibbleIdx++;
					}
				}
				System.arraycopy(segBuffer, 0, data, dataCnt, k);
				readBytes += ws;
				dataCnt += incr;
				count++;
			}
		} else {
			throw new BmpFormatException(compressionName(compression)
					+ " encoded grayscale bitmaps are not supported");
		}
		reader.seek(origPos);
	}

	/**
	 * Expands 8-bit palette indices into RGB triples; handles uncompressed data and RLE8
	 * (compression 1).
	 */
	private final void read8BitPixels(BinaryReader reader, int dataOffset,
			short bitsPerPixel, int width, int height, int dataLength,
			int compression, int compressedDataLength, int paddedSize)
			throws IOException, BmpFormatException {
		long available = reader.getLength();
		long origPos = reader.getPosition();
		reader.seek(dataOffset);

		int readBytes = 0;
		int count = 0;
		int dataCnt = 0;
		int k = raster.getNumBands() * width;
		int incr = -k;
		if (height > 0) {
			dataCnt = width * height * 3 - k;
			incr = -k;
		} else {
			dataCnt = 0;
			incr = k;
		}

		if (compression == 0) {
			byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
			byte[] nibbleBuffer = new byte[paddedSize];
			byte[] lineBuffer = new byte[width * 3];
			while (count < Math.abs(height) && readBytes < available) {
				reader.readFully(nibbleBuffer);

				int nibbleIdx = 0;
				if (palette != null) {
					int nibble1;
					for (int j = 0; j < lineBuffer.length - 2; j += 3) {
						// Each byte is a palette index times 4: index 5 reads bytes 22, 21 and 20
						// as red, green and blue.
						nibble1 = (nibbleBuffer[nibbleIdx] & 0xff) << 2;
						lineBuffer[j] = palette[2 + nibble1];
						lineBuffer[j + 1] = palette[1 + nibble1];
						lineBuffer[j + 2] = palette[0 + nibble1];
						nibbleIdx++;
					}
				}
				System.arraycopy(lineBuffer, 0, data, dataCnt, k);
				readBytes += paddedSize;
				dataCnt += incr;
				count++;
			}
		} else if (compression == 1) {
			byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
			byte[] nibbleBuffer = new byte[compressedDataLength];
			reader.readFully(nibbleBuffer);
			int w = Math.abs(width);
			int h = Math.abs(height);
			byte[] decodedDataBuffer;
			// For 8 bits the padded line width is also the decoded row stride, since each pixel
			// already takes one byte.
			decodedDataBuffer = decodeRle(nibbleBuffer, w, h, paddedSize,
					bitsPerPixel);

			byte[] lineBuffer = new byte[paddedSize];
			byte[] segBuffer = new byte[width * 3];

			while (readBytes < decodedDataBuffer.length) {
				System.arraycopy(decodedDataBuffer, readBytes,
						lineBuffer, 0, paddedSize);

				int nibbleIdx = 0;
				if (palette != null) {
					int nibble1;
					for (int j = 0; j < segBuffer.length - 2; j += 3) {
						nibble1 = (lineBuffer[nibbleIdx] & 0xff) << 2;
						segBuffer[j] = palette[2 + nibble1];
						segBuffer[j + 1] = palette[1 + nibble1];
						segBuffer[j + 2] = palette[0 + nibble1];
						nibbleIdx++;
					}
				}
				System.arraycopy(segBuffer, 0, data, dataCnt, k);
				readBytes += paddedSize;
				dataCnt += incr;
				count++;
			}
		} else {
			throw new BmpFormatException(compressionName(compression)
					+ " encoded grayscale bitmaps are not supported");
		}
		reader.seek(origPos);
	}

	/**
	 * Splits 16- or 32-bit little-endian pixels into three 8-bit channels using colorMasks.
	 */
	private final void read16And32BitPixels(BinaryReader reader,
			int dataOffset, int bitsPerPixel, int width, int height,
			int dataLength, int compression, int paddedSize)
			throws IOException, BmpFormatException {

		long available = reader.getLength();
		long origPos = reader.getPosition();
		reader.seek(dataOffset);

		int count = 0;
		int lineCnt = 0;
		int dataCnt = 0;
		int k = raster.getNumBands() * width;
		int incr = -k;
		if (height > 0) {
			dataCnt = width * height * 3 - k;
			incr = -k;
		} else {
			dataCnt = 0;
			incr = k;
		}

		if (compression == 3 || compression == 0) { // we have to extract the
													// components with the
													// help of the bitmasks
			int[] bitmaskShifts = new int[3];
			// For each mask: how far its lowest set bit sits from bit 0, the mask shifted down,
			// and its number of levels.
			int[] bitmaskValues = new int[3];
			int[] maskCapcities = new int[3];
			int bitmask;
			int shifts;
			// Mask 0x03E0 gives 5 shifts, value 0x1F and 32 levels. A zero mask stops after 32
			// shifts with value 0, so that channel is always 0.
			for (int i = 0; i < 3; i++) {
				shifts = 0;
				bitmask = colorMasks[i];
				while (shifts < 32 && (bitmask & 0x01) != 0x01) {
					bitmask >>>= 1;
					shifts++;
				}
				bitmaskShifts[i] = shifts;
				bitmaskValues[i] = bitmask;
				maskCapcities[i] = bitmaskValues[i] + 1;
			}

			byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
			byte[] lineBuffer = new byte[paddedSize];
			byte[] segBuffer = new byte[width * 3];
			int segment;

			if (bitsPerPixel == 16) {
				// Sixteen-bit pixels are two bytes with the low byte first.
				while (count < Math.abs(height) && lineCnt < available) {
					reader.readFully(lineBuffer);
					int bufferIdx = 0;
					for (int j = 0; j < segBuffer.length - 2; j += 3) {
						segment = ((lineBuffer[bufferIdx + 1] & 0xff) << 8)
								+ (lineBuffer[bufferIdx] & 0xff);
						// The channel is scaled to 0..255 as value * 256 / levels: a 5-bit 31
						// becomes 248, and 16 becomes 128.
						segBuffer[j] = (byte) (((((segment >>> bitmaskShifts[0]) & bitmaskValues[0]) << 8)) / maskCapcities[0]);
						segBuffer[j + 1] = (byte) (((((segment >>> bitmaskShifts[1]) & bitmaskValues[1]) << 8)) / maskCapcities[1]);
						segBuffer[j + 2] = (byte) (((((segment >>> bitmaskShifts[2]) & bitmaskValues[2]) << 8)) / maskCapcities[2]);
						bufferIdx += 2;
					}
					System.arraycopy(segBuffer, 0, data, dataCnt, k);
					lineCnt += paddedSize;
					dataCnt += incr;
					count++;
				}
			} else {
				// Thirty-two-bit lines need no padding, so lineCnt reaches dataLength after
				// exactly abs(height) lines.
				while (lineCnt < dataLength && lineCnt < available) {
					reader.readFully(lineBuffer);
					int bufferIdx = 0;
					for (int j = 0; j < segBuffer.length - 2; j += 3) {
						// Four little-endian bytes form the pixel; the unsigned shift keeps masks
						// that use the top bit correct.
						segment = ((lineBuffer[bufferIdx + 3] & 0xff) << 24)
								+ ((lineBuffer[bufferIdx + 2] & 0xff) << 16)
								+ ((lineBuffer[bufferIdx + 1] & 0xff) << 8)
								+ (lineBuffer[bufferIdx] & 0xff);
						segBuffer[j] = (byte) (((((segment >>> bitmaskShifts[0]) & bitmaskValues[0]) << 8)) / maskCapcities[0]);
						segBuffer[j + 1] = (byte) (((((segment >>> bitmaskShifts[1]) & bitmaskValues[1]) << 8)) / maskCapcities[1]);
						segBuffer[j + 2] = (byte) (((((segment >>> bitmaskShifts[2]) & bitmaskValues[2]) << 8)) / maskCapcities[2]);
						bufferIdx += 4;
					}
					System.arraycopy(segBuffer, 0, data, dataCnt, k);
					lineCnt += paddedSize;
					dataCnt += incr;
					count++;
				}
			}
		} else {
			throw new BmpFormatException(compressionName(compression)
					+ " encoded 16bit color bitmaps are not supported");
		}
		reader.seek(origPos);
	}

	/**
	 * Copies uncompressed 24-bit lines, reordering each pixel's bytes into RGB.
	 */
	private final void read24BitPixels(BinaryReader reader, int dataOffset,
			int width, int height, int dataLength, int compression,
			int paddedSize) throws IOException, BmpFormatException {

		long available = reader.getLength();
		long origPos = reader.getPosition();
		reader.seek(dataOffset);

		int count = 0;
		int lineCnt = 0;
		int dataCnt = 0;
		int k = raster.getNumBands() * width;
		int incr = -k;
		if (height > 0) {
			// dataLength equals width * height * 3 here, so this is the start of the last raster
			// line.
			dataCnt = dataLength - k;
			incr = -k;
		} else {
			dataCnt = 0;
			incr = k;
		}

		if (compression == 0) {
			byte[] data = ((DataBufferByte) raster.getDataBuffer()).getData();
			byte[] lineBuffer = new byte[paddedSize];
			int blue;
			// Only the first k bytes of each padded line are swapped and copied; the padding is
			// dropped.
			while (count < Math.abs(height) && lineCnt < available) {
				reader.readFully(lineBuffer);
				// BGR -> RGB
				for (int j = 0; j < k; j += 3) {
					blue = lineBuffer[j] & 0xFF;
					lineBuffer[j] = lineBuffer[j + 2];
					lineBuffer[j + 2] = (byte) blue;
				}
				System.arraycopy(lineBuffer, 0, data, dataCnt, k);
				lineCnt += paddedSize;
				dataCnt += incr;
				count++;
			}
		} else {
			throw new BmpFormatException(compressionName(compression)
					+ " encoded 24bit rgb bitmaps are not supported");
		}
		reader.seek(origPos);
	}

	/**
	 * Expands RLE8 or RLE4 data into height rows of paddedSize bytes, one byte per pixel, with the
	 * first decoded line at offset 0. It returns null for any other depth. Input is read as pairs:
	 * a run count, or 0 for an escape, then a value or escape code.
	 */
	private final byte[] decodeRle(byte[] encoded, int width, int height,
			int paddedSize, short bitsPerPixel) throws IOException {
		byte[] data = null;
		byte[] lineBuffer = null;
		int encodedIdx = 0;
		int column = 0;
		// row counts down from height, so (height - row) * paddedSize puts successive lines at
		// increasing offsets.
		int row = height;
		int nextColumn = 0;
		int nextRow = 0;
		int elementLeft = 0;
		boolean delta = false;

		if (bitsPerPixel == 8) {
			lineBuffer = new byte[paddedSize];
			data = new byte[paddedSize * height];
			int i = 0;
			while (encodedIdx < encoded.length) {
				i = encoded[encodedIdx++] & 0xff;
				elementLeft = encoded[encodedIdx++] & 0xff;
				if (i == 0) {
					// escape sequence
					if (elementLeft == 0x00) {
						// end-of-line
						if (column != 0) {
							// Only a partly filled line is flushed, so an end-of-line right after
							// a line that filled exactly does not emit an empty row.
							column = paddedSize;
						}
					} else if (elementLeft == 0x01) {
						// end-of-bitmap
						column = paddedSize;
						// Setting the index past the end ends the loop once the current line is
						// flushed.
						encodedIdx = encoded.length + 1;
					} else if (elementLeft == 0x02) {
						// delta
						int deltaX = encoded[encodedIdx++] & 0xff;
						// The current line is flushed first and the offset applied afterward: at
						// column 3, row 10, a delta of (2, 1) continues at column 5, row 9.
						int deltaY = encoded[encodedIdx++] & 0xff;
						delta = true;
						nextColumn = column + deltaX;
						nextRow = row - deltaY;
						column = paddedSize;
					} else {
						// absolute-mode
						boolean odd = (elementLeft % 2 != 0) ? true : false;
						// Literal runs are word aligned, so an odd count such as 3 is followed by
						// one pad byte, consuming 4 bytes.
						while (elementLeft > 0) {
							lineBuffer[column++] = encoded[encodedIdx++];
							elementLeft--;
						}
						if (odd) {
							// padding byte
							int padding = encoded[encodedIdx++] & 0xff;
						}
					}
				} else {
					// encoded mode
					while (i > 0) {
						// The value byte is repeated i times.
						lineBuffer[column++] = (byte) elementLeft;
						i--;
					}
				}
				// A row is complete when column reaches exactly paddedSize. Rows outside
				// 1..height, e.g. after a delta past the top, are not stored.
				if (column == paddedSize) {
					if (row > 0 && row <= height) {
						System.arraycopy(lineBuffer, 0, data, (height - row)
								* paddedSize, paddedSize);
					}
					if (delta) {
						column = nextColumn;
						row = nextRow;
					} else {
						column = 0;
						row--;
					}
					delta = false;
				}
			}
		} else if (bitsPerPixel == 4) {
			lineBuffer = new byte[paddedSize];
			data = new byte[paddedSize * height];
			int i = 0;
			int rowsStored = 0;
			// This loop also stops after height completed rows, counting rows that were not
			// stored.
			while (encodedIdx < encoded.length && rowsStored < height) {
				i = encoded[encodedIdx++] & 0xff; // run length or escape
				elementLeft = encoded[encodedIdx++] & 0xff;
				if (i == 0) {
					// escape sequence
					if (elementLeft == 0x00) {
						// end-of-line
						if (column != 0) {
							column = paddedSize;
						}
					} else if (elementLeft == 0x01) {
						// end-of-bitmap
						column = paddedSize;
						encodedIdx = encoded.length + 1;
					} else if (elementLeft == 0x02) {
						// delta
						int deltaX = encoded[encodedIdx++] & 0xff;
						int deltaY = encoded[encodedIdx++] & 0xff;
						delta = true;
						nextColumn = column + deltaX;
						nextRow = row - deltaY;
						column = paddedSize;
					} else {
						// absolute-mode
						int nibble1;
						int nibble2;
						// n literal nibbles fill (n + 1) / 2 bytes, and a pad byte follows when
						// that byte count is odd: 5 or 6 nibbles take 3 bytes plus a pad, and 4
						// nibbles take 2 bytes.
						boolean odd = ((elementLeft + 1) / 2 % 2 != 0) ? true : false;
						while (elementLeft > 1) {
							nibble1 = (encoded[encodedIdx] >> 4) & 0x0f;
							nibble2 = (encoded[encodedIdx++]) & 0x0f;
							lineBuffer[column++] = (byte) nibble1;
							lineBuffer[column++] = (byte) nibble2;
							elementLeft = elementLeft - 2;
						}
						if (elementLeft == 1) {
							nibble1 = (encoded[encodedIdx++] & 0xf0) >> 4;
							lineBuffer[column++] = (byte) nibble1;
						}
						if (odd) {
							// padding byte
							int padding = encoded[encodedIdx++] & 0xff;
						}
					}
				} else {
					// encoded mode
					int nibble1 = (elementLeft >> 4) & 0x0f;
					int nibble2 = (elementLeft) & 0x0f;
					// Both nibbles alternate for i pixels: i = 5 with value 0x12 writes 1, 2, 1,
					// 2, 1.
					while (i > 1) {
						lineBuffer[column++] = (byte) nibble1;
						lineBuffer[column++] = (byte) nibble2;
						i = i - 2;
					}
					if (i == 1) {
						lineBuffer[column++] = (byte) nibble1;
					}
				}
				if (column == paddedSize) {
					if (row > 0 && row <= height) {
						System.arraycopy(lineBuffer, 0, data, (height - row)
								* paddedSize, paddedSize);
					}
					if (delta) {
						column = nextColumn;
						row = nextRow;
					} else {
						column = 0;
						row--;
					}
					delta = false;
					rowsStored++;
				}
			}
		}
		return data;
	}

	/**
	 * Maps a BMP compression code to its standard name for error messages; unknown codes give
	 * BI_UNKNOWN.
	 */
	private final String compressionName(int mode) {
		switch (mode) {
			case 0:
				return "BI_RGB";
			case 1:
				return "BI_RLE8";
			case 2:
				return "BI_RLE4";
			case 3:
				return "BI_BITFIELDS";
			case 4:
				return "BI_JPEG";
			case 5:
				return "BI_PNG";
			default:
				return "BI_UNKNOWN";
		}
	}

	/**
	 * Maps a header length to the header's name for log messages.
	 */
	private final String headerName(int type) {
		switch (type) {
			case 12:
				return "OS/2 V1 BITMAPCOREHEADER";
			case 40:
				return "Windows V3 BITMAPINFOHEADER";
			case 64:
				return "OS/2 V2";
			case 108:
				return "Windows V4 BITMAPV4HEADER";
			case 124:
				return "Windows V5 BITMAPV5HEADER";
			default:
				return "Unknown Bitmap Header";
		}
	}

	/**
	 * Wraps the current fields without copying them; needs a prior read, since BmpImage takes its
	 * size from the raster.
	 */
	public AbstractImage getImage() {
		return new BmpImage(colorModel, raster);
	}

}
