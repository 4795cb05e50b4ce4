package welroren.secsignersigg;

/**
 * The content of a digested-data ContentInfo (DigestedData of RFC 5652:
 * version, digestAlgorithm, encapContentInfo, digest), kept as read.
 */
public class ContentDigest extends ParsedStructure
{
    public ContentDigest (Asn1Sequence digestedData)
    {
        encoding = digestedData;
    }
}
