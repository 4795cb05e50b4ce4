package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

/**
 * The extended key usage extension (2.5.29.37): a SEQUENCE of key purpose identifiers.
 */
public class ExtendedKeyUsageExtension extends CertificateExtension
{
    private final String[] purposes;


    /** @param value the DER encoding inside extnValue */
    public ExtendedKeyUsageExtension(byte[] value) throws ParseException, IOException
    {
        ASNObject seq = Asn1Parser.parse(value);
        if (!(seq instanceof Asn1Sequence))
            throw new ParseException("Extended key usage is not a SEQUENCE", 0);
        purposes = new String[((Asn1Sequence)seq).size()];
        for (int i = 0; i < purposes.length; i++)
        {
            ASNObject purpose = ((Asn1Sequence)seq).get(i);
            if (!(purpose instanceof Asn1ObjectIdentifier))
                throw new ParseException("Key purpose is not an object identifier: " + purpose, i);
            purposes[i] = ((Asn1ObjectIdentifier)purpose).getOid();
        }
    }


    /** True if id-kp-timeStamping is among the key purposes */
    public boolean allowsTimeStamping()
    {
        for (String purpose : purposes)
            if (Asn1ObjectIdentifier.KP_TIME_STAMPING.equals(purpose))
                return true;
        return false;
    }
}
