package welroren.secsignersigg;

/**
 * A TLS connection could not be set up (version range, handshake, peer certificates).
 */
public class SslException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SslException(String message)
    {
        super(message);
    }

    public SslException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
