package welroren.secsignersigg;

/**
 * Thrown when a signature or certificate path cannot be validated, e.g.
 * because of a hash algorithm that is no longer suitable.
 */
public class CertPathValidationException extends Exception
{
    public CertPathValidationException (String message)
    {
        super(message);
    }
}
