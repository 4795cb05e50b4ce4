package welroren.secsignersigg;

import java.text.ParseException;

/**
 * The digest a signature timestamp is requested for: the hash of the
 * signature value of a SignerInfo (RFC 3161, appendix A), with the signer's
 * digest algorithm.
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

    public AlgorithmIdentifier getDigestAlgorithm ()
    {
        return signerInfo.getDigestAlgorithm();
    }
}
