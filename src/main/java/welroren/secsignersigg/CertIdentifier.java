package welroren.secsignersigg;

import java.text.ParseException;

/**
 * The digest engine a signer's algorithm names (used to hash signed data and certificate identifiers).
 */
public class CertIdentifier extends DigestEngine
{
    public CertIdentifier(String oid) throws ParseException
    {
        super(oid);
    }
}
