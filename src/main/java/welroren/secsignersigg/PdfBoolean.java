package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The PDF values true and false.
 */
public class PdfBoolean
extends PdfObject
{
  public static final PdfBoolean TRUE= new PdfBoolean( true );
  public static final PdfBoolean FALSE= new PdfBoolean( false );

  public final boolean value;

  private PdfBoolean ( boolean value )
  {
    this.value= value;
  }

  @Override
  public boolean needsSpace()
  {
    return true;
  }

  @Override
  public boolean equals( Object other )
  {
    return other instanceof PdfBoolean && ( (PdfBoolean) other ).value == this.value;
  }

  @Override
  public int hashCode()
  {
    return Boolean.hashCode( this.value );
  }

  @Override
  public String toString()
  {
    return String.valueOf( this.value );
  }

  @Override
  public void writeTo( OutputStream out , PdfEncryption encryption )
  throws IOException
  {
    out.write( this.toString().getBytes( StandardCharsets.US_ASCII ) );
  }

  @Override
  public PdfBoolean copy()
  {
    return new PdfBoolean( this.value );
  }
}
