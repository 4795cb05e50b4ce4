package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.List;

import org.apache.fontbox.ttf.TTFParser;
import org.junit.jupiter.api.Test;

/** Fonts, standard font data, ToUnicode maps, functions and colour spaces. */
class RenderFontTest
{
    private static final String CMAP = "/CIDInit /ProcSet findresource begin 12 dict begin begincmap\n"
            + "1 begincodespacerange <0000> <FFFF> endcodespacerange\n"
            + "2 beginbfchar <0041> <0042> <002B> <0048> endbfchar\n"
            + "1 beginbfrange <0061> <0063> <0078> endbfrange\nendcmap end end\n";

    @Test
    void embeddedTrueTypeGlyphsComeFromTheFontFile() throws Exception
    {
        byte[] font = Files.readAllBytes(Path.of(RenderPageTest.DEJAVU));
        byte[] pdf = RenderPageTest.pdf("", "", new String[] { "" },
                PdfTestFiles.ascii("<< /Type /Font /Subtype /TrueType /BaseFont /DejaVuSans /Encoding /WinAnsiEncoding /FontDescriptor 21 0 R >>"),
                PdfTestFiles.ascii("<< /Type /FontDescriptor /FontName /DejaVuSans /Flags 32 /FontFile2 22 0 R >>"),
                PdfTestFiles.stream("", font));
        PdfDocument doc = new PdfDocument(pdf);
        PdfFont f = new PdfFont(doc, (PdfDictionary) doc.getObject(20));
        assertTrue(f.hasEmbeddedFont());
        Rectangle2D a = f.getGlyphArea('A', 1f).getBounds2D();
        assertFalse(f.isFallbackUsed());
        assertEquals(0.668, a.getWidth(), 0.002);
        assertEquals(-0.729, a.getMinY(), 0.002);
        assertEquals(0, a.getMaxY(), 0.001);
    }

    @Test
    void cidTrueTypeFontShowsTwoByteGlyphIdsWithWidthsAndToUnicode() throws Exception
    {
        byte[] font = Files.readAllBytes(Path.of(RenderPageTest.DEJAVU));
        int gid = new TTFParser().parse(new File(RenderPageTest.DEJAVU)).getUnicodeCmapLookup().getGlyphId('H');
        String code = String.format("%04x", gid);
        byte[] pdf = RenderPageTest.pdf("", "/Font << /F0 20 0 R >>", new String[] { "BT /F0 48 Tf 100 700 Td <" + code + code + "> Tj ET" },
                PdfTestFiles.ascii("<< /Type /Font /Subtype /Type0 /BaseFont /DejaVuSans /Encoding /Identity-H"
                        + " /DescendantFonts [21 0 R] /ToUnicode 24 0 R >>"),
                PdfTestFiles.ascii("<< /Type /Font /Subtype /CIDFontType2 /BaseFont /DejaVuSans /FontDescriptor 22 0 R"
                        + " /DW 500 /W [" + gid + " [1000]] >>"),
                PdfTestFiles.ascii("<< /Type /FontDescriptor /FontName /DejaVuSans /Flags 32 /FontFile2 23 0 R >>"),
                PdfTestFiles.stream("", font),
                PdfTestFiles.stream("", PdfTestFiles.ascii(CMAP)));
        List<Integer> runs = RenderPageTest.inkRuns(RenderPageTest.render(pdf), 105, 141);
        assertEquals(2, runs.size());
        assertEquals(104.7, runs.get(0), 1.2);
        assertEquals(48, runs.get(1) - runs.get(0), 1.2);
        PdfDocument doc = new PdfDocument(pdf);
        PdfFont f = new PdfFont(doc, (PdfDictionary) doc.getObject(20));
        assertTrue(f.isIdentityEncoding());
        assertEquals("H", f.getUnicodeText(0x2B));
    }

    @Test
    void cidFontGlyphNamesGiveText() throws Exception
    {
        byte[] pdf = RenderPageTest.pdf("", "", new String[] { "" },
                PdfTestFiles.ascii("<< /Type /Font /Subtype /Type0 /BaseFont /Foo /Encoding << /Differences [65 /Adieresis] >>"
                        + " /DescendantFonts [<< /Subtype /CIDFontType0 /FontDescriptor << /Flags 32 >> >>] >>"));
        PdfDocument doc = new PdfDocument(pdf);
        PdfFont f = new PdfFont(doc, (PdfDictionary) doc.getObject(20));
        assertEquals("\u00C4", f.getUnicodeText(65));
        assertFalse(f.getGlyphArea(66, 1f).isEmpty());
    }

