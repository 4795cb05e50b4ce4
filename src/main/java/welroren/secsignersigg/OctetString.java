package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.List;

/**
 * An ASN.1 OCTET STRING. A BER constructed string gives its joined value and writes its original bytes.
 */
public class OctetString extends ASNObject
{
    private byte[] encoded;


    public OctetString(byte[] octets)
    {
        setData(octets);
    }


    /** A constructed string from its parts */
    OctetString(List<ASNObject> parts, byte[] encoded) throws ParseException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ASNObject part : parts)
        {
            if (!(part instanceof OctetString))
                throw new ParseException("Constructed OCTET STRING holds a " + part.getClass().getName(), 0);
            out.writeBytes(((OctetString)part).getOctets());
        }
        setData(out.toByteArray());
        this.encoded = encoded;
    }


    public byte[] getOctets()
    {
        return data;
    }


    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        if (encoded != null)
        {
            out.write(encoded);
            return;
        }
        Asn1Parser.writeHeader(out, (byte)0x04, false, false, data.length);
        out.write(data);
    }


    @Override
    public long getContentLength()
    {
        if (encoded != null)
            return Asn1Parser.contentEnd(encoded) - Asn1Parser.headerLength(encoded);
        return data.length;
    }


    @Override
    public long getTotalLength()
    {
        if (encoded != null)
            return encoded.length;
        return Asn1Parser.headerLength(data.length) + data.length;
    }


    @Override
    public String format(String indent, boolean indentFirst)
    {
        return formatDetailed(indent, indentFirst, false);
    }


    /**
     * @param recurse also show the value as ASN.1 if it is exactly one ASN.1 object
     */
    public String formatDetailed(String indent, boolean indentFirst, boolean recurse)
    {
        StringBuffer sb = new StringBuffer();
        if (indentFirst)
            sb.append(indent);
        sb.append("OCTET STRING (" + data.length + " bytes)");
        if (recurse && data.length > 1)
        {
            try
            {
                ASNObject inner = Asn1Parser.parse(data);
                if (inner.getTotalLength() == data.length)
                    return sb.append(" {\n").append(inner.format(indent + "    ", true)).append('\n').append(indent).append('}').toString();
            }
            catch (Exception e)
            {
                Logger.logTrace("OCTET STRING value is not ASN.1: " + e.getMessage());
            }
        }
        sb.append('\n');
        appendHexDump(data, sb, indent + "    ", true);
        return sb.toString();
    }
}
