package welroren.secsignersigg;

import java.math.BigInteger;
import java.text.ParseException;

/**
 * The CertID of an OCSP single response: hash algorithm, issuer name hash,
 * issuer key hash and serial number.
 */
public class SingleResponseData extends ParsedStructure
{
    private final Asn1ObjectIdentifier hashAlgorithm;
    private final byte[] issuerNameHash;
    private final BigInteger serialNumber;


    public SingleResponseData (Asn1Sequence certId) throws ParseException
    {
        encoding = certId;
        hashAlgorithm = new AlgorithmIdentifier(sequence(certId.get(0), "hashAlgorithm")).getAlgorithm();
        issuerNameHash = valueOf(certId.get(1));
        if (!(certId.get(3) instanceof ASNInteger))
            throw new ParseException("CertID serial number is not an integer", 0);
        serialNumber = ((ASNInteger)certId.get(3)).getValue();
    }


    public Asn1ObjectIdentifier getHashAlgorithm()
    {
        return hashAlgorithm;
    }


    public byte[] getIssuerNameHash()
    {
        return issuerNameHash;
    }


    public BigInteger getSerialNumber()
    {
        return serialNumber;
    }
}
