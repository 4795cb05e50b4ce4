package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A CMS (RFC 5652) ContentInfo holding SignedData. The int arguments name the
 * signer (the index of its signer info).
 */
public class CmsSignedData extends ParsedStructure
{
    /** Hash algorithms of an OCSP CertID, for {@link #findOcspResponse} */
    public static final int HASH_SHA1 = 1;
    public static final int HASH_SHA256 = 2;
    private static final String OCSP_RESPONSE = "1.3.6.1.5.5.7.16.2";

    private ContentInfo contentInfo;
    protected SignedDataWrapper signedData;


    /** An empty signed data, to be filled with a certificate and a signer info. */
    public CmsSignedData() throws ParseException
    {
        signedData = new SignedDataWrapper();
        changed();
    }


    /** Parses a ContentInfo with SignedData; bytes after it (e.g. zero padding) are ignored. */
    public CmsSignedData (byte[] data) throws ParseException, IOException
    {
        ASNObject o = Asn1Parser.parse(data);
        if (!(o instanceof Asn1Sequence) || ((Asn1Sequence)o).size() != 2 || !(((Asn1Sequence)o).get(0) instanceof Asn1ObjectIdentifier)
            || !(((Asn1Sequence)o).get(1) instanceof TaggedObject))
            throw new ParseException("Not a CMS ContentInfo", 0);
        contentInfo = new ContentInfo((Asn1Sequence)o);
        encoding = contentInfo;
        checkContentType();
        parseContent();
    }


    protected void parseContent() throws ParseException
    {
        if (null != signedData)
            return;
        if (!(contentInfo.getDecodedContent() instanceof SignedDataWrapper))
            throw new ParseException("The signed data cannot be read (see the log).", 0);
        signedData = (SignedDataWrapper)contentInfo.getDecodedContent();
    }


    public void checkContentType() throws ParseException
    {
        requireContentType(Asn1ObjectIdentifier.SIGNED_DATA);
    }


    protected void requireContentType (String oid) throws ParseException
    {
        if (!contentInfo.getContentType().matches(oid))
            throw new ParseException("Content type is " + contentInfo.getContentType() + ", not " + oid, 0);
    }


