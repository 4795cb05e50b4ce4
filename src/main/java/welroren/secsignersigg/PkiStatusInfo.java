package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * PKIStatusInfo ::= SEQUENCE { status PKIStatus, statusString PKIFreeText
 * OPTIONAL, failInfo PKIFailureInfo OPTIONAL } (RFC 3161).
 */
public class PkiStatusInfo extends ParsedStructure
{
    private static final String[] STATUS = {"granted", "grantedWithMods", "rejection", "waiting",
        "revocationWarning", "revocationNotification"};
    private static final String[] FAILURES = {"badAlg", null, "badRequest", null, null, "badDataFormat", null, null,
        null, null, null, null, null, null, "timeNotAvailable", "unacceptedPolicy", "unacceptedExtension",
        "addInfoNotAvailable", null, null, null, null, null, null, null, "systemFailure"};

    private final int status;
    private final String statusString;


    public PkiStatusInfo (Asn1Sequence seq) throws ParseException
    {
        encoding = seq;
        if (!(seq.get(0) instanceof ASNInteger))
            throw new ParseException("PKIStatus is not an integer", 0);
        status = ((ASNInteger)seq.get(0)).getValue().intValue();
        StringBuffer s = new StringBuffer(status >= 0 && status < STATUS.length ? STATUS[status] : "status " + status);
        for (int i = 1; i < seq.size(); i++)
        {
            ASNObject o = seq.get(i);
            if (o instanceof Asn1Sequence)
            {
                Asn1Sequence text = (Asn1Sequence)o;
                for (int j = 0; j < text.size(); j++)
                    s.append(": ").append(new String(valueOf(text.get(j)), StandardCharsets.UTF_8));
            }
            else if (tagOf(o) == 0x03)
            {
                byte[] bits = valueOf(o);
                for (int b = 0; b < (bits.length - 1) * 8; b++)
                    if ((bits[1 + b / 8] & (0x80 >> (b % 8))) != 0)
                        s.append(", ").append(b < FAILURES.length && null != FAILURES[b] ? FAILURES[b] : "failure " + b);
            }
        }
        statusString = s.toString();
    }


    /** @return 0 granted, 1 granted with modifications, 2 rejection, 3 waiting, 4/5 revocation */
    public int getStatus()
    {
        return status;
    }


    /** @return the status name, the free text and the failure names */
    public String getStatusString()
    {
        return statusString;
    }


    @Override
    public String format (String indent, boolean indentFirst)
    {
        return (indentFirst ? indent : "") + statusString;
    }
}
