package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * An ASN.1 OBJECT IDENTIFIER, and the dotted identifiers the program knows.
 */
public class Asn1ObjectIdentifier extends ASNObject
{
    // CMS content types
    public static final String DATA = "1.2.840.113549.1.7.1";
    public static final String SIGNED_DATA = "1.2.840.113549.1.7.2";
    public static final String ENVELOPED_DATA_OID = "1.2.840.113549.1.7.3";
    public static final String CONTENT_DATA_STRUCTURE = ENVELOPED_DATA_OID;
    public static final String CONTENT_DIGEST = "1.2.840.113549.1.7.5";
    public static final String TST_INFO = "1.2.840.113549.1.9.16.1.4";
    /** contentType of an EncryptedContentInfo */
    public static final String CONTENT_ENCRYPTION_OID = DATA;
    // attributes
    public static final String CONTENT_TYPE = "1.2.840.113549.1.9.3";
    public static final String MESSAGE_DIGEST = "1.2.840.113549.1.9.4";
    public static final String SIGNING_TIME = "1.2.840.113549.1.9.5";
    public static final String COUNTER_SIGNATURE = "1.2.840.113549.1.9.6";
    public static final String SIGNATURE_TIMESTAMP_TOKEN = "1.2.840.113549.1.9.16.2.14";
    public static final String COMMITMENT_TYPE_INDICATION = "1.2.840.113549.1.9.16.2.16";
    public static final String CONTENT_TIMESTAMP = "1.2.840.113549.1.9.16.2.20";
    public static final String ADOBE_REVOCATION_INFO = "1.2.840.113583.1.1.8";
    // certificates, OCSP
    public static final String SUBJECT_ALT_NAME = "2.5.29.17";
    public static final String EXTENDED_KEY_USAGE = "2.5.29.37";
    public static final String KP_TIME_STAMPING = "1.3.6.1.5.5.7.3.8";
    public static final String OCSP_BASIC = "1.3.6.1.5.5.7.48.1.1";
    // digests, signatures, ciphers
    public static final String SHA1 = "1.3.14.3.2.26";
    public static final String SHA256 = "2.16.840.1.101.3.4.2.1";
    public static final String SHA384 = "2.16.840.1.101.3.4.2.2";
    public static final String SHA512 = "2.16.840.1.101.3.4.2.3";
    public static final String RSA_ENCRYPTION = "1.2.840.113549.1.1.1";
    public static final String SHA1_WITH_RSA = "1.2.840.113549.1.1.5";
    public static final String SHA256_WITH_RSA = "1.2.840.113549.1.1.11";
    public static final String SHA384_WITH_RSA = "1.2.840.113549.1.1.12";
    public static final String SHA512_WITH_RSA = "1.2.840.113549.1.1.13";
    public static final String ECDSA_WITH_SHA256 = "1.2.840.10045.4.3.2";
    public static final String DES_EDE3_CBC = "1.2.840.113549.3.7";
    public static final String AES128_CBC = "2.16.840.1.101.3.4.1.2";
    public static final String AES192_CBC = "2.16.840.1.101.3.4.1.22";
    public static final String AES256_CBC = "2.16.840.1.101.3.4.1.42";

    private static final BigInteger FORTY = BigInteger.valueOf(40);
    private static final BigInteger EIGHTY = BigInteger.valueOf(80);

    private final String oid;


    /** @param oid dotted form, e.g. "2.5.4.3" */
    public Asn1ObjectIdentifier(String oid)
    {
        String[] arcs = oid.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++)
        {
            BigInteger arc = new BigInteger(arcs[i]);
            if (i == 1)
                arc = arc.add(new BigInteger(arcs[0]).multiply(FORTY));
            int groups = Math.max(1, (arc.bitLength() + 6) / 7);
            for (int g = groups - 1; g >= 0; g--)
                out.write((arc.shiftRight(7 * g).intValue() & 0x7F) | (g > 0 ? 0x80 : 0));
        }
        this.oid = oid;
        setData(out.toByteArray());
    }


    /** From the contents octets */
    Asn1ObjectIdentifier(byte[] content) throws ParseException
    {
        if (content.length == 0 || content[content.length - 1] < 0)
            throw new ParseException("Invalid object identifier encoding", 0);
        StringBuilder sb = new StringBuilder();
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < content.length; i++)
        {
            value = value.shiftLeft(7).or(BigInteger.valueOf(content[i] & 0x7F));
            if (content[i] < 0)
                continue;
            if (sb.length() == 0)
            {
                BigInteger first = value.compareTo(EIGHTY) < 0 ? value.divide(FORTY) : BigInteger.TWO;
                sb.append(first).append('.').append(value.subtract(first.multiply(FORTY)));
            }
            else
                sb.append('.').append(value);
            value = BigInteger.ZERO;
        }
        oid = sb.toString();
        setData(content);
    }


    public String getOid()
    {
        return oid;
    }


    public boolean matches(String other)
    {
        return oid.equals(other);
    }


    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        Asn1Parser.writeHeader(out, (byte)0x06, false, false, data.length);
        out.write(data);
    }


    @Override
    public long getContentLength()
    {
        return data.length;
    }


    @Override
    public long getTotalLength()
    {
        return Asn1Parser.headerLength(data.length) + data.length;
    }


    @Override
    public String format(String indent, boolean indentFirst)
    {
        return indentFirst ? indent + oid : oid;
    }}
