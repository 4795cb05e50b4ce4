/*
 * Carries a SecCom transport failure with an optional numeric status and an optional boxed status
 * code. The status stays -1 unless a constructor sets it, and toString then appends it, so status
 * 15 with message "x" prints as "x Status 15".
 */
package welroren.secsignersigg;

/**
 * Exception class for SecCom transport problems.
 * 
 */
public class SecPkiStatusException extends Exception
  {
  private static final long serialVersionUID = 20210803001L;
  /**
   * -1 means no status was given; callers such as sendToAnyServer pass this value on when they
   * rewrap the exception.
   */
  private int status = -1;
  /**
   * Remains null unless the constructor taking an int statusCode is used.
   */
  private Integer statusCode;

  public SecPkiStatusException(String message)
    {
    super(message);
    }

  public SecPkiStatusException(String message, Throwable cause)
    {
    super(message, cause);
    }

  public SecPkiStatusException(int status, String message, Throwable cause)
    {
    super(message, cause);
    this.status = status;
    }

  public SecPkiStatusException(int status, String message)
    {
    super(message);
    this.status = status;
    }

  public SecPkiStatusException(int status, String message, int statusCode)
    {
    super(message);
    this.status = status;
    this.statusCode = new Integer(statusCode);
    }

  public int getStatus()
    {
    return status;
    }

  public Integer getStatusCode()
    {
    return statusCode;
    }

  @Override
  public String toString()
    {
    String msg = getLocalizedMessage();
    if (status != -1)
      msg += " Status " + status;
    return msg;
    }
  }
