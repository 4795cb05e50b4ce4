package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;
import static welroren.secsignersigg.UiTestWindows.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UiAnnotationTest
{
    @TempDir
    Path dir;

    private final PrintStream realOut = System.out;

    @AfterEach
    void restore() throws Exception
    {
        closeAll();
        Logger.shutdown();
        System.setOut(realOut);
    }

    @Test
    void pageButtonsMoveAndOkLogsTheDecodedPosition() throws Exception
    {
        Path pdf = dir.resolve("two.pdf");
        try (PDDocument doc = new PDDocument())
        {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.addPage(new PDPage(PDRectangle.LETTER));
            doc.save(pdf.toFile());
        }
        Path config = dir.resolve("secsigner.properties");
        Files.writeString(config, "welroren.secsigner.pdfannotationwidth=150\nwelroren.secsigner.pdfannotationheight=50\n"
            + "welroren.secsigner.pdfannotationpadding=4\n");
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        Thread start = new Thread(() -> {
            try
            {
                SecSigner.main(new String[] {config.toString(), pdf.toString()});
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        start.start();

        Window dialog = window(w -> w instanceof JDialog && !all((JDialog) w, AnnotationPagePanel.class).isEmpty());
        assertTrue(((JDialog) dialog).isModal());
        assertTrue(texts(dialog).contains("1 / 2"));
        click(dialog, ">");
        await(() -> texts(dialog).contains("2 / 2"));
        click(dialog, "|<");
        await(() -> texts(dialog).contains("1 / 2"));
        click(dialog, ">|");
        await(() -> texts(dialog).contains("2 / 2"));
        click(dialog, "OK");
        start.join(10000);
        assertFalse(start.isAlive(), "the start goes on when the dialog is closed");

        String log = await(() -> console.toString(StandardCharsets.UTF_8).contains("Annotation of two.pdf")
            ? console.toString(StandardCharsets.UTF_8) : null);
        Matcher m = Pattern.compile("position (\\d+) = page (-?\\d+), x (\\d+) %, y (\\d+) %").matcher(log);
        assertTrue(m.find(), log);
        int position = Integer.parseInt(m.group(1));
        assertEquals(2, position / 10000, "page 2 (1-based) is encoded");
        assertEquals("1", m.group(2), "decoded 0-based page");
        assertEquals(position % 10000 / 100, Integer.parseInt(m.group(3)));
        assertEquals(position % 100, Integer.parseInt(m.group(4)));
    }
}
