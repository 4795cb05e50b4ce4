package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The PDF null object.
 */
public class PdfNull
extends PdfObject
{
  @Override
  public boolean needsSpace()
  {
    return true;
  }

  @Override
  public boolean equals( Object other )
  {
    return other instanceof PdfNull;
  }

  @Override
  public int hashCode()
  {
    return 0;
  }

  @Override
  public String toString()
  {
    return "null";
  }

  @Override
  public void writeTo( OutputStream out , PdfEncryption encryption )
  throws IOException
  {
    out.write( this.toString().getBytes( StandardCharsets.US_ASCII ) );
  }

  @Override
  public PdfNull copy()
  {
    return new PdfNull();
  }
}
