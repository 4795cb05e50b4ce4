package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * A PDF number; this class holds reals, PdfInteger the integers.
 */
public class PdfNumber
extends PdfObject
{
  private static final Pattern SYNTAX= Pattern.compile( "[+-]?(\\d+\\.?\\d*|\\.\\d+)" );
  private final double value;

  public PdfNumber ( double value )
  {
    this.value= value;
  }

  /**
   * Parses a PDF number token.
   *
   * @return a PdfInteger for integers, a PdfNumber for reals, null if the token is no number
   */
  public static PdfNumber parse( String token )
  {
    if ( token == null || !SYNTAX.matcher( token ).matches() )
      return null;
    if ( token.indexOf( '.' ) < 0 ) {
      try {
        return new PdfInteger( Long.parseLong( token.startsWith( "+" ) ? token.substring( 1 ) : token ) );
      }
      catch ( NumberFormatException e ) {
        // too long for an integer: kept as real
      }
    }
    return new PdfNumber( Double.parseDouble( token ) );
  }

  public int intValue()
  {
    return (int) this.value;
  }

  public double doubleValue()
  {
    return this.value;
  }

  @Override
  public boolean needsSpace()
  {
    return true;
  }

  @Override
  public boolean isNamed( String name )
  {
    return false;
  }

  @Override
  public boolean equals( Object other )
  {
    return other instanceof PdfNumber && ( (PdfNumber) other ).doubleValue() == this.doubleValue();
  }

  @Override
  public int hashCode()
  {
    return Double.hashCode( this.doubleValue() );
  }

  @Override
  public String toString()
  {
    return BigDecimal.valueOf( this.value ).stripTrailingZeros().toPlainString();
  }

  @Override
  public void writeTo( OutputStream out , PdfEncryption encryption )
  throws IOException
  {
    out.write( this.toString().getBytes( StandardCharsets.US_ASCII ) );
  }

  @Override
  public PdfNumber copy()
  {
    return new PdfNumber( this.value );
  }
}
