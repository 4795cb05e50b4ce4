package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * An indirect reference "n g R"; its object number is the target's.
 */
public class PdfReference
extends PdfObject
{
  public PdfReference ( int objectNumber , int generation )
  {
    this.objectNumber= objectNumber;
    this.generationNumber= generation;
  }

  public PdfReference ( int objectNumber )
  {
    this( objectNumber, 0 );
  }

  /**
   * @return the referenced object, null if it is free or missing
   */
  public PdfValue resolve( PdfDocument document )
  throws ParseException
  {
    return document.getObject( this.objectNumber );
  }

  /** A reference keeps the numbers of its target. */
  @Override
  public void setObjRef( int number , int generation )
  {
    // the numbers are the target's
  }

  @Override
  public boolean needsSpace()
  {
    return true;
  }

  @Override
  public boolean equals( Object other )
  {
    return other instanceof PdfReference && ( (PdfReference) other ).objectNumber == this.objectNumber
     && ( (PdfReference) other ).generationNumber == this.generationNumber;
  }

  @Override
  public int hashCode()
  {
    return this.objectNumber * 31 + this.generationNumber;
  }

  @Override
  public String toString()
  {
    return this.objectNumber+" "+this.generationNumber+" R";
  }

  @Override
  public void writeTo( OutputStream out , PdfEncryption encryption )
  throws IOException
  {
    out.write( this.toString().getBytes( StandardCharsets.US_ASCII ) );
  }

  @Override
  public PdfReference copy()
  {
    return new PdfReference( this.objectNumber, this.generationNumber );
  }
}
