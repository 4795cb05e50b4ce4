package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

/** A certificate revocation list, e.g. from a PDF's document security store. */
public class DssCrl
{
    private final X509CRL crl;


    public DssCrl (byte[] der) throws IOException
    {
        try
        {
            crl = (X509CRL)CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
        }
        catch (CertificateException | CRLException e)
        {
            throw new IOException("Invalid CRL: " + e.getMessage(), e);
        }
    }


    public X509CRL getCrl()
    {
        return crl;
    }
}
