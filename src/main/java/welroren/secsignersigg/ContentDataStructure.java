package welroren.secsignersigg;

/**
 * The content of an enveloped-data ContentInfo (EnvelopedData of RFC 5652),
 * kept as read.
 */
public class ContentDataStructure extends ParsedStructure
{
    /** For an envelope built by a subclass, which sets the encoding. */
    protected ContentDataStructure()
    {
    }


    public ContentDataStructure (Asn1Sequence envelopedData)
    {
        encoding = envelopedData;
    }
}
