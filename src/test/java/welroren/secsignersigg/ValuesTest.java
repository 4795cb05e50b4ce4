package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import welroren.http.TCPHostPort;
import welroren.pdf.PDFAnnotationDataItem;

class ValuesTest {

    @Test
    void hostPortAndAnnotationPositionsAreDecoded() {
        TCPHostPort hp = new TCPHostPort("signer.example:8443", 443, true);
        assertEquals("signer.example", hp.getHostName());
        assertEquals(8443, hp.getPort());
        TCPHostPort v6 = new TCPHostPort("[::1]:8443", 443, true);
        assertEquals("[::1]", v6.getHostName());
        assertEquals(8443, v6.getPort());
        assertEquals(443, new TCPHostPort("signer.example", 443, true).getPort());
        assertEquals(new TCPHostPort("[::1]", 443), new TCPHostPort("[::1]", 443, false));
        assertThrows(NumberFormatException.class, () -> new TCPHostPort("host:port", 443, true));

        PDFAnnotationDataItem item = new PDFAnnotationDataItem();
        item.setPdfSigPosition(20512);
        assertFalse(item.hasDefaultPosition());
        assertEquals(1, item.getPdfPageNumber());
        assertArrayEquals(new int[] { 1, 5, 12 }, item.calcPdfSigPositionArrayFromSigPosition());
        item.setPdfSigPosition(PDFAnnotationDataItem.PDF_ANNOTATION_RIGHT_TOP_LASTPAGE);
        assertEquals(-1, item.getPdfPageNumber());
        item.setPdfSigPosition(PDFAnnotationDataItem.PDF_ANNOTATION_LEFT_BOTTOM_FIRSTPAGE);
        assertEquals(0, item.getPdfPageNumber());
        item.setPdfSigPosition(PDFAnnotationDataItem.PDF_ANNOTATION_CENTER_TOP_PAGE_SET);
        item.setPdfSignaturePositionOnPage(4);
        assertEquals(4, item.getPdfPageNumber());
        item.setPdfSigPositionArray(new int[] { 7, 1, 2 });
        assertEquals(7, item.getPdfPageNumber());
    }

    @Test
    void everyMessageIdInTheCodeHasAText() throws Exception {
        ResourceBundle bundle = ResourceBundle.getBundle("welroren.secsignersigg.messages");
        Pattern call = Pattern.compile("(?:getMessage|getString|formatString)\\s*\\(\\s*(?:\\(\\w+ \\? )?(\\d{8})(?: : (\\d{8}))?");
        Set<String> ids = new HashSet<>();
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = call.matcher(Files.readString(f));
                while (m.find()) {
                    for (int g = 1; g <= 2; g++) {
                        if (null != m.group(g)) {
                            assertTrue(bundle.containsKey(m.group(g)), m.group(g) + " in " + f);
                            ids.add(m.group(g));
                        }
                    }
                }
            }
        }
        assertTrue(ids.size() >= 48, "ids found: " + ids);
    }

    @Test
    void messagesAreFormatted() {
        assertEquals("TLS request to server 1 of 2 (localhost:443) failed: ",
                Messages.getMessage(95000002, new String[] { "TLS", "1", "2", "localhost", "443" }));
        assertEquals("Enter the PIN on the reader's PIN pad to sign the timestamp request.",
                Messages.getMessage(10050014, Messages.getMessage(10050015)));
        assertEquals(" (issued to ", Messages.getMessage(10050010));
        assertEquals("\nResponse:\n", Messages.getMessage(10070015));
        assertEquals("[12345]", Messages.getMessage(12345));
        assertEquals("x Status 313", new SecPkiStatusException(313, "x").toString());
        assertEquals("x", new SecPkiStatusException("x").toString());
    }
}
