package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads one DER or BER encoded ASN.1 object (definite and indefinite lengths, constructed strings) and
 * writes ASN.1 headers. Constructed objects keep the bytes they were read from.
 */
public class Asn1Parser
{
    /** Records every byte read, so that each object can keep its original encoding */
    private static final class Recorder extends ByteArrayOutputStream
    {
        byte[] since(int start)
        {
            return Arrays.copyOfRange(buf, start, count);
        }
    }


    /**
     * Writes identifier and length octets and returns their number.
     */
    public static int writeHeader(OutputStream out, byte tag, boolean constructed, boolean indefinite, long len) throws IOException
    {
        out.write(constructed ? tag | 0x20 : tag);
        if (indefinite)
        {
            out.write(0x80);
            return 2;
        }
        int n = headerLength(len) - 2;
        out.write(n == 0 ? (int)len : 0x80 | n);
        for (int i = n - 1; i >= 0; i--)
            out.write((int)(len >>> (8 * i)));
        return n + 2;
    }


    /** Length of a header with a single identifier octet and a definite length */
    static int headerLength(long len)
    {
        int n = 2;
        if (len >= 128)
            for (long l = len; l != 0; l >>>= 8)
                n++;
        return n;
    }


    /** Header length of an original encoding */
    static int headerLength(byte[] encoded)
    {
        int first = encoded[1] & 0xFF;
        return first > 0x80 ? 2 + (first & 0x7F) : 2;
    }


    /** End of the contents of an original encoding (before the end-of-contents octets of an indefinite length) */
    static int contentEnd(byte[] encoded)
    {
        return encoded[1] == (byte)0x80 ? encoded.length - 2 : encoded.length;
    }


    /** True if the object still writes the bytes it was parsed from */
    static boolean isOriginal(ASNObject o)
    {
        if (o instanceof Asn1Sequence)
            return ((Asn1Sequence)o).isOriginal();
        if (o instanceof TaggedObject)
            return ((TaggedObject)o).isOriginal();
        return true;
    }


    public static ASNObject parse(byte[] data) throws IOException, ParseException
    {
        return parse(new ByteArrayInputStream(data));
    }


    /**
     * Reads exactly one object from the stream; what follows it is not read.
     */
    public static ASNObject parse(InputStream in) throws IOException, ParseException
    {
        Recorder rec = new Recorder();
        ASNObject result = parse(in, rec, Long.MAX_VALUE);
        if (result == null)
            throw new ParseException("End-of-contents octets where an ASN.1 object was expected", 0);
        return result;
    }


    private static int read(InputStream in, Recorder rec) throws IOException, ParseException
    {
        int c = in.read();
        if (c < 0)
            throw new ParseException("Unexpected end of ASN.1 data", rec.size());
        rec.write(c);
        return c;
    }


    /** Parses one object ending at or before limit; returns null for end-of-contents octets */
    private static ASNObject parse(InputStream in, Recorder rec, long limit) throws IOException, ParseException
    {
        int start = rec.size();
        int tag = read(in, rec);
        if ((tag & 0x1F) == 0x1F)
            throw new ParseException("High tag numbers are not supported", start);
        int first = read(in, rec);
        if (tag == 0)
        {
            if (first != 0)
                throw new ParseException("Invalid end-of-contents octets", start);
            return null;
        }
        long len = first;
        if (first > 0x80)
        {
            int n = first & 0x7F;
            if (n > 4)
                throw new ParseException("ASN.1 length of " + n + " octets is too long", start);
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | read(in, rec);
        }
        boolean indefinite = first == 0x80;
        boolean constructed = (tag & 0x20) != 0;
        if (indefinite && !constructed)
            throw new ParseException("Indefinite length of a primitive ASN.1 object", start);
        long end = indefinite ? limit : rec.size() + len;
        if (!indefinite && (end > limit || end > Integer.MAX_VALUE))
            throw new ParseException("ASN.1 object exceeds its container", start);

        List<ASNObject> items = new ArrayList<ASNObject>();
        if (constructed)
        {
            while (indefinite || rec.size() < end)
            {
                ASNObject item = parse(in, rec, end);
                if (item == null && indefinite)
                    break;
                if (item == null)
                    throw new ParseException("End-of-contents octets in an object of definite length", rec.size() - 2);
                items.add(item);
            }
        }
        else if (StreamUtil.copy(in, rec, len) < len)
            throw new ParseException("Unexpected end of ASN.1 data", rec.size());
        if (rec.size() > limit)
            throw new ParseException("ASN.1 object exceeds its container", start);

        byte[] encoded = rec.since(start);
        if (tag == 0x30 || tag == 0x31)
            return new Asn1Sequence(tag == 0x30, items, encoded);
        if (tag == 0x24)
            return new OctetString(items, encoded);
        if (constructed)
            return new TaggedObject(tag, items, encoded);
        byte[] content = Arrays.copyOfRange(encoded, headerLength(encoded), encoded.length);
        switch (tag)
        {
            case 0x02:
                if (content.length == 0)
                    throw new ParseException("Empty ASN.1 INTEGER", start);
                return new ASNInteger(content);
            case 0x04:
                return new OctetString(content);
            case 0x05:
                if (content.length != 0)
                    throw new ParseException("ASN.1 NULL with contents", start);
                return new ASNNull();
            case 0x06:
                return new Asn1ObjectIdentifier(content);
            default:
                return new ASNTaggedObject(content, (byte)tag);
        }
    }
}
