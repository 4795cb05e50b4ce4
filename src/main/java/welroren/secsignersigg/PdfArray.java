package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A PDF array.
 */
public class PdfArray
extends PdfObject
{
  private List<PdfValue> elements= new ArrayList<PdfValue>();

  /**
   * Parses the elements after the '[' up to the closing ']'.
   */
  public PdfArray ( PdfTokenizer tokenizer , ByteInput input , PdfDocument document )
  throws ParseException
  {
    while ( true ) {
      try {
        tokenizer.nextToken();
      }
      catch ( IOException e ) {
        Logger.logException( e );
        throw new ParseException( "Could not get the next token in array: "+e.getMessage(),0 );
      }
      if ( tokenizer.tokenType == 93 )
        break;
      if ( tokenizer.tokenType == -2 )
        throw new ParseException( "End of data inside an array",0 );
      tokenizer.pushBack();
      this.elements.add( PdfObject.parseObject( tokenizer,input,document,false,false,false,false ) );
    }
  }

  private PdfArray ()
  {
  }

  public int size()
  {
    return this.elements.size();
  }

  public PdfValue get( int index )
  {
    return this.elements.get( index );
  }

  /**
   * @throws ParseException if an element is no number
   */
  public float[] toFloatArray()
  throws ParseException
  {
    float[] result= new float[ this.elements.size() ];
    for ( int i= 0; i < result.length; i++ )
      result[ i ]= (float) this.number( i ).doubleValue();
    return result;
  }

  /**
   * @throws ParseException if an element is no number
   */
  public int[] toIntArray()
  throws ParseException
  {
    int[] result= new int[ this.elements.size() ];
    for ( int i= 0; i < result.length; i++ )
      result[ i ]= this.number( i ).intValue();
    return result;
  }

  private PdfNumber number( int index )
  throws ParseException
  {
    PdfValue value= this.elements.get( index );
    if ( !( value instanceof PdfNumber ) )
      throw new ParseException( "Array element "+index+" is no number: "+value,0 );
    return (PdfNumber) value;
  }

  final void release()
  {
    for ( PdfValue value : this.elements ) {
      if ( value instanceof PdfDictionary )
        ( (PdfDictionary) value ).release( true );
      else if ( value instanceof PdfArray )
        ( (PdfArray) value ).release();
    }
    this.elements.clear();
  }

  @Override
  public void setObjRef( int number , int generation )
  {
    super.setObjRef( number, generation );
    for ( PdfValue value : this.elements )
      ( (PdfObject) value ).setObjRef( number, generation );
  }

  @Override
  public boolean equals( Object other )
  {
    return other instanceof PdfArray && ( (PdfArray) other ).elements.equals( this.elements );
  }

  @Override
  public int hashCode()
  {
    return this.elements.hashCode();
  }

  @Override
  public String toString()
  {
    return this.elements.toString();
  }

  @Override
  public void writeTo( OutputStream out , PdfEncryption encryption )
  throws IOException
  {
    out.write( '[' );
    for ( int i= 0; i < this.elements.size(); i++ ) {
      if ( i > 0 )
        out.write( PdfSyntax.VALUE_SEPARATOR );
      ( (PdfObject) this.elements.get( i ) ).writeTo( out, encryption );
    }
    out.write( ']' );
  }

  @Override
  public PdfArray copy()
  {
    PdfArray result= new PdfArray();
    for ( PdfValue value : this.elements )
      result.elements.add( value.copy() );
    result.setObjRef( this.objectNumber, this.generationNumber );
    return result;
  }
}
