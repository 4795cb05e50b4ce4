package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static welroren.secsignersigg.RenderPageTest.assertColor;
import static welroren.secsignersigg.RenderPageTest.inkRuns;
import static welroren.secsignersigg.RenderPageTest.render;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Rules of the content stream interpreter: fill rules, clipping, saved state, XObjects, text operators. */
class RenderRulesTest
{
    private static byte[] ascii(String s)
    {
        return PdfTestFiles.ascii(s);
    }

    @Test
    void fillRulesClipStateAndCurves() throws Exception
    {
        BufferedImage image = render(RenderPageTest.pdf("", "", new String[] { "0 0 1 rg"
                + " 100 100 m 300 100 l 300 300 l 100 300 l h 150 150 m 250 150 l 250 250 l 150 250 l h f*"
                + " 350 100 m 550 100 l 550 300 l 350 300 l h 400 150 m 500 150 l 500 250 l 400 250 l h f"
                + " q 1 0 0 rg 100 400 50 50 re W n 0 0 595 842 re f Q 200 400 20 20 re f"
                + " q 2 0 0 2 0 0 cm 50 250 10 10 re f Q"
                + " 0 1 0 rg 300 400 m 350 500 400 400 y f" }));
        assertColor(255, 255, 255, image, 200, 642);
        assertColor(0, 0, 255, image, 120, 642);
        assertColor(0, 0, 255, image, 450, 642);
        assertColor(255, 0, 0, image, 125, 417);
        assertColor(255, 255, 255, image, 175, 417);
        assertColor(0, 0, 255, image, 210, 432);
        assertColor(0, 0, 255, image, 110, 332);
        assertColor(255, 255, 255, image, 125, 332);
        assertColor(0, 255, 0, image, 330, 422);
        assertColor(255, 255, 255, image, 390, 412);
    }

    @Test
    void pathCopyAndTransformedUnionKeepTheirSegments()
    {
        ShapePath p = new ShapePath();
        p.rect(0, 0, 10, 10);
        ((ShapePath) p.clone()).reset();
        p.moveTo(0, 0);
        p.lineTo(5, 5);
        assertEquals(new Rectangle2D.Double(100, 200, 10, 10),
                p.toShape(new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 100, 200, 1 } }, true, false).getBounds2D());
    }

    @Test
    void formsAndImages() throws Exception
    {
        BufferedImage jpeg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = jpeg.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
        ImageIO.write(jpeg, "jpg", jpegBytes);
        String image = "/Type /XObject /Subtype /Image /Width 2 /Height 1 ";
        BufferedImage page = render(RenderPageTest.pdf("", "/XObject << /Fm1 20 0 R /Im1 21 0 R /Im2 22 0 R >>",
                new String[] { "q 1 0 0 1 100 0 cm /Fm1 Do Q q 100 0 0 50 300 100 cm /Im1 Do Q"
                        + " q 100 0 0 50 300 400 cm /Im2 Do Q" },
                PdfTestFiles.stream("/Type /XObject /Subtype /Form /BBox [0 0 50 50] /Matrix [1 0 0 1 0 100]",
                        ascii("1 0 0 rg 0 0 100 100 re f")),
                PdfTestFiles.stream(image + "/ColorSpace /DeviceRGB /BitsPerComponent 8", new byte[] { -1, 0, 0, 0, 0, -1 }),
                PdfTestFiles.stream("/Type /XObject /Subtype /Image /Width 16 /Height 16 /ColorSpace /DeviceRGB"
                        + " /BitsPerComponent 8 /Filter /DCTDecode", jpegBytes.toByteArray())));
        assertColor(255, 0, 0, page, 120, 722);
        assertColor(255, 255, 255, page, 170, 722);
        assertColor(255, 0, 0, page, 320, 717);
        assertColor(0, 0, 255, page, 380, 717);
        assertColor(254, 0, 0, page, 350, 417);
    }

    @Test
    void textOperators() throws Exception
    {
        BufferedImage page = render(RenderPageTest.pdf("",
                "/Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> /T3 20 0 R >>",
                new String[] { "BT /T3 10 Tf 100 100 Td (ab) Tj ET"
                        + " BT /F1 20 Tf 100 300 Td [(H) -1000 (H)] TJ ET"
                        + " BT 3 Tr /F1 20 Tf 300 300 Td (H) Tj ET"
                        + " BT 0 Tr /F1 20 Tf 10 Tw 5 Tc 100 200 Td (H H) Tj ET" },
                ascii("<< /Type /Font /Subtype /Type3 /FontBBox [0 0 100 100] /FontMatrix [0.01 0 0 0.01 0 0]"
                        + " /CharProcs << /a 21 0 R >> /Encoding << /Type /Encoding /Differences [97 /a /b] >>"
                        + " /FirstChar 97 /LastChar 98 /Widths [100 100] >>"),
                PdfTestFiles.stream("", ascii("100 0 d0 0 0 100 100 re f"))));
        assertColor(0, 0, 0, page, 105, 737);
        assertColor(255, 255, 255, page, 115, 737);
        List<Integer> kerned = inkRuns(page, 529, 541);
        assertEquals(2, kerned.size(), "invisible text (Tr 3) left no ink");
        assertEquals(34.44, kerned.get(1) - kerned.get(0), 1.2);
        List<Integer> spaced = inkRuns(page, 629, 641);
        assertEquals(40.0, spaced.get(1) - spaced.get(0), 1.2);
    }
}
