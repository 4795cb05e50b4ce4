package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Signed-data content that is not parsed but streamed: its encoding is read
 * from the stream when written, once.
 */
public class StreamWrapper extends ASNObject
{
    private final long length;


    /** @param encoding the stream with the complete encoding of the length given */
    public StreamWrapper (InputStream encoding, long length)
    {
        setInput(encoding);
        this.length = length;
    }


    @Override
    public void writeTo (OutputStream out) throws IOException
    {
        if (!hasInput())
            throw new IOException("The streamed content has been written already.");
        if (StreamUtil.copy(input, out, length) < length)
            throw new IOException("The streamed content ends early.");
        setInput(null);
    }


    @Override
    public long getTotalLength()
    {
        return length;
    }


    @Override
    public long getContentLength()
    {
        for (int h = 2; h < 7; h++)
            if (Asn1Parser.headerLength(length - h) == h)
                return length - h;
        return 0;
    }


    @Override
    public String format (String indent, boolean indentFirst)
    {
        return (indentFirst ? indent : "") + "streamed content (" + length + " bytes)";
    }
}
