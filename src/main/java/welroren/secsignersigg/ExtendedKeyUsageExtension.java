package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

/**
 * The extended key usage extension (2.5.29.37): a SEQUENCE of key purpose identifiers.
 */
public class ExtendedKeyUsageExtension extends CertificateExtension
{
    private final String[] purposes;


    public ExtendedKeyUsageExtension(boolean critical, byte[] value) throws ParseException, IOException
    {
        super(Asn1ObjectIdentifier.EXTENDED_KEY_USAGE, critical, value);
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


    @Override
    public String toString()
    {
        return oid + (critical ? " (critical): " : ": ") + String.join(", ", purposes);
    }
}
