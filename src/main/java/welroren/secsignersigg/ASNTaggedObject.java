/*
 * Holds content bytes under a caller-chosen single tag byte and writes them as an Asn1Parser
 * header with that tag followed by the bytes. format shows the content as UTF-8 text for the
 * listed string and time tags and as a hex dump for all other tags.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class ASNTaggedObject extends ASNObject implements Serializable
{
    private byte tag;

    
    public ASNTaggedObject (byte[] data, byte tag)
    {
        setData(data);
        this.tag = tag;
    }
    
    
    @Override
    public void writeTo (OutputStream output) throws IOException  
    {
        Asn1Parser.writeHeader(output, tag, false, false, data.length);
        output.write(data);
    }
    
    
    @Override
    public long getContentLength()
    {
        return data.length;
    }
    
 
    @Override
    public long getTotalLength()
    {
        try
        {
            ByteArrayOutputStream baosD = new ByteArrayOutputStream();
            long lenD = getContentLength();
            // Only the header's size matters here, so the header is written to a discarded buffer.
            return lenD + Asn1Parser.writeHeader(baosD, (byte)0x04, false, false, lenD);
        } 
        
        catch (IOException e)
        {
            throw new Error("IOException baosD: " + e.getMessage());
        }
    }
    
    
    @Override
    public boolean isPrimitive()
    {
        return true;
    }
    
    
    @Override
    public String format (String ind, boolean indFirst) {
        StringBuffer sb = new StringBuffer();
        if (indFirst)
            sb.append(ind);
        // indexOf receives the tag byte sign-extended to an int. Tags with the high bit set are
        // therefore negative, never match the listed characters, and are hex-dumped.
        if ("\f\22\23\24\26\27\30\32".indexOf(tag) < 0)  // not a string or time type
            appendHexDump(data, sb, ind, false);
        else try {
            sb.append(new String(data, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("JVM does not know UTF-8: " + e.getMessage());
        }
        return sb.toString();
    }
}
