package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/**
 * SignedData of RFC 5652: version, digestAlgorithms, encapContentInfo,
 * [0] certificates, [1] crls and signerInfos.
 */
public class SignedDataWrapper extends ParsedStructure
{
    private final boolean ber;
    private ContentInfo contentInfo;
    private final Vector<DssCertificate> certificates = new Vector<DssCertificate>();
    private Asn1Sequence certificateSet;
    private Asn1Sequence revocationInfo;
    private Asn1Sequence signerInfoSet;
    private final Vector<SignerInfo> signerInfos = new Vector<SignerInfo>();


    /** Call {@link #decode()} to read the sequence. */
    public SignedDataWrapper (Asn1Sequence signedData, boolean ber)
    {
        encoding = signedData;
        this.ber = ber;
    }


    /** An empty SignedData: version 1, id-data without content, no certificates and no signer infos. */
    SignedDataWrapper() throws ParseException
    {
        ber = true;
        Asn1Sequence seq = new Asn1Sequence(true);
        seq.add(new ASNInteger(BigInteger.ONE));
        seq.add(new Asn1Sequence(false));
        Asn1Sequence encap = new Asn1Sequence(true);
        encap.add(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.DATA));
        seq.add(encap);
        certificateSet = new Asn1Sequence(false);
        seq.add(new TaggedObject(certificateSet, 0, true));
        signerInfoSet = new Asn1Sequence(false);
        seq.add(signerInfoSet);
        encoding = seq;
        contentInfo = new ContentInfo(encap, ber);
    }


    public void decode() throws ParseException, IOException
    {
        Asn1Sequence seq = (Asn1Sequence)encoding;
        if (seq.size() < 4 || !(seq.get(0) instanceof ASNInteger))
            throw new ParseException("Invalid SignedData", 0);
        contentInfo = new ContentInfo(sequence(seq.get(2), "encapContentInfo"), ber);
        for (int i = 3; i < seq.size() - 1; i++)
        {
            if (!(seq.get(i) instanceof TaggedObject))
                throw new ParseException("Invalid SignedData element " + i, 0);
            TaggedObject t = (TaggedObject)seq.get(i);
            if (t.getTagNo() == 1)
                revocationInfo = (Asn1Sequence)t.getImplicit(17);
            else
            {
                certificateSet = (Asn1Sequence)t.getImplicit(17);
                for (int j = 0; j < certificateSet.size(); j++)
                    if (certificateSet.get(j) instanceof Asn1Sequence)
                        certificates.add(new DssCertificate(certificateSet.get(j).getEncoded()));
            }
        }
        signerInfoSet = sequence(seq.get(seq.size() - 1), "signerInfos");
        for (int i = 0; i < signerInfoSet.size(); i++)
            signerInfos.add(new SignerInfo(sequence(signerInfoSet.get(i), "SignerInfo"), false));
    }


    /** @return the encapsulated content info; its decoded content is the eContent, e.g. a {@link TstInfo} */
    public ContentInfo getContentInfo()
    {
        return contentInfo;
    }


    DssCertificate[] getCertificates()
    {
        return certificates.toArray(new DssCertificate[certificates.size()]);
    }


    /** @return the RevocationInfoChoices, or null */
    Asn1Sequence getRevocationInfo()
    {
        return revocationInfo;
    }


    /** @return the certificate named by the identifier of the signer with the index, or null */
    public DssCertificate getCertificate (int signerIndex) throws ParseException
    {
        SignerInfo si = getSignerInfoChecked(signerIndex);
        for (DssCertificate c : certificates)
            if (si.matches(c))
                return c;
        return null;
    }


    DssCertificate requireCertificate (int signerIndex) throws ParseException
    {
        DssCertificate c = getCertificate(signerIndex);
        if (null == c)
            throw new ParseException("The certificate of signer " + signerIndex + " is not in the signed data.", 0);
        return c;
    }


    public int getSignerInfoCount()
    {
        return signerInfos.size();
    }


    public SignerInfo getSignerInfo (int index)
    {
        return signerInfos.get(index);
    }


    SignerInfo getSignerInfoChecked (int index) throws ParseException
    {
        if (index < 0 || index >= signerInfos.size())
            throw new ParseException("There is no signer " + index + ", only " + signerInfos.size(), 0);
        return signerInfos.get(index);
    }


    /**
     * Verifies the signature of a signer over the encapsulated content.
     * @param signingTime the time of signing, at which the digest algorithm must be suitable
     * @param at the time to check at if signingTime is null
     * @param acceptExpiredHash accept a digest algorithm that is no longer suitable
     * @param requireSignedAttributes fail for a signer without signed attributes
     * @param fakeQualifies not used: qualified signatures are not checked here
     */
    public boolean verifySignerInfo (int index, Date signingTime, Date at, boolean acceptExpiredHash,
        boolean requireSignedAttributes, boolean fakeQualifies, Vector<ValidationEvent> events)
        throws IOException, ParseException, CertPathValidationException
    {
        if (requireSignedAttributes && null == getSignerInfoChecked(index).getAttributes())
            return false;
        return verify(index, null, null, null == signingTime ? at : signingTime, !acceptExpiredHash);
    }


    /**
     * Verifies the signature of a signer.
     * @param content the signed content, null for the encapsulated one or contentHash
     * @param hashTime when the digest algorithm must be suitable, null for now
     */
    boolean verify (int index, byte[] content, byte[] contentHash, Date hashTime, boolean checkHash)
        throws IOException, ParseException, CertPathValidationException
    {
        SignerInfo si = getSignerInfoChecked(index);
        if (checkHash)
            MessageImprint.checkSuitable(si.getDigestAlgorithm().getAlgorithm().getOid(), null == hashTime ? new Date() : hashTime);
        if (null == content && null == contentHash)
            content = contentInfo.getContentBytes();
        return si.verify(requireCertificate(index), content, contentHash, contentInfo.getContentType().getOid());
    }


    /** Adds a certificate to the certificates field (the empty SignedData has one). */
    void addCertificate (DssCertificate cert)
    {
        if (certificates.contains(cert))
            return;
        certificateSet.add(cert);
        certificates.add(cert);
    }


    /** Adds the signer info, or makes it the only one. */
    void addSignerInfo (SignerInfo si, boolean append) throws ParseException
    {
        if (!append)
        {
            signerInfos.clear();
            signerInfoSet = new Asn1Sequence(false);
            Asn1Sequence seq = (Asn1Sequence)encoding;
            seq.set(signerInfoSet, seq.size() - 1);
        }
        signerInfoSet.add(si);
        signerInfos.add(si);
    }


    public String formatDetailed (String indent, boolean indentFirst, boolean recurse) throws ParseException
    {
        String ind = indent + "    ";
        StringBuffer s = new StringBuffer(indentFirst ? indent : "");
        s.append("{\n").append(ind).append("version = ").append(((Asn1Sequence)encoding).get(0).format("", false)).append('\n');
        s.append(ind).append("content =\n").append(contentInfo.formatDetailed(ind, true, recurse)).append('\n');
        for (DssCertificate c : certificates)
            s.append(ind).append("certificate = ").append(recurse ? c.format(ind, false) : c.getSubject().getName()).append('\n');
        for (SignerInfo si : signerInfos)
            s.append(ind).append("signer info =\n").append(si.format(ind, true)).append('\n');
        return s.append(indent).append('}').toString();
    }
}
