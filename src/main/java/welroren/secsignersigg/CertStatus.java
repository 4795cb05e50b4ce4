package welroren.secsignersigg;

import java.text.ParseException;

/**
 * One SingleResponse of an OCSP response: the certificate's CertID and its
 * status (good, revoked or unknown).
 */
public class CertStatus extends ParsedStructure
{
    public static final int GOOD = 0;
    public static final int REVOKED = 1;
    public static final int UNKNOWN = 2;
    private static final String[] NAMES = {"good", "revoked", "unknown"};

    private final SingleResponseData certId;
    private final int status;


    public CertStatus (Asn1Sequence singleResponse) throws ParseException
    {
        encoding = singleResponse;
        certId = new SingleResponseData(sequence(singleResponse.get(0), "CertID"));
        status = tagOf(singleResponse.get(1)) & 0x1F;
        if (status > UNKNOWN)
            throw new ParseException("Invalid OCSP cert status " + status, 0);
    }


    public SingleResponseData getSingleResponseData()
    {
        return certId;
    }


    /** @return {@link #GOOD}, {@link #REVOKED} or {@link #UNKNOWN} */
    public int getStatus()
    {
        return status;
    }


    @Override
    public String format (String indent, boolean indentFirst)
    {
        return (indentFirst ? indent : "") + "serial " + certId.getSerialNumber() + ": " + NAMES[status];
    }
}
