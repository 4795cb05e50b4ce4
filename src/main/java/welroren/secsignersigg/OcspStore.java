package welroren.secsignersigg;

import java.util.Hashtable;

/**
 * OCSP responses of a signature, e.g. from a PDF's document security store,
 * found by the issuer name hash of their certificate IDs.
 */
public class OcspStore
{
    private final Hashtable<String, byte[]> responses = new Hashtable<String, byte[]>();


    /** Stores an encoded OCSP response given for the certificate with the fingerprint. */
    public void put (String certFingerprint, byte[] ocspResponse)
    {
        try
        {
            CertStatus[] statuses = new DssOcspResponse(ocspResponse).getCertStatuses();
            if (null != statuses)
                for (CertStatus s : statuses)
                    responses.put(HexEncoder.encode(s.getSingleResponseData().getIssuerNameHash()), ocspResponse);
        }
        catch (Exception e)
        {
            Logger.logWarning("Cannot store the OCSP response of certificate " + certFingerprint + ": " + e.getMessage());
        }
    }


    /** @return the encoded OCSP response for the issuer name hash, or null */
    public byte[] getOcspResponse (byte[] issuerNameHash)
    {
        return null == issuerNameHash ? null : responses.get(HexEncoder.encode(issuerNameHash));
    }
}
