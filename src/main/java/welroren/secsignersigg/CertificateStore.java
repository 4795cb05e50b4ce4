package welroren.secsignersigg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the certificate chains servers presented, by host.
 */
public class CertificateStore
{
    private final Map<String, DssCertificate[]> chains = new ConcurrentHashMap<>();

    public void store(DssCertificate[] chain, String host)
    {
        Logger.logDebug("Storing " + chain.length + " certificate(s) of " + host);
        chains.put(host, chain);
    }

    /** @return the chain last stored for the host, null if none. */
    public DssCertificate[] getCertificates(String host)
    {
        return chains.get(host);
    }
}
