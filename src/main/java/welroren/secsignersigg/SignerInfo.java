package welroren.secsignersigg;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.text.ParseException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;

/**
 * SignerInfo of RFC 5652: version, sid, digestAlgorithm, [0] signedAttrs,
 * signatureAlgorithm, signature, [1] unsignedAttrs.
 */
public class SignerInfo extends ParsedStructure
{
    /** JDK signature names by algorithm; a name starting with "with" follows the digest's name */
    private static final String[][] SIGNATURES = {
        {Asn1ObjectIdentifier.RSA_ENCRYPTION, "withRSA"},
        {"1.2.840.10045.2.1", "withECDSA"},
        {Asn1ObjectIdentifier.SHA1_WITH_RSA, "SHA1withRSA"},
        {Asn1ObjectIdentifier.SHA256_WITH_RSA, "SHA256withRSA"},
        {Asn1ObjectIdentifier.SHA384_WITH_RSA, "SHA384withRSA"},
        {Asn1ObjectIdentifier.SHA512_WITH_RSA, "SHA512withRSA"},
        {"1.2.840.10045.4.1", "SHA1withECDSA"},
        {Asn1ObjectIdentifier.ECDSA_WITH_SHA256, "SHA256withECDSA"},
        {"1.2.840.10045.4.3.3", "SHA384withECDSA"},
        {"1.2.840.10045.4.3.4", "SHA512withECDSA"},
    };
    private static final String SUBJECT_KEY_ID = "2.5.29.14";

    private final boolean counterSignature;
    private final ASNObject sid;
    private final AlgorithmIdentifier digestAlgorithm;
    private final AlgorithmIdentifier signatureAlgorithm;
    private final int signatureIndex;
    private byte[] signature;
    private AttributeTable signedAttributes;
    private AttributeTable unsignedAttributes;
    /** the hash of the signed content, for a signer info created for content not at hand */
    byte[] contentHash;


    /** @param counterSignature true for a counter signature, which signs a signature value and has no content type */
    public SignerInfo (Asn1Sequence seq, boolean counterSignature) throws ParseException
    {
        encoding = seq;
        this.counterSignature = counterSignature;
        sid = seq.get(1);
        digestAlgorithm = algorithm(seq.get(2));
        int i = 3;
        if (seq.get(i) instanceof TaggedObject)
            signedAttributes = new AttributeTable((Asn1Sequence)((TaggedObject)seq.get(i++)).getImplicit(17));
        signatureAlgorithm = algorithm(seq.get(i++));
        if (!(seq.get(i) instanceof OctetString))
            throw new ParseException("SignerInfo signature is not an OCTET STRING", 0);
        signatureIndex = i;
        signature = valueOf(seq.get(i++));
        if (i < seq.size())
            unsignedAttributes = new AttributeTable((Asn1Sequence)((TaggedObject)seq.get(i)).getImplicit(17));
    }


    private static AlgorithmIdentifier algorithm (ASNObject o) throws ParseException
    {
        return o instanceof AlgorithmIdentifier ? (AlgorithmIdentifier)o : new AlgorithmIdentifier(sequence(o, "AlgorithmIdentifier"));
    }


    /** @return the signed attributes, or null */
    public AttributeTable getAttributes()
    {
        return signedAttributes;
    }


    /** @return the unsigned attributes, or null */
    public AttributeTable getUnsignedAttributes()
    {
        return unsignedAttributes;
    }


    public AlgorithmIdentifier getDigestAlgorithm()
    {
        return digestAlgorithm;
    }


