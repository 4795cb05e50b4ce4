package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A PDF name; #xx escapes are kept as written.
 */
public class PdfName
extends PdfObject
{
  private final String name;

  /**
   * @param name the name with its leading '/'
   */
  public PdfName ( String name )
  {
    this.name= name.startsWith( "/" ) ? name.substring( 1 ) : name;
  }

  /**
   * @return the name without the leading '/'
   */
  public String getName()
  {
    return this.name;
  }

  @Override
  public boolean isNamed( String other )
  {
    return this.name.equals( other );
  }

  /**
   * Equal to a PdfName of the same name and to a String naming it.
   */
  @Override
  public boolean equals( Object other )
  {
    if ( other instanceof String )
      return this.name.equals( other );
    return other instanceof PdfName && this.name.equals( ( (PdfName) other ).name );
  }

  @Override
  public int hashCode()
  {
    return this.name.hashCode();
  }

  @Override
  public String toString()
  {
    return this.name;
  }

  @Override
  public void writeTo( OutputStream out , PdfEncryption encryption )
  throws IOException
  {
    out.write( PdfSyntax.NAME_PREFIX );
    out.write( this.name.getBytes( StandardCharsets.ISO_8859_1 ) );
  }

  @Override
  public PdfName copy()
  {
    return new PdfName( this.name );
  }
}
