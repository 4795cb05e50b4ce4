package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;

/**
 * A PDF hexadecimal string "< >". getBytes() gives the bytes as written (a signature's
 * /Contents is never encrypted); toText decrypts them in an encrypted document.
 */
public class PdfHexString
extends PdfObject
{
  private final byte[] bytes;
  private PdfEncryption encryption;

  /**
   * @param digits the hexadecimal digits; an odd count is padded with '0'
   */
  public PdfHexString ( String digits )
  throws ParseException
  {
    if ( digits.length() % 2 != 0 )
      digits+= "0";
    this.bytes= new byte[ digits.length() / 2 ];
    for ( int i= 0; i < this.bytes.length; i++ ) {
      int high= Character.digit( digits.charAt( 2 * i ), 16 );
      int low= Character.digit( digits.charAt( 2 * i + 1 ), 16 );
      if ( high < 0 || low < 0 )
        throw new ParseException( "Not a hexadecimal digit in string <"+digits+">",2 * i );
      this.bytes[ i ]= (byte) ( ( high << 4 ) | low );
    }
  }

  /**
   * @return the bytes as written in the file
   */
  public byte[] getBytes()
  {
    return this.bytes;
  }

  /** Sets the decryption of the document's strings (the string's numbers are set by setObjRef). */
  final void setEncryption( PdfEncryption encryption )
  {
    this.encryption= encryption;
  }

  /**
   * @param detectBom decode as UTF-16BE or UTF-8 when the bytes start with its byte order mark
   * @param encoding the encoding otherwise, null for ISO-8859-1
   */
  public String toText( boolean detectBom , String encoding )
  throws ParseException
  {
    byte[] text= this.encryption == null ? this.bytes :
     this.encryption.decrypt( this.bytes, this.objectNumber, this.generationNumber, true );
    return AbstractStream.text( text, detectBom, encoding );
  }

  @Override
  public boolean equals( Object other )
  {
    return other instanceof PdfHexString && Arrays.equals( ( (PdfHexString) other ).bytes, this.bytes );
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode( this.bytes );
  }

  @Override
  public String toString()
  {
    return "<"+HexEncoder.encode( this.bytes )+">";
  }

  @Override
  public void writeTo( OutputStream out , PdfEncryption encryption )
  throws IOException
  {
    out.write( this.toString().getBytes( StandardCharsets.US_ASCII ) );
  }

  @Override
  public PdfHexString copy()
  {
    try {
      return (PdfHexString) this.clone();
    }
    catch ( CloneNotSupportedException e ) {
      throw new IllegalStateException( e );
    }
  }
}
