package welroren.secsignersigg;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

/**
 * Checks whether a licence signer's certificate carries one of the keys of
 * the Examplesoft employees authorized to sign licences.
 */
public class BlockedKeyChecker
{
    /**
     * SHA-256 (hex) of the SubjectPublicKeyInfo of each authorized key. The
     * maker's keys are not known here, so no licence is accepted.
     */
    private static final String[] AUTHORIZED_KEYS = {};


    /**
     * @param cert the certificate whose key verified the licence signature
     * @return true only if its public key is one of the authorized keys
     */
    public static boolean isBlockedCertificate (DssCertificate cert) throws ParseException, IOException
    {
        String hash;
        try
        {
            hash = HexEncoder.encode(java.security.MessageDigest.getInstance("SHA-256")
                .digest(cert.getPublicKey().getEncoded()));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new ParseException("SHA-256 not available: " + e.getMessage(), 0);
        }
        for (String key : AUTHORIZED_KEYS)
            if (key.equalsIgnoreCase(hash))
                return true;
        return false;
    }
}
