package welroren.secsignersigg;

import java.io.IOException;

/**
 * Is handed the certificate chain a server presented.
 */
public interface CertificateStoreListener
{
    /**
     * @param chain the chain, the server's certificate first
     * @param host where it came from (the host name)
     */
    void storeCertificates(DssCertificate[] chain, String host) throws IOException;
}
