package welroren.secsignersigg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * A GeneralNames extension such as the subject alternative name (2.5.29.17).
 */
public class CertificateNameExtension extends CertificateExtension
{
    private final String[] names;


    /** @param value the DER encoding inside extnValue */
    public CertificateNameExtension(byte[] value) throws ParseException, IOException
    {
        ASNObject seq = Asn1Parser.parse(value);
        if (!(seq instanceof Asn1Sequence))
            throw new ParseException("GeneralNames is not a SEQUENCE", 0);
        names = new String[((Asn1Sequence)seq).size()];
        for (int i = 0; i < names.length; i++)
            names[i] = name(((Asn1Sequence)seq).get(i));
    }


    /** A GeneralName as text: rfc822Name, dNSName and URI as they are, a directoryName in RFC 2253 form */
    private static String name(ASNObject name) throws ParseException, IOException
    {
        if (name instanceof ASNTaggedObject)
        {
            byte[] value = name.getContent();
            switch (name.getEncoded()[0])
            {
                case (byte)0x81:
                case (byte)0x82:
                case (byte)0x86:
                    return new String(value, StandardCharsets.US_ASCII);
                default:
                    return HexEncoder.encode(value);
            }
        }
        if (name instanceof TaggedObject && ((TaggedObject)name).getTagNo() == 4)
            return new X500Principal(((TaggedObject)name).getObject().getEncoded()).getName();
        return HexEncoder.encode(name.getEncoded());
    }


    /** The names as text (IP addresses and other names in hex) */
    public String[] getNames()
    {
        return names.clone();
    }
}
