package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decodes the standard PDF stream filters.
 */
public class StreamDecoder
{
  /**
   * Inflates Flate data and undoes the predictor of the decode parameters.
   */
  public static byte[] decode( byte[] data , PdfDictionary parms )
  throws ParseException
  {
    return predict( inflate( data ), parms );
  }

  /**
   * Decodes data with the named filter (full name or abbreviation); CCITT data with the decode parameters.
   * DCT, JPX, JBIG2 and Crypt data are returned unchanged.
   *
   * @throws ParseException for an unknown filter or malformed data
   */
  public static byte[] decode( byte[] data , String filter , PdfDictionary parms )
  throws ParseException
  {
    switch ( filter ) {
      case "FlateDecode": case "Fl":
        return inflate( data );
      case "LZWDecode": case "LZW":
        return lzw( data );
      case "ASCIIHexDecode": case "AHx":
        return asciiHex( data );
      case "ASCII85Decode": case "A85":
        return ascii85( data );
      case "RunLengthDecode": case "RL":
        return runLength( data );
      case "CCITTFaxDecode": case "CCF":
        return CcittFaxFilter.decode( data, 0, data.length, parms );
      case "DCTDecode": case "DCT": case "JPXDecode": case "JBIG2Decode": case "Crypt":
        return data;
      default:
        throw new ParseException( "Unknown stream filter "+filter,0 );
    }
  }

  /** Inflates as much as the data allows (a truncated stream gives its decoded part). */
  private static byte[] inflate( byte[] data )
  {
    Inflater inflater= new Inflater();
    inflater.setInput( data );
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    byte[] buffer= new byte[8192];
    try {
      while ( !inflater.finished() ) {
        int n= inflater.inflate( buffer );
        if ( n == 0 && ( inflater.needsInput() || inflater.needsDictionary() ) )
          break;
        out.write( buffer, 0, n );
      }
    }
    catch ( DataFormatException e ) {
      Logger.logWarning( "Flate data broken after "+out.size()+" bytes: "+e.getMessage() );
    }
    finally {
      inflater.end();
    }
    return out.toByteArray();
  }

  /** Undoes predictor 2 (TIFF) or 10-15 (PNG) */
  private static byte[] predict( byte[] data , PdfDictionary parms )
  throws ParseException
  {
    int predictor= parm( parms, "Predictor", 1 );
    if ( predictor < 2 )
      return data;
    int colors= parm( parms, "Colors", 1 );
    int bits= parm( parms, "BitsPerComponent", 8 );
    int columns= parm( parms, "Columns", 1 );
    int rowLength= ( colors * bits * columns + 7 ) / 8;
    int pixelLength= Math.max( 1, colors * bits / 8 );
    if ( rowLength <= 0 )
      throw new ParseException( "Bad predictor parameters",0 );
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    if ( predictor == 2 ) {
      int mask= ( 1 << bits ) - 1;
      for ( int start= 0; start + rowLength <= data.length; start+= rowLength ) {
        for ( int s= colors; s < colors * columns; s++ ) {
          int value= sample( data, start, s, bits ) + sample( data, start, s - colors, bits );
          setSample( data, start, s, bits, value & mask );
        }
        out.write( data, start, rowLength );
      }
      return out.toByteArray();
    }
    byte[] previous= new byte[ rowLength ];
    for ( int start= 0; start < data.length; start+= rowLength + 1 ) {
      int type= data[ start ];
      int available= Math.min( rowLength, data.length - start - 1 );
      byte[] row= new byte[ rowLength ];
      System.arraycopy( data, start + 1, row, 0, available );
      for ( int i= 0; i < rowLength; i++ ) {
        int left= i >= pixelLength ? row[ i - pixelLength ] & 0xFF : 0;
        int up= previous[ i ] & 0xFF;
        int upLeft= i >= pixelLength ? previous[ i - pixelLength ] & 0xFF : 0;
        int add;
        switch ( type ) {
          case 0: add= 0; break;
          case 1: add= left; break;
          case 2: add= up; break;
          case 3: add= ( left + up ) / 2; break;
          case 4:
            int p= left + up - upLeft;
            int pa= Math.abs( p - left ), pb= Math.abs( p - up ), pc= Math.abs( p - upLeft );
            add= pa <= pb && pa <= pc ? left : pb <= pc ? up : upLeft;
            break;
          default:
            throw new ParseException( "Unknown PNG predictor "+type,start );
        }
        row[ i ]= (byte) ( row[ i ] + add );
      }
      out.write( row, 0, available );
      previous= row;
    }
    return out.toByteArray();
  }

