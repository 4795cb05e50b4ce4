/*
 * Holds an ASN.1 INTEGER as two's-complement content bytes and writes it as an
 * Asn1Parser.writeHeader header with tag 0x02 followed by those bytes. getValue and format both
 * rebuild the number from the same array.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

public class ASNInteger extends ASNObject implements Serializable
{
    public ASNInteger (byte[] b)
    {
        setData(b);
    }
    
    
    public ASNInteger (BigInteger i)
    {
        // toByteArray keeps a sign bit, so 255 becomes the two bytes 00 FF and reads back as
        // positive.
        setData(i.toByteArray());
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
            ByteArrayOutputStream baosE = new ByteArrayOutputStream();
            long lenE = getContentLength();
            // The header goes to a throwaway buffer only so its byte count can be learned and
            // added to the content length.
            return lenE + Asn1Parser.writeHeader(baosE, (byte)0x04, false, false, lenE);
        } 
        
        catch (IOException e)
        {
            throw new Error("IOException baosE: " + e.getMessage());
        }
    }
    
    
    @Override
    public void writeTo (OutputStream output) throws IOException
    {
        Asn1Parser.writeHeader(output, (byte)0x02, false, false, this.getContentLength());
        output.write(data);
    }
    
    
    public BigInteger getValue()
    {
        // An empty data array makes this constructor throw NumberFormatException.
        return new BigInteger(data);
    }
    
    
    @Override
    public String format (String ind, boolean indFirst)
    {
        StringBuffer sb = new StringBuffer();
        if (indFirst)
            sb.append(ind);
        sb.append(new BigInteger(data).toString());
        return sb.toString();
    }
}
