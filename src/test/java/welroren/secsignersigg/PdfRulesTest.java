package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PdfRulesTest
{
    private static byte[] file(String value)
    {
        return new PdfTestFiles().obj(1, "<</Type/Catalog/Pages 2 0 R>>").obj(2, "<</Type/Pages/Kids[]/Count 0>>")
                .obj(3, value).finish("/Root 1 0 R");
    }

    private static byte[] replace(byte[] pdf, String from, String to)
    {
        return PdfTestFiles.ascii(new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1).replace(from, to));
    }

    @Test
    void numbersStringsAndOperandsWithoutReferences() throws Exception
    {
        assertNull(PdfNumber.parse("NaN"));
        assertNull(PdfNumber.parse("1f"));
        assertEquals(0.5, PdfNumber.parse("+.5").doubleValue());
        assertInstanceOf(PdfInteger.class, PdfNumber.parse("-3"));
        byte[] ops = PdfTestFiles.ascii("1 0 R (a\\\r\nb\r\nc(d)\\53)");
        ByteInput in = new ByteInput(ops);
        PdfTokenizer t = new PdfTokenizer(in);
        PdfDocument doc = new PdfDocument(file("null"));
        assertEquals(new PdfInteger(1), PdfObject.parseObject(t, in, doc, false, true, false, false));
        assertEquals(new PdfInteger(0), PdfObject.parseObject(t, in, doc, false, true, false, false));
        t.nextToken();
        assertEquals("R", t.tokenString);
        assertEquals("ab\nc(d)+", ((AbstractStream) PdfObject.parseObject(t, in, doc, false, true, false, false)).getString());
    }

    @Test
    void wrongOffsetIsRecovered() throws Exception
    {
        byte[] pdf = file("(three)");
        String entry = String.format("%010d", new String(pdf, "ISO-8859-1").indexOf("3 0 obj"));
        byte[] moved = replace(pdf, entry + " 00000 n", "0000000001 00000 n");
        assertEquals("three", ((AbstractStream) new PdfDocument(moved).getObject(3)).getString());
    }

    @Test
    void unknownFilterOrNoEndstreamFailsAndTruncatedFlateGivesItsPart() throws Exception
    {
        PdfDocument doc = new PdfDocument(file("<</Filter/Foo/Length 1>>stream\nx\nendstream"));
        assertThrows(ParseException.class, () -> ((PdfDictionary) doc.getObject(3)).decodeStream());
        PdfDocument cut = new PdfDocument(file("<</Length 99>>stream\nabc"));
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(9),
                () -> assertThrows(ParseException.class, () -> cut.getObject(3)));
        byte[] text = new byte[20000];
        new java.util.Random(3).nextBytes(text);
        byte[] flate = PdfTestFiles.flate(text);
        byte[] part = StreamDecoder.decode(Arrays.copyOf(flate, flate.length / 2), "Fl", null);
        assertTrue(part.length > 5000);
        assertArrayEquals(Arrays.copyOf(text, part.length), part);
    }

    @Test
    void byteRangeMustFrameTheContents() throws Exception
    {
        byte[] base = new PdfTestFiles().obj(1, "<</Type/Catalog/Pages 2 0 R>>")
                .obj(2, "<</Type/Pages/Kids[]/Count 0>>").finish("/Root 1 0 R");
        byte[] pdf = PdfSignatureTest.addSignature(base, 4, "adbe.pkcs7.detached", "", "4 0 R", PdfSignatureTest.DETACHED);
        String s = new String(pdf, "ISO-8859-1");
        int at = s.indexOf("/ByteRange[0 ") + 13;
        assertEquals(1, new PdfDocument(pdf).getSignatures().size());
        pdf[at]++;
        assertEquals(0, new PdfDocument(pdf).getSignatures().size());
    }
}