    /** After a change, writes ContentInfo { signedData, [0] the changed SignedData }. */
    private void changed() throws ParseException
    {
        Asn1Sequence seq = new Asn1Sequence(true);
        seq.add(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SIGNED_DATA));
        seq.add(new TaggedObject(signedData, 0, false));
        encoding = seq;
    }


    public int getSignerCount()
    {
        return signedData.getSignerInfoCount();
    }


    public SignerInfo getSignerInfo (int index) throws ParseException
    {
        return signedData.getSignerInfoChecked(index);
    }


    /** @return the certificate named by the signer's identifier */
    public DssCertificate getSignerCertificate (int index) throws ParseException
    {
        return signedData.requireCertificate(index);
    }


    public DssCertificate[] getCertificates (int index)
    {
        return signedData.getCertificates();
    }


    public String getSignerName (int index) throws ParseException
    {
        return getSignerCertificate(index).getSubject().getName();
    }


    public String getIssuerName (int index) throws ParseException
    {
        return getSignerCertificate(index).getIssuerName().getName();
    }


    /** @return e.g. SHA256withRSA */
    public String getSignatureAlgorithm (int index) throws ParseException
    {
        return getSignerInfo(index).getSignatureAlgorithmName();
    }


    /** @return the signed attributes, or null */
    public AttributeTable getSignedAttributes (int index) throws ParseException
    {
        return getSignerInfo(index).getAttributes();
    }


    /** @return the signing time attribute, or null */
    public Date getSigningTime (int index) throws ParseException
    {
        AttributeTable attributes = getSignedAttributes(index);
        Attribute time = null == attributes ? null : attributes.get(Asn1ObjectIdentifier.SIGNING_TIME);
        return null == time ? null : parseTime(time.getValues().get(0));
    }


    /** @return the encapsulated content, null if the signature is detached */
    @Override
    public byte[] getContent() throws IOException
    {
        return signedData.getContentInfo().getContentBytes();
    }


    /** @return the encapsulated content, which is the SHA-1 of the signed bytes for adbe.pkcs7.sha1 */
    public byte[] getDigest() throws IOException
    {
        return getContent();
    }


    public byte[] getEncoded (int index)
    {
        return getEncoded();
    }


    /**
     * Verifies the signature over the encapsulated content and, with a
     * validator, the signer's certificate path.
     * @param at the time to check at, null for now
     * @param checkHashAlgorithm throw if the digest algorithm is not suitable at that time
     */
    public boolean verifySignature (int index, Date at, CertPathValidator validator, boolean checkHashAlgorithm,
        boolean revocation, Vector<ValidationEvent> events) throws ParseException, IOException, CertPathValidationException
    {
        return validate(index, at, validator, revocation, checkHashAlgorithm, events);
    }


    /** @see #verifySignature */
    public boolean validate (int index, Date at, CertPathValidator validator, boolean revocation, boolean checkHashAlgorithm,
        Vector<ValidationEvent> events) throws ParseException, IOException, CertPathValidationException
    {
        if (!signedData.verify(index, null, null, at, checkHashAlgorithm))
            return false;
        if (null == validator)
            return true;
        validator.addCertificates(getCertificates(index));
        return 1 == validator.validate(getSignerCertificate(index), at, null, null, null, events, true, revocation, revocation, revocation);
    }


    /**
     * Verifies a signature over data given here (detached), or over its hash.
     * @param data the signed data, or null
     * @param digest the hash of the data, if data and dataHash are null
     * @param dataHash the hash of the data with the signer's digest algorithm, if data is null
     * @param signing when the digest algorithm must be suitable; null for the signing time attribute, else at
     */
    public boolean verify (int index, byte[] data, DigestData digest, byte[] dataHash, Date signing, Date at,
        boolean revocation, Vector<ValidationEvent> events) throws ParseException, IOException, CertPathValidationException
    {
        if (null == data && null == dataHash && null != digest)
            dataHash = digest.getDigest();
        if (null == signing)
            signing = getSigningTime(index);
        return signedData.verify(index, data, null == data ? dataHash : null, null == signing ? at : signing, true);
    }


    /** Adds the token as signature timestamp (an unsigned attribute) to the signer. */
    public void addTimeStampToken (TimeStampToken token, int index) throws ParseException, IOException
    {
        Asn1Sequence values = new Asn1Sequence(false);
        values.add(Asn1Parser.parse(token.getEncoded()));
        getSignerInfo(index).addUnsignedAttribute(new Attribute(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SIGNATURE_TIMESTAMP_TOKEN), values));
        changed();
    }


    /** @return the signature timestamps of the signer, maybe none */
    public TimeStampToken[] getSignatureTimeStamps (int index)
    {
        return getTimeStamps(index, false);
    }


    /** @return the content timestamps of the signer, maybe none */
    public TimeStampToken[] getContentTimeStamps (int index)
    {
        return getTimeStamps(index, true);
    }


    private TimeStampToken[] getTimeStamps (int index, boolean content)
    {
        Vector<TimeStampToken> tokens = new Vector<TimeStampToken>();
        try
        {
            SignerInfo si = getSignerInfo(index);
            AttributeTable attributes = content ? si.getAttributes() : si.getUnsignedAttributes();
            for (int i = 0; null != attributes && i < attributes.size(); i++)
            {
                Attribute a = attributes.get(i);
                if (content && a instanceof ContentTimeStampAttribute)
                    tokens.add(((ContentTimeStampAttribute)a).getTimeStamp());
                else if (!content && a.getType().matches(Asn1ObjectIdentifier.SIGNATURE_TIMESTAMP_TOKEN))
                    for (int j = 0; j < a.getValues().size(); j++)
                        tokens.add(new TimeStampToken(sequence(a.getValues().get(j), "TimeStampToken")));
            }
        }
        catch (ParseException | IOException e)
        {
            Logger.logWarning("Cannot read the timestamps of signer " + index + ": " + e.getMessage());
        }
        return tokens.toArray(new TimeStampToken[tokens.size()]);
    }


    /**
     * Finds an OCSP response in the signed data (RevocationInfoChoice or the
     * Adobe revocation attribute) for a certificate of the issuer.
     * @param hashAlgorithm {@link #HASH_SHA1} or {@link #HASH_SHA256}, the hash of the issuer name
     * @return the encoded response, or null
     */
    public byte[] findOcspResponse (byte[] issuerNameHash, int hashAlgorithm)
    {
        String oid = hashAlgorithm == HASH_SHA256 ? Asn1ObjectIdentifier.SHA256 : Asn1ObjectIdentifier.SHA1;
        try
        {
            for (byte[] response : getOcspResponses())
            {
                CertStatus[] statuses = new DssOcspResponse(response).getCertStatuses();
                for (int i = 0; null != statuses && i < statuses.length; i++)
                {
                    SingleResponseData id = statuses[i].getSingleResponseData();
                    if (id.getHashAlgorithm().matches(oid) && ByteUtils.areEqual(id.getIssuerNameHash(), issuerNameHash))
                        return response;
                }
            }
        }
        catch (ParseException | IOException e)
        {
            Logger.logWarning("Cannot read the OCSP responses of the signed data: " + e.getMessage());
        }
        return null;
    }


    private Vector<byte[]> getOcspResponses() throws ParseException
    {
        Vector<byte[]> responses = new Vector<byte[]>();
        Asn1Sequence info = signedData.getRevocationInfo();
        for (int i = 0; null != info && i < info.size(); i++)
            if (info.get(i) instanceof TaggedObject && ((TaggedObject)info.get(i)).getTagNo() == 1)
            {
                Asn1Sequence other = (Asn1Sequence)((TaggedObject)info.get(i)).getImplicit(16);
                if (other.get(0).toString().equals(OCSP_RESPONSE))
                    responses.add(other.get(1).getEncoded());
            }
        for (int s = 0; s < getSignerCount(); s++)
        {
            AttributeTable attributes = getSignedAttributes(s);
            Attribute archival = null == attributes ? null : attributes.get(Asn1ObjectIdentifier.ADOBE_REVOCATION_INFO);
            if (null == archival)
                continue;
            Asn1Sequence choices = sequence(archival.getValues().get(0), "RevocationInfoArchival");
            for (int i = 0; i < choices.size(); i++)
                if (choices.get(i) instanceof TaggedObject && ((TaggedObject)choices.get(i)).getTagNo() == 1)
                {
                    Asn1Sequence ocsps = sequence(((TaggedObject)choices.get(i)).getObject(), "OCSP responses");
                    for (int j = 0; j < ocsps.size(); j++)
                        responses.add(ocsps.get(j).getEncoded());
                }
        }
        return responses;
    }


    /** @return the chain of the certificate within the signed data, each with its OCSP response and CRL */
    public Enumeration<CertEntry> getCertificateEntries (DssCertificate cert, int index) throws ParseException
    {
        DssCertificate[] certs = getCertificates(index);
        Vector<CertEntry> entries = new Vector<CertEntry>();
        for (DssCertificate c = cert; null != c && entries.size() <= certs.length; )
        {
            DssCertificate issuer = null;
            for (DssCertificate d : certs)
                if (d.getSubject().equals(c.getIssuerName()) && !d.equals(c))
                    issuer = d;
            entries.add(new CertEntry(c, findOcspResponse(MessageImprint.digest(Asn1ObjectIdentifier.SHA1, c.getIssuerName().getEncoded()), HASH_SHA1), findCrl(c)));
            c = issuer;
        }
        return entries.elements();
    }


    private DssCrl findCrl (DssCertificate cert) throws ParseException
    {
        Asn1Sequence info = signedData.getRevocationInfo();
        for (int i = 0; null != info && i < info.size(); i++)
            if (info.get(i) instanceof Asn1Sequence)
                try
                {
                    DssCrl crl = new DssCrl(info.get(i).getEncoded());
                    if (crl.getCrl().getIssuerX500Principal().equals(cert.getX509Certificate().getIssuerX500Principal()))
                        return crl;
                }
                catch (IOException e)
                {
                    Logger.logWarning("Ignoring an invalid CRL in the signed data: " + e.getMessage());
                }
        return null;
    }


    /** @return subject, issuer, serial number, validity and fingerprint of the certificate */
    public static String[] describeCertificate (DssCertificate cert, DateFormat dateFormat)
    {
        DateFormat format = null == dateFormat ? DateFormat.getDateTimeInstance() : dateFormat;
        return new String[] {
            "Subject: " + cert.getSubject().getName(),
            "Issuer: " + cert.getIssuerName().getName(),
            "Serial number: " + cert.getSerialNumber().toString(16),
            "Valid from: " + format.format(cert.getX509Certificate().getNotBefore()),
            "Valid until: " + format.format(cert.getX509Certificate().getNotAfter()),
            "SHA-1 fingerprint: " + cert.getFingerprint()};
    }


    /** @return the description of the signer's certificate, or null if it is not found */
    public String[] getCertificateInfo (int index)
    {
        try
        {
            return describeCertificate(getSignerCertificate(index), null);
        }
        catch (ParseException e)
        {
            Logger.logWarning(e.getMessage());
            return null;
        }
    }


    public void addCertificate (DssCertificate cert, int index) throws ParseException
    {
        signedData.addCertificate(cert);
        changed();
    }


    public void setSignerCertificate (DssCertificate cert) throws ParseException
    {
        addCertificate(cert, 0);
    }


    /**
     * Creates a signer info for content that is not at hand: the digest must
     * have been fed the content, the signature is over it. No signed attributes
     * are made, so signedAttributes, signingTime and contentType are not used.
     * @param issuerAndSerial identify the signer by issuer and serial number, else by subject key identifier
     * @param signatureAlgorithm null for rsaEncryption
     * @param unsignedAttributes null for none
     * @param signature the signature value, or null to set it later
     */
    public SignerInfo createSignerInfo (boolean issuerAndSerial, AlgorithmIdentifier signatureAlgorithm, CertIdentifier digest,
        boolean signedAttributes, DssCertificate cert, Date signingTime, AttributeTable unsignedAttributes, byte[] signature,
        Asn1ObjectIdentifier contentType) throws ParseException, IOException
    {
        Asn1Sequence si = new Asn1Sequence(true);
        si.add(new ASNInteger(BigInteger.valueOf(issuerAndSerial ? 1 : 3)));
        if (issuerAndSerial)
        {
            Asn1Sequence id = new Asn1Sequence(true);
            id.add(Asn1Parser.parse(cert.getIssuerName().getEncoded()));
            id.add(new ASNInteger(cert.getSerialNumber()));
            si.add(id);
        }
        else
            si.add(new ASNTaggedObject(SignerInfo.subjectKeyId(cert), (byte)0x80));
        si.add(new AlgorithmIdentifier(new Asn1ObjectIdentifier(digest.getOid()), new ASNNull()));
        si.add(null == signatureAlgorithm ? new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.RSA_ENCRYPTION), new ASNNull()) : signatureAlgorithm);
        si.add(new OctetString(null == signature ? new byte[0] : signature));
        if (null != unsignedAttributes)
            si.add(new TaggedObject(unsignedAttributes, 1, true));
        SignerInfo result = new SignerInfo(si, false);
        result.contentHash = digest.digest();
        return result;
    }


    /** Sets the signature value of the signer info and adds it (append) or makes it the only one. */
    public void setSignature (SignerInfo signerInfo, byte[] signature, boolean append) throws ParseException
    {
        signerInfo.setSignature(signature);
        signedData.addSignerInfo(signerInfo, append);
        changed();
    }


    @Override
    public String format (String indent, boolean indentFirst) throws ParseException
    {
        return (indentFirst ? indent : "") + "{\n" + indent + "    content type = " + Asn1ObjectIdentifier.SIGNED_DATA + "\n"
            + indent + "    content =\n" + signedData.formatDetailed(indent + "    ", true, true) + "\n" + indent + "}";
    }
}
