/*
 * Builds a Type1 font dictionary, looks up standard glyph widths in the FontResources tables, and
 * turns a font name into a java.awt.Font. createFont normalises the name and splits off a style
 * suffix, which parseFontStyle turns into AWT style flags. It then checks the family against a
 * lazily cached set of installed font names and falls back to Lucida Sans when none matches.
 */
package welroren.secsignersigg;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.text.ParseException;
import java.util.HashSet;

public class FontHelper extends FontResources
{

    
    /**
     * Adds a slash when it is missing, so both F1 and /F1 give Name /F1. BaseFont is /Helvetica
     * whatever name is passed, and an empty fontName makes charAt(0) throw.
     */
    public static PdfDictionary createType1Font (String fontName, PdfDocument pdf) throws ParseException
    {
        String fontName2;
        if (fontName.charAt(0)=='/')
            fontName2 = fontName;
        else
            fontName2 = "/" + fontName;
        
        PdfDictionary fd = new PdfDictionary(pdf);
        fd.put("Type", new PdfName("/Font"));
        fd.put("Subtype", new PdfName("/Type1"));
        fd.put("Name", new PdfName(fontName2));
        fd.put("BaseFont", new PdfName("/Helvetica"));
        fd.put("Encoding", new PdfName("/WinAnsiEncoding"));
        fd.put("Flags", PdfInteger.FONT_FLAGS);
        
        return fd;
    }
        

    /**
     * Codes above 255 get 0.455 and Courier gets 0.6. Helvetica, Arial and Times read their table
     * for style 1 bold, 2 italic, 3 bold italic, or regular for any other value. A zero table
     * entry becomes 0.455, and a family matching none of these returns -1.
     */
    public static final float getStandardWidth(String fontbase, int style, int glyphcode)
    {
        float result = -1;
        
        if (glyphcode>255)
        {
            result = 0.455f;
        } 
        else
        {
            if (fontbase.indexOf("Courier")>-1)
            {
                result = 0.6f; // Courier = fixed char width
            }
            
            else if (fontbase.indexOf("Helvetica")>-1 || fontbase.indexOf("Arial")>-1)
            {
                if (style==1) result = FontResources.HELVETICA_BOLD_WIDTHS[glyphcode];
                else if (style==2) result = FontResources.HELVETICA_ITALIC_WIDTHS[glyphcode];
                else if (style==3) result = FontResources.HELVETICA_BOLD_ITALIC_WIDTHS[glyphcode];
                else result = FontResources.HELVETICA_WIDTHS[glyphcode];
            }

            else if (fontbase.indexOf("Times")>-1)
            {
                if (style==1) result = FontResources.TIMES_BOLD_WIDTHS[glyphcode];
                else if (style==2) result = FontResources.TIMES_ITALIC_WIDTHS[glyphcode];
                else if (style==3) result = FontResources.TIMES_BOLD_ITALIC_WIDTHS[glyphcode];
                else result = FontResources.TIMES_WIDTHS[glyphcode];
                
            }
            
            if (result==0.0)
                result = 0.455f;
        }
        
        return result;
    }
    
    
    
    private static HashSet<String> availableFontNames = null;

