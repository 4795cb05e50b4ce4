package welroren.secsignersigg;

/**
 * Hexadecimal text of bytes
 */
public class HexEncoder 
{
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] data)
    {
        if (data == null)
            return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data)
        {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
