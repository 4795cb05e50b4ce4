/*
 * Compresses a byte array with java.util.zip's DeflaterOutputStream into an in-memory buffer and
 * returns the zlib-format bytes, reporting any I/O failure as a ParseException at offset 0.
 */
package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.zip.DeflaterOutputStream;

public class FlateCompressor 
{
    public static byte[] compress(byte[] source) throws ParseException
    {
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DeflaterOutputStream dfos = new DeflaterOutputStream(baos);
        
        try
        {
            dfos.write(source);
            dfos.flush();
            // close finishes the deflater, so the final block is in baos before toByteArray runs.
            dfos.close();
        }
        catch (IOException e)
        {
            throw new ParseException("Compress error: " + e, 0);
        }
        
        return baos.toByteArray();
    }
}
