package welroren.secsignersigg;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.MacRomanEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.StandardEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

/**
 * Standard-14 font widths, encodings and glyph names, read from the AFM files and tables of pdfbox.
 */
public class FontResources
{
    /** Widths in text space (1/1000 of the AFM value) by WinAnsi code, 0 = undefined. */
    public static final float[] HELVETICA_WIDTHS = loadWidths("Helvetica");
    public static final float[] HELVETICA_BOLD_WIDTHS = loadWidths("Helvetica-Bold");
    public static final float[] HELVETICA_ITALIC_WIDTHS = loadWidths("Helvetica-Oblique");
    public static final float[] HELVETICA_BOLD_ITALIC_WIDTHS = loadWidths("Helvetica-BoldOblique");
    public static final float[] TIMES_WIDTHS = loadWidths("Times-Roman");
    public static final float[] TIMES_BOLD_WIDTHS = loadWidths("Times-Bold");
    public static final float[] TIMES_ITALIC_WIDTHS = loadWidths("Times-Italic");
    public static final float[] TIMES_BOLD_ITALIC_WIDTHS = loadWidths("Times-BoldItalic");

    private static final Set<String> STANDARD_NAMES = new HashSet<String>(Arrays.asList(
            "Courier", "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique",
            "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
            "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic", "Symbol", "ZapfDingbats"));

    private static float[] loadWidths(String fontName)
    {
        float[] widths = new float[256];
        try (InputStream in = FontResources.class.getResourceAsStream(
                "/org/apache/pdfbox/resources/afm/" + fontName + ".afm"))
        {
            FontMetrics metrics = new AFMParser(in).parse(true);
            for (int code = 0; code < 256; code++)
            {
                String name = WinAnsiEncoding.INSTANCE.getName(code);
                widths[code] = metrics.getCharacterWidth(name) / 1000f;
            }
        }
        catch (Exception e)
        {
            Logger.logError("Cannot read the metrics of the standard font " + fontName + ": " + e.getMessage());
        }
        return widths;
    }

    /**
     * Returns the glyph name of a code in a base encoding.
     *
     * @param code the character code
     * @param enc 0 MacRoman, 1 Standard, 2 WinAnsi; other values have no names
     * @return the glyph name, or null if unknown
     */
    public static String glyphNameFromCode(int code, int enc)
    {
        Encoding encoding;
        if (enc == 0)
            encoding = MacRomanEncoding.INSTANCE;
        else if (enc == 1)
            encoding = StandardEncoding.INSTANCE;
        else if (enc == 2)
            encoding = WinAnsiEncoding.INSTANCE;
        else
            return null;
        if (!encoding.contains(code))
            return null;
        return encoding.getName(code);
    }

    public static boolean isStandardFontName(String name)
    {
        return STANDARD_NAMES.contains(name);
    }

    /**
     * Returns the Unicode text of a glyph name by the Adobe glyph list (also uniXXXX and uXXXX names).
     *
     * @return the text, or null if the name is unknown
     */
    public static String unicodeFromGlyphName(String name)
    {
        return GlyphList.getAdobeGlyphList().toUnicode(name);
    }
}
