package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;

/**
 * Decodes the PKCS#1 DigestInfo inside an RSA signature block.
 */
public class Asn1Decoder
{
    /**
     * DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING }
     *
     * @param data         the DigestInfo, or with pkcs1Padded the block 01 FF .. FF 00 DigestInfo (a leading 00 may
     *                     be missing, as BigInteger.toByteArray() drops it)
     * @param options      null for the defaults
     */
    public static DigestData decode(byte[] data, boolean pkcs1Padded, Asn1Options options) throws ParseException, IOException
    {
        int start = 0;
        if (pkcs1Padded)
        {
            if (data.length > 0 && data[0] == 0)
                start++;
            if (data.length <= start || data[start] != 1)
                throw new ParseException("No PKCS#1 signature block type 1", start);
            int pad = start + 1;
            while (pad < data.length && data[pad] == (byte)0xFF)
                pad++;
            if (pad - start - 1 < 8 || pad >= data.length || data[pad] != 0)
                throw new ParseException("Invalid PKCS#1 padding", pad);
            start = pad + 1;
        }
        byte[] der = Arrays.copyOfRange(data, start, data.length);
        ASNObject seq = Asn1Parser.parse(der);
        if (!(seq instanceof Asn1Sequence) || seq.getTotalLength() != der.length || ((Asn1Sequence)seq).size() != 2
            || !(((Asn1Sequence)seq).get(0) instanceof Asn1Sequence) || !(((Asn1Sequence)seq).get(1) instanceof OctetString))
            throw new ParseException("Not a DigestInfo", start);
        return new DigestData(new AlgorithmIdentifier((Asn1Sequence)((Asn1Sequence)seq).get(0)),
            ((OctetString)((Asn1Sequence)seq).get(1)).getOctets());
    }
}
