package welroren.secsignersigg;

import java.text.ParseException;

/**
 * Creates the digest engine for a digest algorithm.
 */
public class CertIdentifierFactory
{
    /** @param oid dotted digest algorithm identifier */
    public static CertIdentifier create(String oid) throws ParseException
    {
        return new CertIdentifier(oid);
    }


    public static CertIdentifier create(AlgorithmIdentifier algorithm) throws ParseException
    {
        return new CertIdentifier(algorithm.getAlgorithm().getOid());
    }
}
