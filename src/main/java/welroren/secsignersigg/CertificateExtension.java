package welroren.secsignersigg;

/**
 * One extension of an X.509 certificate; the subclasses read the extensions the program looks at.
 */
public class CertificateExtension
{
}
