package welroren.secsignersigg;

import java.util.Base64;

/**
 * Base64 text of bytes
 */
public class Base64Coder 
{
    public static char[] encode(byte[] data, boolean lineBreaks)
    {
        Base64.Encoder encoder = lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder();
        return encoder.encodeToString(data).toCharArray();
    }
}
