package welroren.secsignersigg;

import java.text.ParseException;

/**
 * The content of a digested-data ContentInfo (DigestedData of RFC 5652:
 * version, digestAlgorithm, encapContentInfo, digest), kept as read.
 */
public class ContentDigest extends ParsedStructure
{
    public ContentDigest (Asn1Sequence digestedData) throws ParseException
    {
        if (digestedData.size() != 4 || !(digestedData.get(3) instanceof OctetString))
            throw new ParseException("Invalid DigestedData", 0);
        encoding = digestedData;
    }
}
