package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;

/**
 * An OCSP response (RFC 6960), e.g. from a PDF's document security store:
 * OCSPResponse, whose basic response lists one {@link CertStatus} per
 * certificate.
 */
public class DssOcspResponse extends ParsedStructure
{
    private final int responseStatus;
    private CertStatus[] certStatuses;


    public DssOcspResponse (byte[] der) throws ParseException, IOException
    {
        Asn1Sequence seq = sequence(Asn1Parser.parse(der), "OCSPResponse");
        encoding = seq;
        byte[] status = valueOf(seq.get(0));
        if (tagOf(seq.get(0)) != 0x0A || status.length != 1)
            throw new ParseException("Invalid OCSP response status", 0);
        responseStatus = status[0];
        if (responseStatus != 0 || seq.size() < 2)
            return;
        Asn1Sequence responseBytes = sequence(((TaggedObject)seq.get(1)).getObject(), "responseBytes");
        if (!((Asn1ObjectIdentifier)responseBytes.get(0)).matches(Asn1ObjectIdentifier.OCSP_BASIC))
            return;
        Asn1Sequence basic = sequence(Asn1Parser.parse(valueOf(responseBytes.get(1))), "BasicOCSPResponse");
        Asn1Sequence tbs = sequence(basic.get(0), "ResponseData");
        int i = 0;
        while (i < tbs.size() && tagOf(tbs.get(i)) != 0x18) // skip version and responderID up to producedAt
            i++;
        Asn1Sequence responses = sequence(tbs.get(i + 1), "responses");
        certStatuses = new CertStatus[responses.size()];
        for (int j = 0; j < certStatuses.length; j++)
            certStatuses[j] = new CertStatus(sequence(responses.get(j), "SingleResponse"));
    }


    /** @return the single responses, or null if the response is not a successful basic response */
    public CertStatus[] getCertStatuses()
    {
        return certStatuses;
    }


    @Override
    public String format (String indent, boolean indentFirst)
    {
        StringBuffer s = new StringBuffer(indentFirst ? indent : "");
        s.append("OCSP response, status ").append(responseStatus);
        if (null != certStatuses)
            for (CertStatus c : certStatuses)
                s.append('\n').append(c.format(indent + "    ", true));
        return s.toString();
    }
}
