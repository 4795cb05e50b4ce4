package welroren.secsignersigg;

import java.text.ParseException;

/**
 * DigestedData (RFC 5652): version, digestAlgorithm, encapContentInfo and
 * digest.
 */
public class ContentDigest extends ParsedStructure
{
    private final AlgorithmIdentifier digestAlgorithm;
    private final byte[] digest;


    public ContentDigest (Asn1Sequence digestedData) throws ParseException
    {
        encoding = digestedData;
        digestAlgorithm = new AlgorithmIdentifier(sequence(digestedData.get(1), "digestAlgorithm"));
        digest = valueOf(digestedData.get(3));
    }


    public AlgorithmIdentifier getDigestAlgorithm()
    {
        return digestAlgorithm;
    }


    public byte[] getDigest()
    {
        return digest;
    }
}
