/*
 * Checked exception that carries only a message, which it passes straight to Exception.
 */
package welroren.secsignersigg;

public class SecPkiFailureException extends Exception
{

  private static final long serialVersionUID = -7683823872809466761L;

  /**
   * @param message the error message
   */
  public SecPkiFailureException(String message)
  {
    super(message);
  }

}
