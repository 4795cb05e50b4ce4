// Stand-in for the SecPKI-API server library's exception (welroren.secpki.api.SecPKIApiException):
// a message with a status (15 licence missing, 102 transport failure).
package welroren.secpki.api;

public class SecPKIApiException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final int status;

    public SecPKIApiException(int status, String message)
    {
        super(message);
        this.status = status;
    }

    public int getStatus() { return status; }
}
