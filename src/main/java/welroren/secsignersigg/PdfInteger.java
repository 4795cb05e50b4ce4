package welroren.secsignersigg;

/**
 * A PDF integer. It holds a long so that an unsigned 32 bit value (e.g. /P) gives its int bits.
 */
public class PdfInteger
extends PdfNumber
{
  /** The font descriptor flags of a non-symbolic font */
  public static final PdfInteger FONT_FLAGS= new PdfInteger( 32 );

  private final long value;

  public PdfInteger ( long value )
  {
    super( value );
    this.value= value;
  }

  @Override
  public int intValue()
  {
    return (int) this.value;
  }

  @Override
  public String toString()
  {
    return Long.toString( this.value );
  }

  @Override
  public PdfInteger copy()
  {
    return new PdfInteger( this.value );
  }
}
