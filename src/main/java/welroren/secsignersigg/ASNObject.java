/*
 * Base for the ASN.1 value classes: subclasses supply writeTo, both lengths and format, and
 * getEncoded runs writeTo into an in-memory buffer to get the full encoding. equals compares two
 * such encodings with ByteUtils.areEqual, and hashCode digests the encoding, so objects of
 * different subclasses that write the same bytes are treated alike.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.ParseException;

public abstract class ASNObject implements Serializable
{
    protected transient InputStream input;
    /**
     * Raw content bytes set by subclasses through setData; getContent returns this array itself.
     */
    protected byte[] data;
    
    
    protected void setData (byte[] data)
    {
        this.data = data;
    }
    
    
    protected void setInput (InputStream input)
    {
        this.input = input;
    }
    
    
    protected boolean hasInput()
    {
        return null != input;
    }
    
    
    public abstract void writeTo (OutputStream output) throws IOException;
    
    public byte[] getEncoded()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            writeTo(baos);
        }
        catch (IOException e)
        {
            // Writing to a ByteArrayOutputStream does not fail, so this only surfaces an
            // IOException raised by a subclass's writeTo.
            throw new IllegalStateException("IOException on a BAOS in ASNObject: " + e.getMessage());
        }
        return baos.toByteArray();
    }
    
    
    public abstract long getTotalLength();
    
    
    public byte[] getContent() throws IOException {
        return data;
    }
    
    
    public abstract long getContentLength();
    
    
    /**
     * Prints two-digit lower-case hex with a space after each byte pair, a second space after
     * every eighth byte, and a newline plus ind after every sixteenth byte, adding a blank line
     * every ten lines. For example, bytes 00..0f give 0001 0203 0405 0607  0809 0a0b 0c0d 0e0f,
     * then two spaces, a newline and ind.
     */
    public static void appendHexDump(byte [] data,StringBuffer str,String ind,boolean indFirst) {
        if (indFirst)
            str.append(ind);
        int lines = 0;
        for (int i = 0,len = data.length; i < len; i++) {
            String hex = Integer.toHexString((data[i]) & 0xff);
            if (hex.length() < 2)
                hex = "0" + hex;
            str.append(hex);
            if ((i % 2) == 1)
                str.append(' ');
            if (((i+1) % 8) == 0)
                str.append(' ');
            if (((i+1) % 16) == 0) {
                str.append('\n');
                lines++;
                if (lines % 10==0)
                    str.append('\n');
                str.append(ind);
            }
        }
    }
    
    
    @Override
    public boolean equals (Object other)
    {
        if (! (other instanceof ASNObject))
            return false;
        else
            try
            {
                return ByteUtils.areEqual(((ASNObject)other).getEncoded(), getEncoded());
            } 
            catch (Exception e) {  // in case of an IOException, etc.
                return false;
            }
    }
    
    
    @Override
    public int hashCode() {
        DigestEngine md = new DigestEngine();
        md.update(getEncoded());
        byte[] res = md.digest();
        // Packs the first four digest bytes big-endian into the int, so two objects with the same
        // encoding get the same hash.
        return ((res[0] & 0xff) << 24) | ((res[1] & 0xff) << 16) | ((res[2] & 0xff) << 8) | (res[3] & 0xff);
    }
    
    
    public boolean isPrimitive()
    {
        return false;
    }
    
    
    public abstract String format (String indent, boolean indentFirst) throws ParseException;
        
    
    @Override
    public String toString()
    {
        try
        {
            return format("", false);
        } 
        catch (ParseException e)
        {
            return "Cannot parse this " + this.getClass().getName();
        }
    }
}
