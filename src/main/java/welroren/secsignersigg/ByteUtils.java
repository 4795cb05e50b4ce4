package welroren.secsignersigg;

/**
 * Byte array helpers
 */
public class ByteUtils 
{
    public static boolean areEqual(byte[] a, byte[] b)
    {
        return java.util.Arrays.equals(a, b);
    }
}
