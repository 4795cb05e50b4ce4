package welroren.secsignersigg;

import java.awt.geom.Area;
import java.text.ParseException;
import java.util.Map;

public abstract class EmbeddedFont {
  protected int type,subtype=1;
  protected String[] glyphNames;
  protected Map<Integer,String> encodingMap;
  protected String fontName;
  protected byte[] fontData;
  protected boolean isSubsetted;
  protected boolean isStandard;
  protected boolean isVertical;

  /**
   * Creates a new instance of the embedded font for a font.
   * 
   * @param font source font
   * @param type type id of the embedded font file
   * @param standard whether the font is a standard font
   * @param subtype subtype of the font
   * @param vertical whether the font is written vertically
   * @param name font name
   * @param data font data array
   * @throws ParseException
   */
  public static final EmbeddedFont create(
   PdfFont font , int type , boolean standard , int subtype , boolean vertical , String name , byte[] data )
   throws ParseException
  {
    EmbeddedFont result= null;
    switch ( type ) {
      case 1:  result= new Type1FontFile(type,name,data); break;
      case 2: case 5: result= new TrueTypeFontFile(type,name,data); break;
      case 4: case 6: case 7: result= new CffFontFile(type,name,data); break;
      case 8: result= new OpenTypeFontFile(type,name,data); break;
    }
    if ( result == null ) Logger.logWarning("Could not read embedded font file data of type "+type);
    else {
      result.isStandard= standard;
      result.isVertical= vertical;
      result.subtype= subtype;
      result.init( font );
    }
    return result;
  }

  protected EmbeddedFont( int type , String fontName , byte[] fontData )
  {
    this.type= type;
    this.fontName= fontName;
    this.fontData= fontData;
    this.isStandard=false;
    this.isSubsetted= false;
  }

  protected void init( PdfFont font ) throws ParseException {
  }

  public int getType()
  {
    return this.type;
  }
  
  public boolean isSubsetFlag()
  {
    return this.isSubsetted;
  }

  public boolean isOpenType() {
    return subtype==7;
  }

  public String getFontName()
  {
    return this.fontName;
  }

  public abstract Area getGlyphOutline( int glyphCode , String encodingName, String glyphName ,
                                         boolean removeHints);

  /**
   * Releases the glyph names and the font data.
   */
  public void releaseData()
  {
    this.glyphNames= null;
    this.fontData= null;
  }
  
}