    public AlgorithmIdentifier getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }


    /** @return the signature value */
    public byte[] getSignature()
    {
        return signature;
    }


    /** @return a new digest engine of the signer's digest algorithm */
    public CertIdentifier getCertIdentifier() throws ParseException
    {
        return CertIdentifierFactory.create(digestAlgorithm);
    }


    /** @return the JDK name of the signature algorithm, e.g. SHA256withRSA */
    public String getSignatureAlgorithmName() throws ParseException
    {
        for (String[] s : SIGNATURES)
            if (signatureAlgorithm.getAlgorithm().matches(s[0]))
            {
                if (!s[1].startsWith("with"))
                    return s[1];
                String digest = DigestEngine.getName(digestAlgorithm.getAlgorithm().getOid());
                if (null == digest)
                    break;
                return digest.replace("-", "") + s[1];
            }
        throw new ParseException("Unsupported signature algorithm " + signatureAlgorithm.getAlgorithm()
            + " with digest " + digestAlgorithm.getAlgorithm(), 0);
    }


    /** @return true if the signer identifier names the certificate */
    boolean matches (DssCertificate cert) throws ParseException
    {
        if (sid instanceof Asn1Sequence)
        {
            Asn1Sequence issuerAndSerial = (Asn1Sequence)sid;
            return new X500Principal(issuerAndSerial.get(0).getEncoded()).equals(cert.getIssuerName())
                && ((ASNInteger)issuerAndSerial.get(1)).getValue().equals(cert.getSerialNumber());
        }
        return tagOf(sid) == 0x80 && ByteUtils.areEqual(valueOf(sid), subjectKeyId(cert));
    }


    /** @return the subject key identifier of the certificate, or null */
    static byte[] subjectKeyId (DssCertificate cert) throws ParseException
    {
        byte[] ext = cert.getX509Certificate().getExtensionValue(SUBJECT_KEY_ID);
        try
        {
            return null == ext ? null : ((OctetString)Asn1Parser.parse(((OctetString)Asn1Parser.parse(ext)).getOctets())).getOctets();
        }
        catch (IOException | ClassCastException e)
        {
            throw new ParseException("Invalid subject key identifier: " + e, 0);
        }
    }


    void setSignature (byte[] signature) throws ParseException
    {
        this.signature = signature;
        ((Asn1Sequence)encoding).set(new OctetString(signature), signatureIndex);
    }


    void addUnsignedAttribute (Attribute attribute) throws ParseException
    {
        if (null == unsignedAttributes)
        {
            Asn1Sequence set = new Asn1Sequence(false);
            unsignedAttributes = new AttributeTable(set);
            ((Asn1Sequence)encoding).add(new TaggedObject(set, 1, true));
        }
        unsignedAttributes.add(attribute);
    }


    /**
     * Checks the signature with the certificate's key.
     * @param content the signed content, or null
     * @param contentHash its hash with the signer's digest algorithm, if content is null
     * @param contentType the type the content type attribute must name
     * @return false if the signature or the message digest does not match
     */
    boolean verify (DssCertificate cert, byte[] content, byte[] contentHash, String contentType) throws ParseException
    {
        String digestOid = digestAlgorithm.getAlgorithm().getOid();
        if (null == contentHash && null == content)
            contentHash = this.contentHash;
        if (null == contentHash && null != content)
            contentHash = MessageImprint.digest(digestOid, content);
        if (null == contentHash)
            throw new ParseException("No content to verify the signature with.", 0);
        byte[] signed = content;
        if (null != signedAttributes)
        {
            Attribute md = signedAttributes.get(Asn1ObjectIdentifier.MESSAGE_DIGEST);
            Attribute ct = signedAttributes.get(Asn1ObjectIdentifier.CONTENT_TYPE);
            if (null == md || !ByteUtils.areEqual(valueOf(md.getValues().get(0)), contentHash))
            {
                Logger.logWarning("The message digest of the signed attributes does not match the content.");
                return false;
            }
            if (!counterSignature && (null == ct || !ct.getValues().get(0).toString().equals(contentType)))
            {
                Logger.logWarning("The content type attribute does not name the content type " + contentType + ".");
                return false;
            }
            signed = signedAttributes.getEncoded();
        }
        try
        {
            if (null == signed)
                return verifyDigestInfo(cert, digestOid, contentHash);
            java.security.Signature sig = java.security.Signature.getInstance(getSignatureAlgorithmName());
            sig.initVerify(cert.getPublicKey());
            sig.update(signed);
            return sig.verify(signature);
        }
        catch (SignatureException | BadPaddingException e)
        {
            Logger.logWarning("Invalid signature value: " + e.getMessage());
            return false;
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new ParseException("Cannot verify the signature: " + e, 0);
        }
    }


    /** Checks a PKCS #1 signature over a DigestInfo of the hash (no signed attributes, no content). */
    private boolean verifyDigestInfo (DssCertificate cert, String digestOid, byte[] hash)
        throws GeneralSecurityException, ParseException, IOException
    {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, cert.getPublicKey());
        DigestData info = Asn1Decoder.decode(rsa.doFinal(signature), false, (Asn1Options)null);
        return info.getAlgorithm().getAlgorithm().matches(digestOid) && ByteUtils.areEqual(info.getDigest(), hash);
    }


    @Override
    public String format (String indent, boolean indentFirst) throws ParseException
    {
        String ind = indent + "    ";
        StringBuffer s = new StringBuffer(indentFirst ? indent : "");
        s.append("{\n").append(ind).append("signer identifier =\n").append(sid.format(ind + "    ", true)).append('\n');
        s.append(ind).append("digest algorithm =\n").append(digestAlgorithm.format(ind, true)).append('\n');
        if (null != signedAttributes)
            s.append(ind).append("signed attributes =\n").append(signedAttributes.format(ind, true)).append('\n');
        s.append(ind).append("signature algorithm =\n").append(signatureAlgorithm.format(ind, true)).append('\n');
        s.append(ind).append("signature =\n");
        appendHexDump(signature, s, ind + "    ", true);
        s.append('\n');
        if (null != unsignedAttributes)
            s.append(ind).append("unsigned attributes =\n").append(unsignedAttributes.format(ind, true)).append('\n');
        return s.append(indent).append('}').toString();
    }
}
