package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An X.509 certificate: the JDK's parser checks and decodes it, the DER bytes are kept as received,
 * names and extensions are read from them.
 */
public class DssCertificate extends ASNObject
{
    private final X509Certificate cert;
    private final byte[] encoded;
    private final X500Principal subject;
    private final X500Principal issuer;
    private final Asn1Sequence extensions;


    public DssCertificate(byte[] der) throws IOException, ParseException
    {
        try
        {
            cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        }
        catch (CertificateException e)
        {
            throw new ParseException("Invalid X.509 certificate: " + e.getMessage(), 0);
        }
        try
        {
            encoded = cert.getEncoded();
        }
        catch (CertificateException e)
        {
            throw new ParseException("Invalid X.509 certificate: " + e.getMessage(), 0);
        }
        Asn1Sequence tbs = (Asn1Sequence)((Asn1Sequence)Asn1Parser.parse(encoded)).get(0);
        int first = tbs.get(0) instanceof TaggedObject ? 1 : 0;  // version [0] is optional
        issuer = new X500Principal(tbs.get(first + 2).getEncoded());
        subject = new X500Principal(tbs.get(first + 4).getEncoded());
        Asn1Sequence exts = null;
        for (int i = first + 6; i < tbs.size(); i++)
            if (tbs.get(i) instanceof TaggedObject && ((TaggedObject)tbs.get(i)).getTagNo() == 3)
                exts = (Asn1Sequence)((TaggedObject)tbs.get(i)).getObject();
        extensions = exts;
    }


    /** The JDK's certificate, for signature checks and path validation */
    public X509Certificate getX509Certificate()
    {
        return cert;
    }


    public X500Principal getSubject()
    {
        return subject;
    }


    /** The issuer name, its encoding exactly as in the certificate */
    public X500Principal getIssuerName()
    {
        return issuer;
    }


    public BigInteger getSerialNumber()
    {
        return cert.getSerialNumber();
    }


    public PublicKey getPublicKey()
    {
        return cert.getPublicKey();
    }


    /** SHA-1 of the certificate in hex */
    public String getFingerprint()
    {
        DigestEngine sha1 = new DigestEngine();
        sha1.update(encoded);
        return HexEncoder.encode(sha1.digest());
    }


    /** The RSA modulus, unsigned big-endian */
    public byte[] getModulus() throws ParseException
    {
        return unsigned(rsaKey().getModulus());
    }


    public byte[] getPublicExponent() throws ParseException
    {
        return unsigned(rsaKey().getPublicExponent());
    }


    private RSAPublicKey rsaKey() throws ParseException
    {
        if (!(cert.getPublicKey() instanceof RSAPublicKey))
            throw new ParseException("Not an RSA key but " + cert.getPublicKey().getAlgorithm(), 0);
        return (RSAPublicKey)cert.getPublicKey();
    }


    private static byte[] unsigned(BigInteger i)
    {
        byte[] b = i.toByteArray();
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }


    /**
     * The extensions with that identifier, or null if there is none.
     */
    public CertificateExtension[] getExtensions(Asn1ObjectIdentifier oid) throws ParseException, IOException
    {
        if (extensions == null)
            return null;
        List<CertificateExtension> found = new ArrayList<CertificateExtension>();
        for (int i = 0; i < extensions.size(); i++)
        {
            Asn1Sequence ext = (Asn1Sequence)extensions.get(i);
            if (!oid.equals(ext.get(0)))
                continue;
            ASNObject value = ext.get(ext.size() - 1);
            if (!(value instanceof OctetString))
                throw new ParseException("Extension value of " + oid + " is not an OCTET STRING", i);
            byte[] octets = ((OctetString)value).getOctets();
            if (oid.matches(Asn1ObjectIdentifier.SUBJECT_ALT_NAME))
                found.add(new CertificateNameExtension(octets));
            else if (oid.matches(Asn1ObjectIdentifier.EXTENDED_KEY_USAGE))
                found.add(new ExtendedKeyUsageExtension(octets));
            else
                found.add(new CertificateExtension());
        }
        return found.isEmpty() ? null : found.toArray(new CertificateExtension[found.size()]);
    }


    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        out.write(encoded);
    }


    @Override
    public byte[] getContent()
    {
        return Arrays.copyOfRange(encoded, Asn1Parser.headerLength(encoded), encoded.length);
    }


    @Override
    public long getContentLength()
    {
        return encoded.length - Asn1Parser.headerLength(encoded);
    }


    @Override
    public long getTotalLength()
    {
        return encoded.length;
    }


    @Override
    public String format(String indent, boolean indentFirst)
    {
        StringBuffer sb = new StringBuffer();
        if (indentFirst)
            sb.append(indent);
        sb.append("Certificate {\n");
        sb.append(indent + "    subject = " + subject + '\n');
        sb.append(indent + "    issuer = " + issuer + '\n');
        sb.append(indent + "    serial number = " + getSerialNumber().toString(16) + '\n');
        sb.append(indent + "    valid from " + cert.getNotBefore() + " to " + cert.getNotAfter() + '\n');
        sb.append(indent + "    key = " + cert.getPublicKey().getAlgorithm() + ", signature = " + cert.getSigAlgName() + '\n');
        sb.append(indent + "    SHA-1 fingerprint = " + getFingerprint() + '\n');
        sb.append(indent + '}');
        return sb.toString();
    }
}
