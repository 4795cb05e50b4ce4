package welroren.secsignersigg;

import java.awt.geom.Area;
import java.io.IOException;
import java.text.ParseException;

import org.apache.fontbox.cff.CFFFont;
import org.apache.fontbox.cff.CFFParser;
import org.apache.fontbox.cff.CFFType1Font;

/**
 * An embedded CFF font program (FontFile3 Type1C, CIDFontType0C), read by FontBox.
 */
public class CffFontFile extends EmbeddedFont {
  private final CFFFont font;

  public CffFontFile( int type , String fontFileKey , byte[] fontData ) throws ParseException {
    super( type, fontFileKey, fontData );
    try {
      font= new CFFParser().parse( fontData ).get( 0 );
    }
    catch ( IOException | RuntimeException e ) {
      throw new ParseException( "Cannot read CFF font: "+e.getMessage(), 0 );
    }
    cidKeyed= type != 6 || !( font instanceof CFFType1Font );
    if ( !cidKeyed ) encodingMap= ( (CFFType1Font) font ).getEncoding().getCodeToNameMap();
  }

  @Override
  public Area getGlyphOutline( int glyphCode , String text , String glyphName , boolean customEncoding ) {
    try {
      if ( cidKeyed ) return Type1FontFile.toArea( font.getType2CharString( glyphCode ).getPath(), font.getFontMatrix() );
      CFFType1Font t1= (CFFType1Font) font;
      String name= glyphName;
      if ( name == null || !t1.hasGlyph( name ) ) name= encodingMap.get( glyphCode );
      if ( name == null || !t1.hasGlyph( name ) ) return null;
      return Type1FontFile.toArea( t1.getPath( name ), font.getFontMatrix() );
    }
    catch ( IOException e ) {
      Logger.logException( e );
      return null;
    }
  }
}
