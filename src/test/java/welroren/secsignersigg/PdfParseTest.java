package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class PdfParseTest
{
    private static final String CATALOG = "<</Type/Catalog/Pages 2 0 R>>";
    private static final String PAGES = "<</Type/Pages/Kids[3 0 R]/Count 1/MediaBox[0 0 200 100]>>";
    private static final String PAGE = "<</Type/Page/Parent 2 0 R>>";
    private static final String VALUES = "<</Int 42/Real -1.5/Str (a\\(b\\)\\\\c\\n\\101)/Hex <48656C6C6F7>"
            + "/Name/A#20B/Arr[1 2 0 R true null .5]/P 4294967292/Nested<</Deep(x)>>>>";

    private static void checkValues(PdfDocument doc) throws Exception
    {
        PdfDictionary d = (PdfDictionary) doc.getObject(4);
        assertEquals(42, ((PdfInteger) d.getValue("Int")).intValue());
        assertEquals(-1.5, ((PdfNumber) d.getValue("Real")).doubleValue());
        assertEquals("a(b)\\c\nA", ((AbstractStream) d.getValue("Str")).getString());
        assertEquals("Hellop", ((PdfHexString) d.getValue("Hex")).toText(false, null));
        assertEquals("A#20B", ((PdfName) d.getValue("Name")).getName());
        PdfArray a = (PdfArray) d.getValue("Arr");
        assertEquals(5, a.size());
        assertEquals(new PdfReference(2, 0), a.get(1));
        assertTrue(((PdfBoolean) a.get(2)).value);
        assertInstanceOf(PdfNull.class, a.get(3));
        assertEquals(-4, ((PdfNumber) d.getValue("P")).intValue());
        assertEquals(4, d.getValue("Nested").getObjectNumber());
        assertEquals(1, doc.getPageCount());
        assertEquals(0, doc.getPageIndex(new PdfReference(3)));
        assertArrayEquals(new float[] { 0, 0, 200, 100 }, ((PdfArray) doc.getPageAttribute(0, "MediaBox")).toFloatArray());
    }

    @Test
    void classicXrefAndIncrementalUpdate() throws Exception
    {
        byte[] first = new PdfTestFiles().obj(1, CATALOG).obj(2, PAGES).obj(3, PAGE).obj(4, VALUES)
                .obj(5, "(old)").finish("/Root 1 0 R");
        checkValues(new PdfDocument(first));
        byte[] updated = new PdfTestFiles(first).obj(5, "(new)")
                .finish("/Root 1 0 R/Prev " + PdfTestFiles.startXref(first));
        PdfDocument doc = new PdfDocument(updated);
        assertEquals("new", ((AbstractStream) doc.getObject(5)).getString());
        checkValues(doc);
    }

    @Test
    void xrefStreamAndObjectStream() throws Exception
    {
        Map<Integer, String> packed = new TreeMap<>(Map.of(1, CATALOG, 2, PAGES, 3, PAGE, 4, VALUES));
        byte[] pdf = new PdfTestFiles().objStm(6, packed).finishStream(7, "/Root 1 0 R");
        checkValues(new PdfDocument(pdf));
    }
}
