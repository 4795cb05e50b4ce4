package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

/**
 * TSTInfo of RFC 3161: version, policy, messageImprint, serialNumber, genTime,
 * then optional accuracy, ordering, nonce, [0] tsa and [1] extensions.
 */
public class TstInfo extends ParsedStructure
{
    private final Asn1ObjectIdentifier policy;
    private final MessageImprint messageImprint;
    private final BigInteger serialNumber;
    private final Date genTime;
    private BigInteger nonce;


    public TstInfo (byte[] der) throws ParseException, IOException
    {
        Asn1Sequence seq = sequence(Asn1Parser.parse(der), "TSTInfo");
        encoding = seq;
        if (seq.size() < 5 || !(seq.get(1) instanceof Asn1ObjectIdentifier) || !(seq.get(3) instanceof ASNInteger))
            throw new ParseException("Invalid TSTInfo", 0);
        policy = (Asn1ObjectIdentifier)seq.get(1);
        messageImprint = new MessageImprint(sequence(seq.get(2), "messageImprint"));
        serialNumber = ((ASNInteger)seq.get(3)).getValue();
        genTime = parseTime(seq.get(4));
        for (int i = 5; i < seq.size(); i++)
            if (seq.get(i) instanceof ASNInteger)
                nonce = ((ASNInteger)seq.get(i)).getValue();
    }


    public Date getGenTime()
    {
        return genTime;
    }


    public MessageImprint getMessageImprint()
    {
        return messageImprint;
    }


    /** @return the nonce, or null if absent */
    public BigInteger getNonce()
    {
        return nonce;
    }


    @Override
    public String format (String indent, boolean indentFirst)
    {
        String ind = indent + "    ";
        return (indentFirst ? indent : "") + "{\n" + ind + "policy = " + policy + "\n" + ind + "message imprint =\n"
            + messageImprint.format(ind, true) + "\n" + ind + "serial number = " + serialNumber + "\n" + ind
            + "time = " + genTime + "\n" + (null == nonce ? "" : ind + "nonce = " + nonce + "\n") + indent + "}";
    }
}
