package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

/**
 * A constructed ASN.1 object with a context-specific (or other non-universal) tag, explicitly or
 * implicitly tagged. A parsed one writes its original bytes until its contents change.
 */
public class TaggedObject extends ASNObject
{
    private final int tag;
    private Asn1Sequence body;   // the contents: the one explicitly tagged object, or the implicit elements
    private ASNObject inner;     // an implicitly tagged object built here
    private byte[] encoded;


    /**
     * @param implicit false: [tagNo] followed by the whole object (EXPLICIT); true: [tagNo] with the
     *                 contents of the object (IMPLICIT)
     */
    public TaggedObject(ASNObject obj, int tagNo, boolean implicit)
    {
        tag = 0xA0 | tagNo;
        if (implicit)
            inner = obj;
        else
        {
            body = new Asn1Sequence(true);
            body.add(obj);
        }
    }


    TaggedObject(int tag, List<ASNObject> items, byte[] encoded)
    {
        this.tag = tag;
        this.encoded = encoded;
        body = new Asn1Sequence(true, items, encoded);
    }


    public int getTagNo()
    {
        return tag & 0x1F;
    }


    /** The explicitly tagged object */
    public ASNObject getObject() throws ParseException
    {
        if (inner != null)
            return inner;
        if (body.size() != 1)
            throw new ParseException("Explicitly tagged [" + getTagNo() + "] holds " + body.size() + " objects", 0);
        return body.get(0);
    }


    /**
     * The contents read as the implicitly tagged universal type: 16 SEQUENCE or 17 SET.
     */
    public ASNObject getImplicit(int universalTag) throws ParseException
    {
        if (inner != null)
            return inner;
        body.setSequence(universalTag == 16);
        return body;
    }


    boolean isOriginal()
    {
        return encoded != null && body.isOriginal();
    }


    @Override
    public byte[] getContent()
    {
        if (inner == null)
            return body.getContent();
        byte[] enc = inner.getEncoded();
        return Arrays.copyOfRange(enc, Asn1Parser.headerLength(enc), Asn1Parser.contentEnd(enc));
    }


    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        if (isOriginal())
        {
            out.write(encoded);
            return;
        }
        byte[] content = getContent();
        boolean constructed = inner == null || (inner.getEncoded()[0] & 0x20) != 0;
        Asn1Parser.writeHeader(out, (byte)(tag & ~0x20), constructed, false, content.length);
        out.write(content);
    }


    @Override
    public long getContentLength()
    {
        return inner != null ? getContent().length : body.getContentLength();
    }


    @Override
    public long getTotalLength()
    {
        if (inner == null)
            return body.getTotalLength();  // the same length octets
        long len = getContentLength();
        return Asn1Parser.headerLength(len) + len;
    }


    @Override
    public String format(String indent, boolean indentFirst) throws ParseException
    {
        if (inner == null)
            return body.format(indent, indentFirst, "[" + getTagNo() + "]");
        return (indentFirst ? indent : "") + "[" + getTagNo() + "] " + inner.format(indent, false);
    }
}
