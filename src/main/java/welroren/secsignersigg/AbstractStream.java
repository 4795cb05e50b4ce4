package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;

/**
 * A PDF literal string "( )", read from just after its opening parenthesis.
 * Strings of an encrypted document are decrypted when first read.
 */
public class AbstractStream
extends PdfObject
implements StringSource
{
  protected byte data[];
  private PdfEncryption encryption;
  private final boolean raw;

  /**
   * @param in positioned after the '('; left after the closing ')'
   * @param encryption the decryption of the document's strings, or null
   * @param raw keep the bytes as written (no decryption, no end of line translation)
   */
  public AbstractStream ( InputStream in , PdfEncryption encryption , boolean raw )
  throws ParseException
  {
    this.encryption= raw ? null : encryption;
    this.raw= raw;
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    int depth= 0;
    try {
      int c= in.read();
      while ( c != ')' || depth > 0 ) {
        if ( c < 0 )
          throw new ParseException( "End of data inside a string",0 );
        if ( c == '(' || c == ')' )
          depth+= c == '(' ? 1 : -1;
        if ( c == '\\' ) {
          c= in.read();
          int escaped= "nrtbf".indexOf( c );
          if ( escaped >= 0 )
            out.write( "\n\r\t\b\f".charAt( escaped ) );
          else if ( c >= '0' && c <= '7' ) {
            int octal= c - '0';
            for ( int i= 0; i < 2; i++ ) {
              c= in.read();
              if ( c < '0' || c > '7' )
                break;
              octal= octal * 8 + c - '0';
            }
            out.write( octal );
            if ( c < '0' || c > '7' )
              continue;
          }
          else if ( c == '\r' ) {
            c= in.read();
            if ( c != '\n' )
              continue;
          }
          else if ( c != '\n' && c >= 0 )
            out.write( c );
        }
        else if ( c == '\r' && !raw ) {
          out.write( '\n' );
          c= in.read();
          if ( c != '\n' )
            continue;
        }
        else
          out.write( c );
        c= in.read();
      }
    }
    catch ( IOException e ) {
      throw new ParseException( "Could not read a string: "+e.getMessage(),0 );
    }
    this.data= out.toByteArray();
  }

  /**
   * @return the bytes of the string, decrypted in an encrypted document
   */
  public byte[] getBytes()
  throws ParseException
  {
    if ( this.encryption != null ) {
      this.data= this.encryption.decrypt( this.data, this.objectNumber, this.generationNumber, true );
      this.encryption= null;
    }
    return this.data;
  }

  public String getString()
  throws ParseException
  {
    return text( this.getBytes(), true, null );
  }

  @Override
  public String readString()
  throws ParseException
  {
    return this.getString();
  }

  @Override
  public String toText( String encoding )
  throws ParseException
  {
    return text( this.getBytes(), true, encoding );
  }

  @Override
  public boolean contains( String name )
  {
    return this.toString().contains( name );
  }

  @Override
  public byte[] toBytes()
  {
    try {
      return this.getBytes();
    }
    catch ( ParseException e ) {
      Logger.logException( e );
      return this.data;
    }
  }

  /**
   * Decodes string bytes: UTF-16BE or UTF-8 when they start with its byte order mark
   * (if detectBom), else the given encoding (null: ISO-8859-1).
   */
  static String text( byte[] bytes , boolean detectBom , String encoding )
  throws ParseException
  {
    if ( detectBom && bytes.length >= 2 && ( bytes[0] & 0xFF ) == 0xFE && ( bytes[1] & 0xFF ) == 0xFF )
      return new String( bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE );
    if ( detectBom && bytes.length >= 3 && ( bytes[0] & 0xFF ) == 0xEF && ( bytes[1] & 0xFF ) == 0xBB
     && ( bytes[2] & 0xFF ) == 0xBF )
      return new String( bytes, 3, bytes.length - 3, StandardCharsets.UTF_8 );
    try {
      return new String( bytes, encoding == null ? "ISO-8859-1" : encoding );
    }
    catch ( UnsupportedEncodingException e ) {
      throw new ParseException( "Unknown string encoding "+encoding,0 );
    }
  }

  @Override
  public boolean equals( Object other )
  {
    return other instanceof AbstractStream && Arrays.equals( ( (AbstractStream) other ).toBytes(), this.toBytes() );
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode( this.toBytes() );
  }

  @Override
  public String toString()
  {
    try {
      return this.getString();
    }
    catch ( ParseException e ) {
      return new String( this.data, StandardCharsets.ISO_8859_1 );
    }
  }

  @Override
  public void writeTo( OutputStream out , PdfEncryption encryption )
  throws IOException
  {
    byte[] bytes;
    try {
      bytes= this.getBytes();
    }
    catch ( ParseException e ) {
      throw new IOException( "String could not be decrypted: "+e.getMessage(),e );
    }
    if ( encryption != null && !this.raw ) {
      try {
        bytes= encryption.encrypt( bytes, this.objectNumber, this.generationNumber, true );
      }
      catch ( ParseException e ) {
        throw new IOException( "String could not be encrypted: "+e.getMessage(),e );
      }
    }
    out.write( '(' );
    for ( byte b : bytes ) {
      if ( b == '(' || b == ')' || b == '\\' )
        out.write( '\\' );
      if ( b == '\r' )
        out.write( "\\r".getBytes( StandardCharsets.US_ASCII ) );
      else
        out.write( b );
    }
    out.write( ')' );
  }

  @Override
  public AbstractStream copy()
  {
    try {
      return (AbstractStream) this.clone();
    }
    catch ( CloneNotSupportedException e ) {
      throw new IllegalStateException( e );
    }
  }
}
