package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

import welroren.pdf.PDFAnnotationDataItem;

/** The annotation position viewer: position code, dragging, paging, drawing the box. */
class RenderPanelTest
{
    private static AnnotationPagePanel panel(int pages) throws Exception
    {
        String[] contents = new String[pages];
        java.util.Arrays.fill(contents, "0 0 1 rg 0 0 595 842 re f");
        return new AnnotationPagePanel(RenderPageTest.pdf("", "", contents), 595, 842, 220, 70, 0);
    }

    private static void mouse(AnnotationPagePanel p, int id, int x, int y)
    {
        p.dispatchEvent(new MouseEvent(p, id, 0, 0, x, y, 1, false));
    }

    @Test
    void positionCodeFollowsBoxAndDrag() throws Exception
    {
        AnnotationPagePanel p = panel(1);
        p.setRelativePosition(25, 40);
        assertEquals(12540, p.encodePosition(1));
        PDFAnnotationDataItem item = new PDFAnnotationDataItem();
        item.setPdfSigPosition(p.encodePosition(1));
        assertArrayEquals(new int[] { 0, 25, 40 }, item.calcPdfSigPositionArrayFromSigPosition());

        mouse(p, MouseEvent.MOUSE_PRESSED, 300, 400);
        mouse(p, MouseEvent.MOUSE_DRAGGED, 359, 484);
        assertEquals(13550, p.encodePosition(1));
        // a drag that would push the box out of the page leaves it where it is
        mouse(p, MouseEvent.MOUSE_DRAGGED, 900, 2000);
        assertEquals(13550, p.encodePosition(1));
    }

    @Test
    void navigationStaysWithinTheDocument() throws Exception
    {
        AnnotationPagePanel p = panel(3);
        assertEquals(0, p.firstPage());
        assertEquals(1, p.nextPage());
        assertEquals(2, p.nextPage());
        assertEquals(2, p.nextPage());
        assertEquals(1, p.previousPage());
        assertEquals(2, p.lastPage());
        assertEquals(0, p.goToPage(-3));
        assertEquals(0, p.previousPage());
        assertEquals(2, p.goToPage(9));
        assertEquals(1, p.goToPage(1));
    }

    @Test
    void boxIsDrawnOverThePage() throws Exception
    {
        AnnotationPagePanel p = panel(1);
        p.setRelativePosition(25, 40); // box at 148,336, 220 x 70
        p.setSize(595, 842);
        BufferedImage image = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
        p.paint(image.createGraphics());
        assertArrayEquals(new int[] { 0, 0, 255 }, RenderPageTest.rgb(image, 100, 100));
        assertArrayEquals(new int[] { 242, 247, 255 }, RenderPageTest.rgb(image, 200, 370));
        assertArrayEquals(new int[] { 153, 204, 255 }, RenderPageTest.rgb(image, 148, 370));
        assertArrayEquals(new int[] { 153, 204, 255 }, RenderPageTest.rgb(image, 368, 370));
        assertArrayEquals(new int[] { 0, 0, 255 }, RenderPageTest.rgb(image, 369, 370));
    }

    @Test
    void rotatedPageSwapsSizeAndMissingAnnotationSizeIsRefused() throws Exception
    {
        byte[] pdf = RenderPageTest.pdf("/Rotate 90 /CropBox [0 0 300 500]", "",
                new String[] { "1 0 0 rg 0 0 100 50 re f" });
        PdfRenderer r = new PdfRenderer(pdf);
        assertEquals(500, r.getPage(0).getWidth());
        assertEquals(300, r.getPage(0).getHeight());
        BufferedImage image = RenderPageTest.render(pdf);
        // the page's lower left corner is shown top left after a quarter turn clockwise
        assertArrayEquals(new int[] { 255, 0, 0 }, RenderPageTest.rgb(image, 20, 80));
        assertArrayEquals(new int[] { 255, 255, 255 }, RenderPageTest.rgb(image, 20, 120));
        assertThrows(ParseException.class, () -> new AnnotationPagePanel(pdf, 500, 300, 0, 0, -5));
        assertThrows(PdfCodedException.class, () -> new PdfRenderer(RenderPageTest.pdf("", "", new String[0])));
    }
}
