package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.filter.FilterFactory;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.junit.jupiter.api.Test;

class PdfStreamTest
{
    private static final byte[] TEXT = PdfTestFiles.ascii("Hello, P\0\0\0\0xyz");

    /** LZW with EarlyChange 1, written by PDFBox */
    private static byte[] lzw(byte[] data) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FilterFactory.INSTANCE.getFilter(COSName.LZW_DECODE).encode(new ByteArrayInputStream(data), out,
                new COSDictionary(), 0);
        return out.toByteArray();
    }

    private static byte[] decode(String dict, byte[] data) throws Exception
    {
        byte[] pdf = new PdfTestFiles().obj(1, "<</Type/Catalog>>").obj(2, PdfTestFiles.stream(dict, data))
                .finish("/Root 1 0 R");
        return ((PdfDictionary) new PdfDocument(pdf).getObject(2)).decodeStream();
    }

    @Test
    void filtersGiveTheOriginalBytes() throws Exception
    {
        byte[] png = { 4, 10, 5, 5, 3, 1, 2, 3, 4, 1, 0, 1 };
        assertArrayEquals(new byte[] { 10, 15, 20, 6, 12, 19, 7, 12, 20 }, decode(
                "/Filter/FlateDecode/DecodeParms<</Predictor 15/Columns 3>>", PdfTestFiles.flate(png)));
        assertArrayEquals(TEXT, decode("/Filter/LZWDecode", lzw(TEXT)));
        byte[] long4 = new byte[6000]; // the code width grows to 12 bits
        Random random = new Random(1);
        for (int i = 0; i < long4.length; i++)
            long4[i] = (byte) ('a' + random.nextInt(4));
        assertArrayEquals(long4, decode("/Filter/LZW", lzw(long4)));
        assertArrayEquals(TEXT, decode("/Filter/AHx", PdfTestFiles.ascii("48656c 6C6f2c2050000000\n0078797A>")));
        assertArrayEquals(TEXT, decode("/Filter/ASCII85Decode", PdfTestFiles.ascii("87cURD_*#-z\nG^4T~>")));
        byte[] rle = { 7, 'H', 'e', 'l', 'l', 'o', ',', ' ', 'P', (byte) 253, 0, 2, 'x', 'y', 'z', (byte) 128, 9 };
        assertArrayEquals(TEXT, decode("/Filter/RunLengthDecode", rle));
        String hex = java.util.HexFormat.of().formatHex(PdfTestFiles.flate(TEXT)) + ">";
        assertArrayEquals(TEXT, decode("/Filter[/ASCIIHexDecode/FlateDecode]", PdfTestFiles.ascii(hex)));
    }

    @Test
    void ccittGroup4GivesTheImageBits() throws Exception
    {
        BufferedImage image = new BufferedImage(300, 40, BufferedImage.TYPE_BYTE_BINARY);
        Random random = new Random(7);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 300; x++)
                image.setRGB(x, y, (x / (1 + y % 9) + random.nextInt(3) / 2) % 2 == 0 || x > 200 ? -1 : 0);
        try (PDDocument doc = new PDDocument()) {
            COSStream stream = CCITTFactory.createFromImage(doc, image).getCOSObject();
            byte[] raw = stream.createRawInputStream().readAllBytes();
            byte[] expected = stream.createInputStream().readAllBytes();
            boolean blackIs1 = stream.getCOSDictionary(COSName.DECODE_PARMS).getBoolean(COSName.BLACK_IS_1, false);
            assertArrayEquals(expected, decode("/Type/XObject/Subtype/Image/Width 300/Height 40/BitsPerComponent 1"
                    + "/Filter/CCITTFaxDecode/DecodeParms<</K -1/Columns 300/Rows 40/BlackIs1 " + blackIs1 + ">>", raw));
        }
    }
}
