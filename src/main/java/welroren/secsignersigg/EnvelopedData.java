package welroren.secsignersigg;

import java.text.ParseException;

/**
 * A ContentInfo holding an {@link EncryptedEnvelope}.
 */
public class EnvelopedData extends ContentInfo
{
    public EnvelopedData (Asn1ObjectIdentifier contentType, EncryptedEnvelope envelope) throws ParseException
    {
        super(contentType, envelope);
    }
}
