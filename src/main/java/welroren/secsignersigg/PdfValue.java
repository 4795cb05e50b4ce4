package welroren.secsignersigg;

/**
 * Base of all PDF values; holds the number of the indirect object the value belongs to.
 */
public abstract class PdfValue
{
  protected int objectNumber;
  protected int generationNumber;

  public int getObjectNumber()
  {
    return this.objectNumber;
  }

  public int getGenerationNumber()
  {
    return this.generationNumber;
  }

  /**
   * Returns a value of the same type holding the same data.
   */
  public abstract PdfValue copy();

  /**
   * True if this value is the name given (without the leading '/').
   */
  public abstract boolean isNamed( String name );
}
