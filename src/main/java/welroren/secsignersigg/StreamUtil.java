package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copy helpers
 */
public class StreamUtil 
{
    public static long copy(InputStream in, OutputStream out) throws IOException
    {
        return copy(in, out, Long.MAX_VALUE);
    }

    /**
     * Copies at most maxBytes bytes
     */
    public static long copy(InputStream in, OutputStream out, long maxBytes) throws IOException
    {
        byte[] buffer = new byte[8192];
        long total = 0;
        while (total < maxBytes)
        {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - total));
            if (n < 0)
                break;
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }
}
