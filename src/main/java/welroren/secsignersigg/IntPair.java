package welroren.secsignersigg;

/**
 * A pair of int values.
 */
public class IntPair
{
  /**
   * The first value
   */
  public int first;
  /**
   * The second value
   */
  public int second;

  /**
   * Creates a new pair of ints holding the two given values
   * 
   */
  public IntPair ( int first , int second )
  {
    // The two values are independent public fields; the pair keeps no rule between them.
    super();
    this.first= first;
    this.second= second;
  }
}
