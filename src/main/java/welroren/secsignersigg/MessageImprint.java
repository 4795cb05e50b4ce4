package welroren.secsignersigg;

import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/**
 * MessageImprint ::= SEQUENCE { hashAlgorithm AlgorithmIdentifier,
 * hashedMessage OCTET STRING } (RFC 3161).
 */
public class MessageImprint extends ParsedStructure
{
    /** Signatures and timestamps made with SHA-1 after this time are not accepted. */
    private static final long SHA1_END = 1451606400000L; // 2016-01-01 UTC

    private final AlgorithmIdentifier hashAlgorithm;
    private final byte[] hashedMessage;


    public MessageImprint (Asn1Sequence seq) throws ParseException
    {
        encoding = seq;
        hashAlgorithm = new AlgorithmIdentifier(sequence(seq.get(0), "hashAlgorithm"));
        ASNObject hash = seq.get(1);
        if (!(hash instanceof OctetString))
            throw new ParseException("hashedMessage is not an OCTET STRING", 0);
        hashedMessage = valueOf(hash);
    }


    public MessageImprint (AlgorithmIdentifier hashAlgorithm, byte[] hashedMessage)
    {
        this.hashAlgorithm = hashAlgorithm;
        this.hashedMessage = hashedMessage;
        Asn1Sequence seq = new Asn1Sequence(true);
        seq.add(hashAlgorithm);
        seq.add(new OctetString(hashedMessage));
        encoding = seq;
    }


    public AlgorithmIdentifier getHashAlgorithm()
    {
        return hashAlgorithm;
    }


    public byte[] getHashedMessage()
    {
        return hashedMessage;
    }


    /** @return the hash of the data with the imprint's algorithm */
    public byte[] computeHash (byte[] data) throws ParseException
    {
        return digest(hashAlgorithm.getAlgorithm().getOid(), data);
    }


    /** @return the hash of the data with the digest algorithm of the OID */
    static byte[] digest (String oid, byte[] data) throws ParseException
    {
        DigestEngine digest = new DigestEngine(oid);
        digest.update(data);
        return digest.digest();
    }


    /**
     * Throws if the hash algorithm has expired.
     * @param check the date to check at, null for now
     * @param genTime the time the data was hashed (the timestamp time)
     * @param atGenTime true to judge the algorithm at genTime, not at check
     */
    public void checkHashAlgorithm (Date check, Date genTime, boolean atGenTime, Vector<ValidationEvent> events)
        throws CertPathValidationException
    {
        Date when = atGenTime && null != genTime ? genTime : check;
        checkSuitable(hashAlgorithm.getAlgorithm().getOid(), null == when ? new Date() : when);
    }


    /** Throws if the digest algorithm has expired for signatures made at the given time. */
    static void checkSuitable (String oid, Date when) throws CertPathValidationException
    {
        if (oid.equals(Asn1ObjectIdentifier.SHA1) && when.getTime() >= SHA1_END)
            throw new CertPathValidationException("Hash algorithm SHA-1 is not suitable for signatures made at " + when + ".");
    }


    @Override
    public String format (String indent, boolean indentFirst)
    {
        String oid = hashAlgorithm.getAlgorithm().getOid();
        String name = DigestEngine.getName(oid);
        return (indentFirst ? indent : "") + "{\n" + indent + "    hash algorithm = " + (null == name ? oid : name)
            + "\n" + indent + "    hashed message = " + HexEncoder.encode(hashedMessage) + "\n" + indent + "}";
    }
}