    @Test
    void embeddedFontTypesGoToTheirReaders() throws Exception
    {
        byte[] font = Files.readAllBytes(Path.of(RenderPageTest.DEJAVU));
        assertTrue(EmbeddedFont.create(null, 2, false, 2, false, "FontFile2", font) instanceof TrueTypeFontFile);
        assertTrue(EmbeddedFont.create(null, 5, false, 7, false, "FontFile2", font).isCidKeyed());
        EmbeddedFont otf = EmbeddedFont.create(null, 8, false, 2, false, "FontFile3", font);
        assertTrue(otf instanceof OpenTypeFontFile);
        assertEquals(0.668, otf.getGlyphOutline('A', "A", "A", false).getBounds2D().getWidth(), 0.002);
        assertNull(EmbeddedFont.create(null, 3, false, 1, false, null, font));
        assertThrows(ParseException.class, () -> EmbeddedFont.create(null, 6, false, 1, false, "FontFile3", font));
    }

    @Test
    void standardFontDataAndToUnicodeMap() throws Exception
    {
        assertEquals(0.722f, FontResources.HELVETICA_WIDTHS['H']);
        assertEquals(0.722f, FontResources.TIMES_BOLD_WIDTHS['A']);
        assertEquals(0.5f, FontHelper.getStandardWidth("Helvetica", 0, 255)); // ydieresis
        assertEquals(0.455f, FontHelper.getStandardWidth("Helvetica", 0, 256));
        assertEquals(0.6f, FontHelper.getStandardWidth("Courier-Bold", 1, 65));
        assertEquals("Euro", FontResources.glyphNameFromCode(0x80, 2));
        assertEquals("Adieresis", FontResources.glyphNameFromCode(0x80, 0));
        assertEquals("fraction", FontResources.glyphNameFromCode(0xA4, 1));
        assertNull(FontResources.glyphNameFromCode(65, 7));
        assertNull(FontResources.glyphNameFromCode(256, 2));
        assertTrue(FontResources.isStandardFontName("Times-BoldItalic"));
        assertFalse(FontResources.isStandardFontName("Arial"));
        assertEquals("\u20AC", FontResources.unicodeFromGlyphName("Euro"));
        assertEquals("A", FontResources.unicodeFromGlyphName("uni0041"));

        HandwritingFont map = new HandwritingFont(PdfTestFiles.ascii(CMAP));
        assertEquals("B", map.lookup(0x41));
        assertEquals("y", map.lookup(0x62));
        assertNull(map.lookup(0x20));
    }

    @Test
    void functionsAndColourSpaces()
    {
        PdfFunction sampled = new PdfFunction(0);
        sampled.setDomain(new float[] { 0, 1 });
        sampled.setRange(new float[] { 0, 1 });
        sampled.setSize(new int[] { 3 });
        sampled.setSamples(new byte[] { 0, (byte) 255, 0 }, 8);
        assertEquals(0.5f, sampled.evaluate(new float[] { 0.25f })[0], 1e-4);
        assertEquals(1f, sampled.evaluate(new float[] { 0.5f })[0], 1e-4);
        assertEquals(0f, sampled.evaluate(new float[] { 2f })[0], 1e-4);

        PdfFunction grid = new PdfFunction(0);
        grid.setSize(new int[] { 2, 2 });
        grid.setRange(new float[] { 0, 1 });
        grid.setSamples(new byte[] { 0x0F, 0x00 }, 4); // 0, 15, 0, 0
        assertEquals(1f, grid.evaluate(new float[] { 1, 0 })[0], 1e-4);
        assertEquals(0.25f, grid.evaluate(new float[] { 0.5f, 0.5f })[0], 1e-4);

        assertArrayEquals(new float[] { 1, 0, 0 }, PdfColorSpace.forType(PdfColorSpace.CMYK).toRgb(new float[] { 0, 1, 1, 0 }));
        assertArrayEquals(new float[] { 1, 0, 0.5f },
                PdfColorSpace.forType(PdfColorSpace.typeForName("DeviceRGB")).toRgb(new float[] { 2, -1, 0.5f }));
        PdfColorSpace icc = PdfColorSpace.forType(PdfColorSpace.typeForName("ICCBased"));
        assertArrayEquals(new float[] { 0.2f, 0.2f, 0.2f }, icc.toRgb(new float[] { 0.2f }));
        assertArrayEquals(new float[] { 0, 0, 0 }, icc.toRgb(new float[] { 0, 0, 0, 1 }));
    }
}
