package welroren.secsignersigg;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/**
 * Validates certificates, e.g. a timestamp server's, with the JDK's PKIX: it
 * trusts the configured certificate and builds paths over the certificates
 * set from a response.
 */
public class CertificateVerifier
{
    private final DssCertificate[] trusted;
    private DssCertificate[] certificates;


    /** @param trustedCertFile the trusted certificate (DER or PEM), null for none */
    public CertificateVerifier (String trustedCertFile)
    {
        DssCertificate[] certs = new DssCertificate[0];
        if (null != trustedCertFile && trustedCertFile.length() > 0)
            try (InputStream in = new FileInputStream(trustedCertFile))
            {
                certs = new DssCertificate[] {new DssCertificate(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded())};
            }
            catch (IOException | ParseException | GeneralSecurityException e)
            {
                Logger.logError("Cannot read the trusted certificate " + trustedCertFile + ": " + e.getMessage());
            }
        trusted = certs;
    }


    /** Sets the untrusted certificates that may complete a path, e.g. those of a timestamp response. */
    public void setCertificates (DssCertificate[] certificates)
    {
        this.certificates = certificates;
    }


    /**
     * @return 1 valid, 0 invalid, -1 undecided
     * @see CertPathValidator#validate
     */
    public int verify (DssCertificate cert, Date date, Vector<String> messages, Vector<String> details, boolean validity,
        boolean revocation, boolean searchCrls, boolean searchOcsp)
    {
        CertPathValidator validator = new CertPathValidator(trusted);
        validator.addCertificates(certificates);
        return validator.validate(cert, date, messages, details, null, null, validity, revocation, searchCrls, searchOcsp);
    }
}
