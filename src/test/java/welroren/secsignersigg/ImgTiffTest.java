package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class ImgTiffTest {

	static TiffImage read(byte[] file) throws Exception {
		TiffReader reader = new TiffReader();
		reader.read(file);
		return reader.getImage();
	}

	static BufferedImage rgb(int width, int height) {
		return ImgBmpTest.sample(new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR));
	}

	static ByteBuffer entry(ByteBuffer b, int tag, int type, int count) {
		return b.putShort((short) tag).putShort((short) type).putInt(count);
	}

	/** 3x2 grey, values inline: SHORTs, LONGs, a SHORT pair (297), a short ASCII (305), BYTEs (700), one JPEG table at 0 (519);
	 * after the IFD RATIONAL[2] (318), SRATIONAL (701), DOUBLE (702) */
	static byte[] handBuilt(ByteOrder order) {
		byte m = (byte) (order == ByteOrder.BIG_ENDIAN ? 'M' : 'I');
		ByteBuffer b = ByteBuffer.allocate(244).order(order);
		b.put(m).put(m).putShort((short) 42).putInt(8).putShort((short) 16);
		for (int[] e : new int[][] { { 256, 3 }, { 257, 2 }, { 258, 8 }, { 259, 1 }, { 262, 1 }, { 273, 238 },
				{ 277, 1 }, { 278, 2 }, { 279, 6 } }) {
			if (e[0] == 273 || e[0] == 279)
				entry(b, e[0], 4, 1).putInt(e[1]);
			else
				entry(b, e[0], 3, 1).putShort((short) e[1]).putShort((short) 0);
		}
		entry(b, 297, 3, 2).putShort((short) 2).putShort((short) 1);
		entry(b, 305, 2, 4).put(new byte[] { 'a', 'b', (byte) 0xA9, 0 });
		entry(b, 318, 5, 2).putInt(206);
		entry(b, 519, 4, 1).putInt(0);
		entry(b, 700, 1, 3).put(new byte[] { 1, 2, (byte) 200, 0 });
		entry(b, 701, 10, 1).putInt(222);
		entry(b, 702, 12, 1).putInt(230);
		b.putInt(0).putInt(313).putInt(1000).putInt(329).putInt(1000).putInt(-1).putInt(3).putDouble(0.25).put(new byte[] { 10, 20, 30, (byte) 200, (byte) 210, (byte) 250 });
		return b.array();
	}

	@Test
	void readsImageIoStrips() throws Exception {
		for (String compression : new String[] { null, "PackBits", "Deflate" }) {
			byte[] file = ImgBmpTest.write(rgb(100, 50), "tiff", compression);
			TiffImage image = read(file);
			Ifd ifd = image.getStripLoaders().get(0).getIfd();
			assertEquals(2, ifd.getStripOffsets().length);
			assertArrayEquals(new int[] { 8, 8, 8 }, new int[] { ifd.getEntry(258).getInt(0), ifd.getEntry(258).getInt(1),
					ifd.getEntry(258).getInt(2) });
			ImgBmpTest.assertSamePixels(ImageIO.read(new ByteArrayInputStream(file)), image.toBufferedImage());
		}
		for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN }) {
			byte[] file = handBuilt(order);
			TiffImage image = read(file);
			Ifd ifd = image.getStripLoaders().get(0).getIfd();
			assertArrayEquals(Arrays.copyOf(file, 64), (byte[]) ifd.getEntry(519).getValueAt(0));
			assertEquals(3, ifd.getWidth());
			assertEquals("ab\u00A9\0", ifd.getEntry(305).getString());
			assertEquals(2, ifd.getEntry(297).getInt(0));
			assertEquals(1, ifd.getEntry(297).getInt(1));
			assertArrayEquals(bytes(1, 2, 200), ifd.getEntry(700).getBytes());
			int[] pixels = image.toBufferedImage().getRaster().getPixels(0, 0, 3, 2, (int[]) null);
			assertArrayEquals(new int[] { 10, 20, 30, 200, 210, 250 }, pixels);
		}
	}

	@Test
	void greyAndPaletteColours() throws Exception {
		for (int type : new int[] { BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_BYTE_INDEXED }) {
			byte[] file = ImgBmpTest.write(ImgBmpTest.sample(new BufferedImage(13, 7, type)), "tiff", null);
			ImgBmpTest.assertSamePixels(ImageIO.read(new ByteArrayInputStream(file)), read(file).toBufferedImage());
		}
	}

	@Test
	void packBitsRuns() {
		byte[] data = new byte[24];
		new RleDecoder().decodeRle(bytes(0xFE, 0xAA, 0x02, 0x80, 0x00, 0x2A, 0xFD, 0xAA, 0x03, 0x80, 0x00, 0x2A, 0x22,
				0xF7, 0xAA), data);
		assertArrayEquals(bytes(0xAA, 0xAA, 0xAA, 0x80, 0x00, 0x2A, 0xAA, 0xAA, 0xAA, 0xAA, 0x80, 0x00, 0x2A, 0x22,
				0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA), data);
		data = new byte[1];
		new RleDecoder().decodeRle(bytes(0x80, 0x00, 0x41), data);
		assertArrayEquals(bytes(0x41), data);
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	@Test
	void writtenTiffReadsBack() throws Exception {
		for (String compression : new String[] { null, "Deflate" }) {
			byte[] file = ImgBmpTest.write(rgb(100, 50), "tiff", compression);
			BufferedImage expected = ImageIO.read(new ByteArrayInputStream(file));
			for (int order : new int[] { 0x49492A00, 0x4D4D002A }) {
				byte[] written = TiffWriter.serialize(read(file).getStripLoaders().get(0), order);
				ImgBmpTest.assertSamePixels(expected, ImageIO.read(new ByteArrayInputStream(written)));
				ImgBmpTest.assertSamePixels(expected, read(written).toBufferedImage());
			}
		}
		byte[] file = handBuilt(ByteOrder.LITTLE_ENDIAN);
		byte[] written = TiffWriter.serialize(read(file).getStripLoaders().get(0), 0x4D4D002A);
		ImgBmpTest.assertSamePixels(ImageIO.read(new ByteArrayInputStream(file)), ImageIO.read(new ByteArrayInputStream(written)));
		Ifd ifd = read(written).getStripLoaders().get(0).getIfd();
		assertEquals("ab\u00A9\0", ifd.getEntry(305).getString());
		assertEquals(1, ifd.getEntry(297).getInt(1));
		assertArrayEquals(bytes(1, 2, 200), ifd.getEntry(700).getBytes());
		for (int i = 0; i < 2; i++) {
			Rational whitePoint = (Rational) ifd.getEntry(318).getValueAt(i);
			assertEquals(i == 0 ? 313 : 329, whitePoint.getNumerator());
			assertEquals(1000, whitePoint.getDenominator());
		}
		assertEquals(-1, ((Rational) ifd.getEntry(701).getValueAt(0)).getNumerator());
		assertEquals(0.25, ifd.getEntry(702).getValueAt(0));
	}

	@Test
	void rejectsWhatItCannotRead() throws Exception {
		assertThrows(DecodeException.class, () -> read(ImgBmpTest.write(rgb(4, 4), "tiff", "LZW")));
		byte[] noStrips = handBuilt(ByteOrder.BIG_ENDIAN);
		noStrips[10 + 5 * 12 + 1] = 18; // tag 273 becomes 274
		assertThrows(TiffFormatException.class, () -> read(noStrips));
		byte[] loop = handBuilt(ByteOrder.BIG_ENDIAN);
		loop[10 + 16 * 12 + 3] = 8; // the next IFD is the first one again
		assertEquals(1, assertTimeoutPreemptively(Duration.ofSeconds(9), () -> read(loop)).getStripLoaders().size());
		assertThrows(SecPkiStatusException.class, () -> read("GIF89a..".getBytes()));
	}
}
