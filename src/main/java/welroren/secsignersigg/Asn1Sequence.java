package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ASN.1 SEQUENCE or SET. A parsed one writes its original bytes until it or an element is changed;
 * a SET that got elements by add() is written in DER order.
 */
public class Asn1Sequence extends ASNObject
{
    private final List<ASNObject> items;
    private boolean seq;
    private byte[] encoded;
    private boolean sort;


    /** @param seq true for a SEQUENCE, false for a SET */
    public Asn1Sequence(boolean seq)
    {
        this(seq, new ArrayList<ASNObject>(), null);
    }


    Asn1Sequence(boolean seq, List<ASNObject> items, byte[] encoded)
    {
        this.seq = seq;
        this.items = items;
        this.encoded = encoded;
    }


    /** Reads the same contents as a SEQUENCE or a SET (implicit tagging) */
    void setSequence(boolean seq)
    {
        this.seq = seq;
    }


    public void add(ASNObject o)
    {
        items.add(o);
        encoded = null;
        sort = !seq;
    }


    public void set(ASNObject o, int index)
    {
        items.set(index, o);
        encoded = null;
    }


    public ASNObject get(int index) throws ParseException
    {
        if (index < 0 || index >= items.size())
            throw new ParseException((seq ? "SEQUENCE" : "SET") + " has no element " + index + ", only " + items.size(), index);
        return items.get(index);
    }


    public int size()
    {
        return items.size();
    }


    boolean isOriginal()
    {
        if (encoded == null)
            return false;
        for (ASNObject o : items)
            if (!Asn1Parser.isOriginal(o))
                return false;
        return true;
    }


    @Override
    public byte[] getContent()
    {
        if (isOriginal())
            return Arrays.copyOfRange(encoded, Asn1Parser.headerLength(encoded), Asn1Parser.contentEnd(encoded));
        List<byte[]> parts = new ArrayList<byte[]>();
        for (ASNObject o : items)
            parts.add(o.getEncoded());
        if (sort)
            parts.sort(Arrays::compareUnsigned);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.writeBytes(part);
        return out.toByteArray();
    }


    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        if (isOriginal())
        {
            out.write(seq ? 0x30 : 0x31);
            out.write(encoded, 1, encoded.length - 1);
            return;
        }
        byte[] content = getContent();
        Asn1Parser.writeHeader(out, (byte)(seq ? 0x10 : 0x11), true, false, content.length);
        out.write(content);
    }


    @Override
    public long getContentLength()
    {
        if (isOriginal())
            return Asn1Parser.contentEnd(encoded) - Asn1Parser.headerLength(encoded);
        long len = 0;
        for (ASNObject o : items)
            len += o.getTotalLength();
        return len;
    }


    @Override
    public long getTotalLength()
    {
        if (isOriginal())
            return encoded.length;
        long len = getContentLength();
        return Asn1Parser.headerLength(len) + len;
    }


    @Override
    public String format(String indent, boolean indentFirst) throws ParseException
    {
        return format(indent, indentFirst, seq ? "SEQUENCE" : "SET");
    }


    /** The elements under a name */
    String format(String indent, boolean indentFirst, String name) throws ParseException
    {
        StringBuffer sb = new StringBuffer();
        if (indentFirst)
            sb.append(indent);
        sb.append(name).append(" {\n");
        for (ASNObject o : items)
            sb.append(o.format(indent + "    ", true)).append('\n');
        sb.append(indent).append('}');
        return sb.toString();
    }
}