  private static int sample( byte[] data , int start , int index , int bits )
  {
    if ( bits == 16 )
      return ( ( data[ start + 2 * index ] & 0xFF ) << 8 ) | ( data[ start + 2 * index + 1 ] & 0xFF );
    int bit= index * bits;
    return ( ( data[ start + bit / 8 ] & 0xFF ) >> ( 8 - bits - bit % 8 ) ) & ( ( 1 << bits ) - 1 );
  }

  private static void setSample( byte[] data , int start , int index , int bits , int value )
  {
    if ( bits == 16 ) {
      data[ start + 2 * index ]= (byte) ( value >> 8 );
      data[ start + 2 * index + 1 ]= (byte) value;
      return;
    }
    int bit= index * bits;
    int shift= 8 - bits - bit % 8;
    int mask= ( ( 1 << bits ) - 1 ) << shift;
    data[ start + bit / 8 ]= (byte) ( ( data[ start + bit / 8 ] & ~mask ) | ( value << shift ) );
  }

  private static int parm( PdfDictionary parms , String key , int missing )
  {
    PdfValue value= parms == null ? null : parms.getValue( key );
    return value instanceof PdfNumber ? ( (PdfNumber) value ).intValue() : missing;
  }

  /** LZW with EarlyChange 1 */
  private static byte[] lzw( byte[] data )
  throws ParseException
  {
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    byte[][] table= new byte[4096][];
    for ( int i= 0; i < 256; i++ )
      table[ i ]= new byte[] { (byte) i };
    int size= 258;
    int width= 9;
    byte[] previous= null;
    long buffer= 0;
    int buffered= 0;
    for ( int i= 0; i < data.length || buffered >= width; ) {
      while ( buffered < width && i < data.length ) {
        buffer= ( buffer << 8 ) | ( data[ i++ ] & 0xFF );
        buffered+= 8;
      }
      if ( buffered < width )
        break;
      int code= (int) ( buffer >> ( buffered - width ) ) & ( ( 1 << width ) - 1 );
      buffered-= width;
      if ( code == 257 )
        break;
      if ( code == 256 ) {
        size= 258;
        width= 9;
        previous= null;
        continue;
      }
      byte[] entry;
      if ( code < size && table[ code ] != null )
        entry= table[ code ];
      else if ( code == size && previous != null ) {
        entry= java.util.Arrays.copyOf( previous, previous.length + 1 );
        entry[ previous.length ]= previous[0];
      }
      else
        throw new ParseException( "Bad LZW code "+code,i );
      out.write( entry, 0, entry.length );
      if ( previous != null && size < 4096 ) {
        byte[] added= java.util.Arrays.copyOf( previous, previous.length + 1 );
        added[ previous.length ]= entry[0];
        table[ size++ ]= added;
      }
      previous= entry;
      width= size + 1 >= 2048 ? 12 : size + 1 >= 1024 ? 11 : size + 1 >= 512 ? 10 : 9;
    }
    return out.toByteArray();
  }

  private static byte[] asciiHex( byte[] data )
  throws ParseException
  {
    StringBuilder digits= new StringBuilder();
    for ( byte b : data ) {
      if ( b == '>' )
        break;
      if ( b > ' ' )
        digits.append( (char) b );
    }
    return new PdfHexString( digits.toString() ).getBytes();
  }

  private static byte[] ascii85( byte[] data )
  throws ParseException
  {
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    long group= 0;
    int count= 0;
    for ( int i= 0; i < data.length; i++ ) {
      int c= data[ i ] & 0xFF;
      if ( c == '~' )
        break;
      if ( c <= ' ' )
        continue;
      if ( c == 'z' && count == 0 ) {
        out.write( new byte[4], 0, 4 );
        continue;
      }
      if ( c < '!' || c > 'u' )
        throw new ParseException( "Bad ASCII85 character "+(char) c,i );
      group= group * 85 + c - '!';
      if ( ++count == 5 ) {
        for ( int shift= 24; shift >= 0; shift-= 8 )
          out.write( (int) ( group >> shift ) );
        group= 0;
        count= 0;
      }
    }
    if ( count > 1 ) {
      for ( int i= count; i < 5; i++ )
        group= group * 85 + 84;
      for ( int i= 0, shift= 24; i < count - 1; i++, shift-= 8 )
        out.write( (int) ( group >> shift ) );
    }
    return out.toByteArray();
  }

  private static byte[] runLength( byte[] data )
  {
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    int i= 0;
    while ( i < data.length ) {
      int n= data[ i++ ] & 0xFF;
      if ( n == 128 )
        break;
      if ( n < 128 ) {
        int length= Math.min( n + 1, data.length - i );
        out.write( data, i, length );
        i+= length;
      }
      else if ( i < data.length ) {
        for ( int j= 0; j < 257 - n; j++ )
          out.write( data[ i ] );
        i++;
      }
    }
    return out.toByteArray();
  }
}
