package welroren.secsignersigg;

import java.math.BigInteger;

/**
 * TimeStampReq ::= SEQUENCE { version 1, messageImprint, nonce, certReq TRUE }
 * (RFC 3161). The certificate is requested so that the reply carries the TSA
 * certificate.
 */
public class TimeStampRequest extends ParsedStructure
{
    private final MessageImprint imprint;
    private final BigInteger nonce;

    public TimeStampRequest (byte[] hashedMessage, AlgorithmIdentifier hashAlgorithm, BigInteger nonce)
    {
        this.imprint = new MessageImprint(hashAlgorithm, hashedMessage);
        this.nonce = nonce;
        Asn1Sequence request = new Asn1Sequence(true);
        request.add(new ASNInteger(BigInteger.ONE));
        request.add(imprint);
        request.add(new ASNInteger(nonce));
        request.add(new ASNTaggedObject(new byte[] {(byte) 0xFF}, (byte) 0x01)); // certReq BOOLEAN TRUE
        encoding = request;
    }

    @Override
    public String format (String indent, boolean indentFirst)
    {
        String ind = indent + "    ";
        return (indentFirst ? indent : "") + "{\n" + ind + "version = 1\n" + ind + "message imprint =\n" + imprint.format(ind, true) + "\n"
                + ind + "nonce = " + nonce.toString(16) + "\n" + ind + "certificate requested\n" + indent + "}";
    }
}