    public static HashSet<String> getAvailableFontNames() {
        
        // The set is filled once with each family name in its original and lower-case form. When
        // no environment or name list is available, null is returned and nothing is cached, so the
        // next call tries again.
        if (availableFontNames == null) {
            GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
            if (e == null)
                return null;
            String int_names[] = e.getAvailableFontFamilyNames();
            if (int_names == null)
                return null;
            availableFontNames = new HashSet<String>();
            for (String nm: int_names) {
                availableFontNames.add(nm);
                availableFontNames.add(nm.toLowerCase());
            }
        }
        return availableFontNames;
    }

    
    
    
    public static Font createFont(String _fn, int fontsize) {
        
        // fontspecs = #2C = , #45 = -, #20 = ' '
        
        if (_fn.equals("Helv"))
            _fn = "Helvetica";
        else if (_fn.equals("HeBo"))
            _fn = "Helvetica-BOLD";
        else if (_fn.equals("ZaDb"))
            _fn = "ZapfDingbats";
        
        if (_fn.indexOf("#20")>-1)_fn=_fn.replaceAll("#20"," ");
        if (_fn.indexOf("#2C")>-1) _fn=_fn.replaceAll("#2C",",");
        if (_fn.indexOf("#45")>-1) _fn=_fn.replaceAll("#45","-");

        // Maps Times and Courier prefixes to installed family names while keeping any suffix:
        // Times-Bold becomes Times New Roman-Bold, and CourierNew,Bold becomes Courier New,Bold.
        if (_fn.startsWith("TimesNewRoman"))
            _fn = "Times New Roman"+_fn.substring(13);
        else if (_fn.startsWith("Times-"))
            _fn = "Times New Roman"+_fn.substring(5);
        else if (_fn.startsWith("CourierNew"))
            _fn = "Courier New"+_fn.substring(10);
        else if (_fn.startsWith("Courier"))
            _fn = "Courier New"+_fn.substring(7);
        
        String fontname = _fn;
        int style = fontsize;
        
        // font name is e.g. "Helvetica-Bold"
        // extract basic fontname and determine style as int to call the Java font instance
        int ind = fontname.indexOf(",");
        // A comma separator wins over a hyphen. With neither, ind is -1 and the whole name is
        // passed as the style text.
        if (ind==-1) ind = fontname.indexOf("-");
        style = parseFontStyle(fontname, fontname.substring(ind+1));
        String basename = (ind!=-1)?fontname.substring(0,ind):fontname;
        // Trims a PSMT, MT or PS suffix from the family part, so ArialMT is looked up as Arial.
        if (basename.endsWith("PSMT"))
            basename = basename.substring(0, basename.length()-4);
        else if (basename.endsWith("MT") || basename.endsWith("PS"))
            basename = basename.substring(0, basename.length()-2);
        
        // check whether java knows it
        boolean knows = false;
        // The first match wins. For Times New Roman-Bold, the lookup tries that full string, then
        // Times New Roman Bold, then Times New Roman, while the bold flag comes from the style
        // part either way.
        HashSet names = getAvailableFontNames();
        if (names!=null) {
            String basename_b = fontname.replaceAll("-", " ");
            
            if (names.contains(fontname)) {
                knows = true;
                basename = fontname;
            }
            else if (names.contains(basename_b)) {
                knows = true;
                basename = basename_b;
            }
            else if (names.contains(basename) || names.contains(basename.toLowerCase())) {
                knows = true;
            }
        }
        // An unknown family, or no list of installed fonts at all, falls back to Lucida Sans while
        // keeping the style and size.
        if (!knows)
            basename = "Lucida Sans";
        
        return new Font(basename, style, fontsize);
    }

    
    
    /**
     * Lower-cases the style text and trims psmt or mt, then combines the flags of every test that
     * matches, so BoldItalicMT gives Font.BOLD | Font.ITALIC, which is 3. The bd and sb endings
     * count as bold only when the font name contains Adobe.
     */
    private static int parseFontStyle(String fntname, String stylename)
    {
        stylename = stylename.toLowerCase();
        
        if (stylename.endsWith("psmt"))
            stylename = stylename.substring(0, stylename.length()-4);
        else if (stylename.endsWith("mt"))
            stylename = stylename.substring(0, stylename.length()-2);
        
        int style = 0;
        if (stylename.indexOf("roman")!=-1)
            style = 0;
        
        if (stylename.contains("heavy") || stylename.contains("bold"))
        {
            style |= Font.BOLD;
        }
        
        if (stylename.startsWith("cmbx") || fntname.startsWith("CMBX"))
            style |= Font.BOLD;
        
        if ((stylename.endsWith("bd") || stylename.endsWith("sb")) && fntname.indexOf("Adobe")>-1)
            style |= Font.BOLD;
        
        if (stylename.contains("italic") || stylename.contains("oblique"))
            style |= Font.ITALIC;
        
        return style;
    }
}
