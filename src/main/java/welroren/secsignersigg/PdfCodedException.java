package welroren.secsignersigg;

/**
 * An exception carrying an error code.
 */
public class PdfCodedException
  extends Exception
{
  private static final long serialVersionUID=538884181851513189L;
  /**
   * This class gives the code no meaning; it is only stored and returned.
   */
  private int code;

  public PdfCodedException (
   String message,
   int code )
  {
    super( message );
    this.code= code;
  }

  /**
   * @return the error code
   */
  public int getCode()
  {
    return this.code;
  }
}
