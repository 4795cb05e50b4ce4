package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;

class ImgBmpTest {

	static BufferedImage sample(BufferedImage img) {
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, ((x * 50) & 0xFF) << 16 | ((y * 13) & 0xFF) << 8 | ((x * y * 7) & 0xFF));
		return img;
	}

	/** The image as ImageIO writes it in the format, with the compression (null: the writer's default) */
	static byte[] write(BufferedImage img, String format, String compression) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (compression != null) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType(compression);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), param);
		}
		return out.toByteArray();
	}

	static void assertSamePixels(byte[] file) throws Exception {
		BmpReader reader = new BmpReader();
		reader.read(new ByteInput(file));
		assertSamePixels(ImageIO.read(new ByteArrayInputStream(file)), reader.getImage().toBufferedImage());
	}

	static void assertSamePixels(BufferedImage expected, BufferedImage got) {
		assertEquals(expected.getWidth(), got.getWidth());
		assertEquals(expected.getHeight(), got.getHeight());
		for (int y = 0; y < got.getHeight(); y++)
			for (int x = 0; x < got.getWidth(); x++)
				assertEquals(expected.getRGB(x, y), got.getRGB(x, y), "pixel " + x + "," + y);
	}

	static BufferedImage image(int bits, int width, int height) {
		if (bits == 24)
			return sample(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
		if (bits == 8)
			return sample(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED));
		byte[] c = new byte[1 << bits];
		for (int i = 0; i < c.length; i++)
			c[i] = (byte) (i * 255 / (c.length - 1));
		IndexColorModel cm = new IndexColorModel(bits, c.length, c, c, c);
		return sample(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, cm));
	}

	@Test
	void decodesPaddedRowsLikeImageIO() throws Exception {
		for (int width : new int[] { 5, 13 }) {
			for (int bits : new int[] { 24, 8, 4, 1 })
				assertSamePixels(write(image(bits, width, 21), "bmp", "BI_RGB"));
			assertSamePixels(write(image(8, width, 21), "bmp", "BI_RLE8"));
		}
	}

	/** Reads the RLE4 bitmap (palette entry i: red i, green 255-16i, blue 16i) and checks each pixel's index, top row first */
	static void assertRle4(byte[] rle, int[][] indices) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(118 + rle.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(118).putInt(40).putInt(indices[0].length).putInt(indices.length);
		b.putShort((short) 1).putShort((short) 4).putInt(2).putInt(rle.length).putInt(0).putInt(0).putInt(0).putInt(0);
		for (int i = 0; i < 16; i++)
			b.put((byte) (i * 16)).put((byte) (255 - i * 16)).put((byte) i).put((byte) 0);
		BmpReader reader = new BmpReader();
		reader.read(new ByteInput(b.put(rle).array()));
		BufferedImage got = reader.getImage().toBufferedImage();
		for (int y = 0; y < indices.length; y++)
			for (int x = 0; x < indices[0].length; x++) {
				int i = indices[y][x];
				assertEquals(0xFF000000 | i << 16 | (255 - i * 16) << 8 | i * 16, got.getRGB(x, y), "pixel " + x + "," + y);
			}
	}

	@Test
	void rle4AbsoluteRunsAndDeltas() throws Exception {
		assertRle4(new byte[] { 0, 3, 0x12, 0x30, 0, 6, 0x45, 0x67, (byte) 0x89, 0, 0, 0, // bottom row: absolute runs, end of line
				9, (byte) 0xAB, 0, 0, 0, 1 }, // top row: an encoded run, end of line; end of bitmap
				new int[][] { { 10, 11, 10, 11, 10, 11, 10, 11, 10 }, { 1, 2, 3, 4, 5, 6, 7, 8, 9 } });
		// a delta skips the two bottom rows; the top row ends with end of line, then end of bitmap
		assertRle4(new byte[] { 0, 2, 0, 2, 2, 0x12, 0, 0, 2, 0x34, 0, 0, 0, 1 }, new int[][] { { 3, 4 }, { 1, 2 }, { 0, 0 }, { 0, 0 } });
	}

	@Test
	void otherHeaderVersions() throws Exception {
		// OS/2 core header, 1 bit, 3x2: 3-byte palette entries (red, green), rows bottom-up
		ByteBuffer b = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(40).putInt(0).putInt(32).putInt(12).putShort((short) 3).putShort((short) 2);
		b.putShort((short) 1).putShort((short) 1).put(new byte[] { 0, 0, (byte) 255, 0, (byte) 255, 0 }).putInt(0xA0).putInt(0x40);
		assertSamePixels(b.array());
		// Windows V4 header, RLE8: the V3 file with 68 more (zero) header bytes
		byte[] v3 = write(image(8, 13, 21), "bmp", "BI_RLE8");
		b = ByteBuffer.allocate(v3.length + 68).order(ByteOrder.LITTLE_ENDIAN);
		b.put(v3, 0, 54).put(new byte[68]).put(v3, 54, v3.length - 54);
		assertSamePixels(b.putInt(2, b.capacity()).putInt(10, b.getInt(10) + 68).putInt(14, 108).array());
	}

	@Test
	void sixteenBitRowsOfOddWidth() throws Exception {
		byte[] file = write(sample(new BufferedImage(5, 21, BufferedImage.TYPE_USHORT_555_RGB)), "bmp", null);
		BmpReader reader = new BmpReader();
		reader.read(new ByteInput(file));
		BufferedImage got = reader.getImage().toBufferedImage(), expected = ImageIO.read(new ByteArrayInputStream(file));
		for (int y = 0; y < 21; y++)
			for (int x = 0; x < 5; x++) // 5 bits scaled by 8
				assertEquals(expected.getRGB(x, y) & 0xFFF8F8F8, got.getRGB(x, y), "pixel " + x + "," + y);
	}

	/** 3x2 24-bit, rows stored top-down (negative height) */
	static byte[] topDown(int compression) {
		ByteBuffer b = ByteBuffer.allocate(78).order(ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(78).putInt(0).putInt(54).putInt(40).putInt(3).putInt(-2);
		b.putShort((short) 1).putShort((short) 24).putInt(compression).putInt(24).putInt(0).putInt(0).putInt(0).putInt(0);
		for (int i = 0; i < 6; i++) {
			b.put((byte) i).put((byte) (40 * i)).put((byte) 100);
			if (i % 3 == 2)
				b.put(new byte[3]);
		}
		return b.array();
	}

	@Test
	void topDownRowsAndRejectedFiles() throws Exception {
		assertSamePixels(topDown(0));
		assertThrows(BmpFormatException.class, () -> new BmpReader().read(new ByteInput(topDown(1))));
		assertThrows(BmpFormatException.class, () -> new BmpReader().read(new ByteInput("GIF89a..".getBytes())));
	}
}
