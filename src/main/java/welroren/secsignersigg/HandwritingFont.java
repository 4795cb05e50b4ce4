package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;

import org.apache.fontbox.cmap.CMap;
import org.apache.fontbox.cmap.CMapParser;

/**
 * The ToUnicode CMap of a font: character codes to Unicode text (bfchar and bfrange, UTF-16BE).
 */
public class HandwritingFont
{
    private final CMap cmap;

    public HandwritingFont(byte[] data) throws ParseException
    {
        try
        {
            cmap = new CMapParser().parse(new ByteArrayInputStream(data));
        }
        catch (IOException | RuntimeException e)
        {
            throw new ParseException("Cannot parse ToUnicode CMap: " + e.getMessage(), 0);
        }
    }

    /**
     * @return the Unicode text of the code, or null if unmapped
     */
    public String lookup(int code)
    {
        return cmap.toUnicode(code);
    }
}
