package welroren.secsignersigg;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;

import org.apache.fontbox.ttf.CmapTable;
import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.GlyphData;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;

/**
 * An embedded TrueType font program (FontFile2), read by FontBox.
 */
public class TrueTypeFontFile extends EmbeddedFont {
  protected final TrueTypeFont ttf;
  private CmapSubtable unicodeCmap, symbolCmap, macCmap;

  public TrueTypeFontFile( int type , String fontFileKey , byte[] fontData ) throws ParseException {
    this( type, fontFileKey, fontData, new TTFParser( true ) );
  }

  protected TrueTypeFontFile( int type , String fontFileKey , byte[] fontData , TTFParser parser ) throws ParseException {
    super( type, fontFileKey, fontData );
    cidKeyed= type == 5;
    try {
      ttf= parser.parse( new ByteArrayInputStream( fontData ) );
      CmapTable cmap= ttf.getCmap();
      if ( cmap != null ) {
        unicodeCmap= cmap.getSubtable( 3, 1 );
        symbolCmap= cmap.getSubtable( 3, 0 );
        macCmap= cmap.getSubtable( 1, 0 );
      }
    }
    catch ( IOException | RuntimeException e ) {
      throw new ParseException( "Cannot read TrueType font: "+e.getMessage(), 0 );
    }
  }

  /**
   * Finds the glyph ID: the CID itself for CID fonts, else by the cmap subtables and the glyph name.
   */
  protected int glyphId( int code , String text , String glyphName ) throws IOException {
    if ( cidKeyed ) return code;
    int gid= 0;
    if ( symbolCmap != null ) {
      gid= symbolCmap.getGlyphId( code );
      if ( gid == 0 ) gid= symbolCmap.getGlyphId( 0xF000 + code );
    }
    if ( gid == 0 && unicodeCmap != null && text != null && !text.isEmpty() ) gid= unicodeCmap.getGlyphId( text.codePointAt( 0 ) );
    if ( gid == 0 && macCmap != null ) gid= macCmap.getGlyphId( code );
    if ( gid == 0 && glyphName != null ) gid= ttf.nameToGID( glyphName );
    return gid;
  }

  @Override
  public Area getGlyphOutline( int glyphCode , String text , String glyphName , boolean customEncoding ) {
    try {
      int gid= glyphId( glyphCode, text, glyphName );
      if ( gid <= 0 || gid >= ttf.getNumberOfGlyphs() ) return null;
      GlyphData glyph= ttf.getGlyph().getGlyph( gid );
      Area area= glyph == null ? new Area() : new Area( glyph.getPath() );
      float scale= 1f / ttf.getUnitsPerEm();
      area.transform( AffineTransform.getScaleInstance( scale, -scale ) );
      return area;
    }
    catch ( IOException e ) {
      Logger.logException( e );
      return null;
    }
  }
}
