package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base of the CMS, OCSP and timestamp structures. They write the ASN.1 object
 * they were parsed from (or built as), so their bytes stay as received.
 */
abstract class ParsedStructure extends ASNObject
{
    protected ASNObject encoding;


    @Override
    public void writeTo (OutputStream out) throws IOException
    {
        encoding.writeTo(out);
    }


    @Override
    public long getTotalLength()
    {
        return encoding.getTotalLength();
    }


    @Override
    public long getContentLength()
    {
        return encoding.getContentLength();
    }


    @Override
    public byte[] getContent() throws IOException
    {
        return encoding.getContent();
    }


    @Override
    public String format (String indent, boolean indentFirst) throws ParseException
    {
        return encoding.format(indent, indentFirst);
    }


    /** @return the identifier octet the object is encoded with */
    static int tagOf (ASNObject o)
    {
        return o.getEncoded()[0] & 0xFF;
    }


    /** @return the content octets of a primitive object */
    static byte[] valueOf (ASNObject o) throws ParseException
    {
        try
        {
            return o.getContent();
        }
        catch (IOException e)
        {
            throw new ParseException("Cannot read ASN.1 value: " + e.getMessage(), 0);
        }
    }


    static Asn1Sequence sequence (ASNObject o, String what) throws ParseException
    {
        if (o instanceof Asn1Sequence)
            return (Asn1Sequence)o;
        throw new ParseException(what + " is not a sequence but " + (null == o ? "missing" : o.getClass().getName()), 0);
    }


    /** Parses a UTCTime or GeneralizedTime (YYYYMMDDhhmmss[.f]Z). */
    static Date parseTime (ASNObject o) throws ParseException
    {
        int tag = tagOf(o);
        String s = new String(valueOf(o), StandardCharsets.US_ASCII);
        if (tag == 0x17 && s.length() >= 2)
            s = (s.charAt(0) < '5' ? "20" : "19") + s;
        else if (tag != 0x18)
            throw new ParseException("Not a time value: tag " + tag, 0);
        if (s.length() < 15 || !s.endsWith("Z"))
            throw new ParseException("Unsupported time format: " + s, 0);
        try
        {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1,
                Integer.parseInt(s.substring(6, 8)), Integer.parseInt(s.substring(8, 10)),
                Integer.parseInt(s.substring(10, 12)), Integer.parseInt(s.substring(12, 14)));
            long ms = c.getTimeInMillis();
            if (s.charAt(14) == '.' || s.charAt(14) == ',')
                ms += Math.round(Double.parseDouble("0." + s.substring(15, s.length() - 1)) * 1000);
            else if (s.length() != 15)
                throw new ParseException("Unsupported time format: " + s, 0);
            return new Date(ms);
        }
        catch (NumberFormatException e)
        {
            throw new ParseException("Invalid time " + s, 0);
        }
    }
}
