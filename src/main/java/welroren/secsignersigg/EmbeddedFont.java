package welroren.secsignersigg;

import java.awt.geom.Area;
import java.text.ParseException;
import java.util.Map;

/**
 * Base type for embedded font programs. Instances come from create, which sets the encoding flags
 * before init runs, so subclasses can read them inside init.
 */
public abstract class EmbeddedFont {
  protected int type,encodingType=1;
  protected String[] glyphNames;
  protected Map<Integer,String> encodingMap;
  protected String fontFileKey;
  protected byte[] fontData;
  protected boolean cidKeyed;
  protected boolean overrideEncoding;
  protected boolean symbolic;

  /**
   * Creates a new instance of the embedded font for a font.
   * 
   * @param font source font
   * @param type type id of the embedded font file
   * @param overrideEncoding whether an Encoding entry of the font overrides the encoding of the font file
   * @param encodingType base encoding number of the font
   * @param symbolic whether the font is flagged as symbolic
   * @param fontFileKey key of the font file stream in the font descriptor (FontFile, FontFile2 or FontFile3)
   * @param data font data array
   * @throws ParseException
   */
  public static final EmbeddedFont create(
   PdfFont font , int type , boolean overrideEncoding , int encodingType , boolean symbolic , String fontFileKey , byte[] data )
   throws ParseException
  {
    EmbeddedFont result= null;
    // Type ids not listed here leave result null. A warning is logged and null is returned rather
    // than an exception thrown.
    switch ( type ) {
      case 1:  result= new Type1FontFile(type,fontFileKey,data); break;
      case 2: case 5: result= new TrueTypeFontFile(type,fontFileKey,data); break;
      case 4: case 6: case 7: result= new CffFontFile(type,fontFileKey,data); break;
      case 8: result= new OpenTypeFontFile(type,fontFileKey,data); break;
    }
    if ( result == null ) Logger.logWarning("Could not read embedded font file data of type "+type);
    else {
      // These are set after construction because the constructors take only type, key and data.
      // init must stay last since it may read them.
      result.overrideEncoding= overrideEncoding;
      result.symbolic= symbolic;
      result.encodingType= encodingType;
      result.init( font );
    }
    return result;
  }

  protected EmbeddedFont( int type , String fontFileKey , byte[] fontData )
  {
    this.type= type;
    this.fontFileKey= fontFileKey;
    this.fontData= fontData;
    this.overrideEncoding=false;
    this.cidKeyed= false;
  }

  protected void init( PdfFont font ) throws ParseException {
  }

  public int getType()
  {
    return this.type;
  }
  
  public boolean isCidKeyed()
  {
    return this.cidKeyed;
  }

  /**
   * Only encoding type 7 counts as identity. The field default is 1.
   */
  public boolean isIdentityEncoding() {
    return encodingType==7;
  }

  public String getFontFileKey()
  {
    return this.fontFileKey;
  }

  public abstract Area getGlyphOutline( int glyphCode , String text, String glyphName ,
                                         boolean customEncoding);

  /**
   * Releases the glyph names and the font data.
   */
  public void releaseData()
  {
    // After this, subclasses can no longer read glyph names or the raw font data.
    this.glyphNames= null;
    this.fontData= null;
  }
  
}
