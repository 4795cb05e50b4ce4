package welroren.secsignersigg;

/** One certificate of a signer's chain with the revocation information a signature carries for it. */
public class CertEntry
{
    private final DssCertificate certificate;
    private final byte[] ocspResponse;
    private final DssCrl crl;


    public CertEntry (DssCertificate certificate, byte[] ocspResponse, DssCrl crl)
    {
        this.certificate = certificate;
        this.ocspResponse = ocspResponse;
        this.crl = crl;
    }


    public DssCertificate getCertificate()
    {
        return certificate;
    }


    /** @return the encoded OCSP response for the certificate, or null */
    public byte[] getOcspResponse()
    {
        return ocspResponse;
    }


    /** @return the CRL of the certificate's issuer, or null */
    public DssCrl getCrl()
    {
        return crl;
    }
}
