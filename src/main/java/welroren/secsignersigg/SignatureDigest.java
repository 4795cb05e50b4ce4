package welroren.secsignersigg;

import java.text.ParseException;

/**
 * The digest a signature timestamp is requested for: the hash of the
 * signature value of a SignerInfo (RFC 3161, appendix A), with the signer's
 * digest algorithm if it is known, else SHA-256.
 */
public class SignatureDigest
{
    private SignerInfo signerInfo;

    public void setSignerInfo (SignerInfo signerInfo)
    {
        this.signerInfo = signerInfo;
    }

    public byte[] getDigest () throws ParseException
    {
        DigestEngine engine = new DigestEngine(getDigestAlgorithm().getAlgorithm().getOid());
        engine.update(signerInfo.getSignature());
        return engine.digest();
    }

    public AlgorithmIdentifier getDigestAlgorithm () throws ParseException
    {
        AlgorithmIdentifier algorithm = signerInfo.getDigestAlgorithm();
        if (null != DigestEngine.getName(algorithm.getAlgorithm().getOid()))
            return algorithm;
        Logger.logDebug("Unknown digest algorithm " + algorithm.getAlgorithm() + " of the signer, hashing the signature with SHA-256");
        return new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SHA256), null);
    }
}
