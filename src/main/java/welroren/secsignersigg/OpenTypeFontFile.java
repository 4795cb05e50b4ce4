package welroren.secsignersigg;

import java.awt.geom.Area;
import java.io.IOException;
import java.text.ParseException;

import org.apache.fontbox.cff.CFFCIDFont;
import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.OpenTypeFont;

/**
 * An embedded OpenType font program (FontFile3 OpenType): glyf outlines as TrueType, else its CFF table.
 */
public class OpenTypeFontFile extends TrueTypeFontFile {
  private CFFFont cff;

  public OpenTypeFontFile( int type , String fontFileKey , byte[] fontData ) throws ParseException {
    super( type, fontFileKey, fontData, new OTFParser( true ) );
    try {
      if ( ( (OpenTypeFont) ttf ).isPostScript() ) cff= ( (OpenTypeFont) ttf ).getCFF().getFont();
    }
    catch ( IOException | RuntimeException e ) {
      throw new ParseException( "Cannot read OpenType CFF table: "+e.getMessage(), 0 );
    }
  }

  @Override
  protected void init( PdfFont font ) {
    cidKeyed= isIdentityEncoding();
  }

  @Override
  public Area getGlyphOutline( int glyphCode , String text , String glyphName , boolean customEncoding ) {
    if ( cff == null ) return super.getGlyphOutline( glyphCode, text, glyphName, customEncoding );
    try {
      int gid= glyphId( glyphCode, text, glyphName );
      if ( gid <= 0 ) return null;
      int index= cff instanceof CFFCIDFont ? cff.getCharset().getCIDForGID( gid ) : gid;
      return Type1FontFile.toArea( cff.getType2CharString( index ).getPath(), cff.getFontMatrix() );
    }
    catch ( IOException e ) {
      Logger.logException( e );
      return null;
    }
  }
}
