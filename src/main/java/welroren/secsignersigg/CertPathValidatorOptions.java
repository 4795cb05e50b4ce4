package welroren.secsignersigg;

import java.math.BigInteger;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * Narrows a certificate lookup: any of the subject alternative names, the
 * issuer and the serial number, each if not null.
 */
public class CertPathValidatorOptions
{
    private final String[] names;
    private final X500Principal issuer;
    private final BigInteger serialNumber;


    public CertPathValidatorOptions (String[] names, X500Principal issuer, BigInteger serialNumber)
    {
        this.names = names;
        this.issuer = issuer;
        this.serialNumber = serialNumber;
    }


    boolean matches (X509Certificate cert)
    {
        if (null != serialNumber && !serialNumber.equals(cert.getSerialNumber()))
            return false;
        if (null != issuer && !new javax.security.auth.x500.X500Principal(issuer.getEncoded()).equals(cert.getIssuerX500Principal()))
            return false;
        if (null == names)
            return true;
        try
        {
            Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
            if (null != altNames)
                for (List<?> altName : altNames)
                    for (String name : names)
                        if (name.equals(String.valueOf(altName.get(1))))
                            return true;
        }
        catch (CertificateParsingException e)
        {
            Logger.logWarning("Cannot read the subject alternative names of " + cert.getSubjectX500Principal() + ": " + e.getMessage());
        }
        return false;
    }
}
