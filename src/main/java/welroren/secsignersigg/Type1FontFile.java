package welroren.secsignersigg;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

import org.apache.fontbox.encoding.Encoding;
import org.apache.fontbox.type1.Type1Font;

/**
 * An embedded Type 1 font program (FontFile), read by FontBox.
 */
public class Type1FontFile extends EmbeddedFont {
  private Type1Font font;

  public Type1FontFile( int type , String fontFileKey , byte[] fontData ) {
    super( type, fontFileKey, fontData );
  }

  @Override
  protected void init( PdfFont pdfFont ) throws ParseException {
    try {
      PdfValue length1= pdfFont.getFontFileValue( "Length1" );
      int split= length1 instanceof PdfNumber ? ( (PdfNumber) length1 ).intValue() : -1;
      if ( split <= 0 || split > fontData.length ) {
        split= new String( fontData, StandardCharsets.ISO_8859_1 ).indexOf( "eexec" );
        if ( split < 0 ) throw new ParseException( "Type 1 font without eexec", 0 );
        split+= 5;
        while ( split < fontData.length && ( fontData[split] == '\r' || fontData[split] == '\n' ) ) split++;
      }
      font= Type1Font.createWithSegments( Arrays.copyOf( fontData, split ),
                                          Arrays.copyOfRange( fontData, split, fontData.length ) );
    }
    catch ( IOException | RuntimeException e ) {
      throw new ParseException( "Cannot read Type 1 font: "+e.getMessage(), 0 );
    }
    Encoding encoding= font.getEncoding();
    if ( encoding != null ) encodingMap= encoding.getCodeToNameMap();
  }

  @Override
  public Area getGlyphOutline( int glyphCode , String text , String glyphName , boolean customEncoding ) {
    String name= glyphName;
    if ( ( name == null || !font.hasGlyph( name ) ) && encodingMap != null ) name= encodingMap.get( glyphCode );
    if ( name == null || !font.hasGlyph( name ) ) return null;
    try {
      return toArea( font.getPath( name ), font.getFontMatrix() );
    }
    catch ( IOException e ) {
      Logger.logException( e );
      return null;
    }
  }

  /**
   * Converts a glyph path in font units to an area in em units, y pointing down.
   */
  static Area toArea( GeneralPath path , List<Number> m ) {
    AffineTransform at= AffineTransform.getScaleInstance( 1, -1 );
    at.concatenate( new AffineTransform( m.get( 0 ).doubleValue(), m.get( 1 ).doubleValue(), m.get( 2 ).doubleValue(),
                                         m.get( 3 ).doubleValue(), m.get( 4 ).doubleValue(), m.get( 5 ).doubleValue() ) );
    Area area= new Area( path );
    area.transform( at );
    return area;
  }
}
