package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Renders hand-written PDF pages and checks the pixels. */
class RenderPageTest
{
    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    /** A PDF with one page per content stream (A4 unless box is given), sharing the resources; extra objects are 20, 21, ... */
    static byte[] pdf(String pageEntries, String resources, String[] contents, byte[]... extra)
    {
        PdfTestFiles f = new PdfTestFiles();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < contents.length; i++)
        {
            kids.append(3 + 2 * i).append(" 0 R ");
            f.obj(3 + 2 * i, "<< /Type /Page /Parent 2 0 R " + pageEntries + " /Contents " + (4 + 2 * i) + " 0 R >>");
            f.obj(4 + 2 * i, PdfTestFiles.stream("", PdfTestFiles.ascii(contents[i])));
        }
        f.obj(1, "<< /Type /Catalog /Pages 2 0 R >>");
        f.obj(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + contents.length
                + " /MediaBox [0 0 595 842] /Resources << " + resources + " >> >>");
        for (int i = 0; i < extra.length; i++)
            f.obj(20 + i, extra[i]);
        return f.finish("/Root 1 0 R");
    }

    static BufferedImage render(byte[] pdf) throws Exception
    {
        PdfRenderer r = new PdfRenderer(pdf);
        BufferedImage image = new BufferedImage(r.getPage(0).getWidth(), r.getPage(0).getHeight(), BufferedImage.TYPE_INT_RGB);
        r.drawPage(image.createGraphics());
        return image;
    }

    static int[] rgb(BufferedImage image, int x, int y)
    {
        int c = image.getRGB(x, y);
        return new int[] { c >> 16 & 0xFF, c >> 8 & 0xFF, c & 0xFF };
    }

    static void assertColor(int r, int g, int b, BufferedImage image, int x, int y)
    {
        int[] c = rgb(image, x, y);
        assertTrue(Math.abs(c[0] - r) < 8 && Math.abs(c[1] - g) < 8 && Math.abs(c[2] - b) < 8,
                "pixel " + x + "," + y + " is " + c[0] + "," + c[1] + "," + c[2]);
    }

    /** Start columns of the dark runs within the rows y0..y1. */
    static List<Integer> inkRuns(BufferedImage image, int y0, int y1)
    {
        List<Integer> starts = new ArrayList<>();
        boolean inRun = false;
        for (int x = 0; x < image.getWidth(); x++)
        {
            boolean dark = false;
            for (int y = y0; y <= y1; y++)
                dark |= rgb(image, x, y)[0] < 128;
            if (dark && !inRun)
                starts.add(x);
            inRun = dark;
        }
        return starts;
    }

    @Test
    void pageShowsPathsTextAndShading() throws Exception
    {
        byte[] font = Files.readAllBytes(Path.of(DEJAVU));
        String content = "1 0 0 rg 100 100 200 100 re f 0 0 1 RG 4 w 100 300 m 300 300 l S"
                + " 0 1 0 rg 100 400 m 150 500 200 400 v h f"
                + " 0 g BT /F1 48 Tf 100 600 Td (HH) Tj ET BT /F2 48 Tf 100 700 Td (HH) Tj ET"
                + " q 0 0 595 80 re W n /Sh1 sh Q";
        BufferedImage image = render(pdf("", "/Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
                + " /F2 << /Type /Font /Subtype /TrueType /BaseFont /DejaVuSans /Encoding /WinAnsiEncoding"
                + " /FirstChar 72 /LastChar 72 /Widths [752] /FontDescriptor 20 0 R >> >>"
                + " /Shading << /Sh1 << /ShadingType 2 /ColorSpace /DeviceRGB /Coords [0 0 595 0]"
                + " /Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0] /C1 [0 0 1] /N 1 >> >> >>",
                new String[] { content },
                PdfTestFiles.ascii("<< /Type /FontDescriptor /FontName /DejaVuSans /Flags 32 /FontFile2 21 0 R >>"),
                PdfTestFiles.stream("/Length1 " + font.length, font)));
        assertColor(255, 0, 0, image, 200, 692);
        assertColor(0, 0, 255, image, 200, 542);
        assertColor(0, 255, 0, image, 150, 422);
        assertColor(255, 255, 255, image, 400, 692);
        // Helvetica H is 0.722 em wide: the second H starts 34.66 pt after the first
        List<Integer> helvetica = inkRuns(image, 205, 241);
        assertEquals(2, helvetica.size());
        assertEquals(34.66, helvetica.get(1) - helvetica.get(0), 1.2);
        // embedded DejaVu Sans: H starts at its side bearing 201/2048 em, advance from /Widths
        List<Integer> dejavu = inkRuns(image, 105, 141);
        assertEquals(2, dejavu.size());
        assertEquals(104.7, dejavu.get(0), 1.2);
        assertEquals(36.1, dejavu.get(1) - dejavu.get(0), 1.2);
        assertColor(255, 0, 0, image, 2, 830);
        assertColor(127, 0, 127, image, 297, 830);
        assertColor(0, 0, 255, image, 592, 830);
        assertColor(255, 255, 255, image, 297, 750);
    }

    @Test
    void stitchedAndRadialShadingsInlineAndIndexedImages() throws Exception
    {
        String f = "<< /FunctionType 2 /Domain [0 1] /C0 [%s] /C1 [%s] /N 1 >>";
        BufferedImage image = render(pdf("", "/Shading << /Sh1 << /ShadingType 2 /ColorSpace /DeviceRGB /Coords [0 0 300 0]"
                + " /Function << /FunctionType 3 /Domain [0 1] /Bounds [0.5] /Encode [0 1 0 1] /Functions ["
                + String.format(f, "1 0 0", "0 1 0") + String.format(f, "0 1 0", "0 0 1") + "] >> >>"
                + " /Sh2 << /ShadingType 3 /ColorSpace /DeviceRGB /Coords [400 100 20 400 100 100] /Function "
                + String.format(f, "1 0 0", "0 0 1") + " >> >> /XObject << /Im1 20 0 R >>",
                new String[] { "BI /W 4 /H 1 /BPC 8 /CS /G ID ab(c EI 1 0 0 rg 10 300 20 20 re f"
                        + " q 0 0 300 100 re W n /Sh1 sh Q q 300 0 200 200 re W n /Sh2 sh Q q 100 0 0 50 300 400 cm /Im1 Do Q" },
                PdfTestFiles.stream("/Type /XObject /Subtype /Image /Width 2 /Height 1 /BitsPerComponent 8"
                        + " /ColorSpace [/Indexed /DeviceRGB 1 <00ff00ffff00>]", new byte[] { 0, 1 })));
        assertColor(255, 0, 0, image, 20, 532);
        assertColor(255, 0, 0, image, 2, 792);
        assertColor(0, 255, 0, image, 150, 792);
        assertColor(0, 0, 255, image, 297, 792);
        assertColor(255, 0, 0, image, 400, 742);
        assertColor(127, 0, 127, image, 400, 682);
        assertColor(0, 0, 255, image, 495, 837);
        assertColor(0, 255, 0, image, 320, 417);
        assertColor(255, 255, 0, image, 380, 417);
    }
}
