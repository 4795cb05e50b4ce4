/*
 * Represents the ASN.1 NULL value, whose encoding here is the fixed two bytes of NULL_ENCODING.
 * Every length, content and output method therefore returns a constant instead of working from
 * data.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class ASNNull extends ASNObject implements Serializable
{
    public static final byte[] NULL_ENCODING = new byte[] {(byte)0x05, (byte)0x00};
    
    
    @Override
    public long getContentLength()
    {
        return 0L;
    }
    
    
    @Override
    public long getTotalLength()
    {
        return 2L;
    }
    
    
    @Override
    public byte[] getEncoded()
    {
        // Returns the shared static array itself, whereas the inherited version builds a fresh
        // array through writeTo.
        return NULL_ENCODING;
    }
    
    
    @Override
    public void writeTo (OutputStream out) throws IOException
    {
        out.write(NULL_ENCODING);
    }
    
    
    @Override
    public byte[] getContent() {
        return new byte[0];
    }
    
    
    @Override
    public String format (String indent, boolean indentFirst)
    {
        StringBuffer sb = new StringBuffer();
        if (indentFirst)
            sb.append(indent);
        sb.append("<null>");
        return sb.toString();
    }
}
