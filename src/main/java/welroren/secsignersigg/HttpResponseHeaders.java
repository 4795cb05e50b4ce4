package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;

/**
 * The status line and headers of a HTTP response, read from the stream up to the empty line and no further,
 * so the body can be read from the same stream.
 */
public class HttpResponseHeaders
{
    private final int statusCode;
    private final String statusText;
    private long contentLength = -1;

    public HttpResponseHeaders(InputStream in) throws IOException
    {
        String[] lines = readHead(in).split("\r\n");
        String[] status = lines[0].split(" ", 3);
        if (status.length < 2)
            throw new ProtocolException("Not a HTTP status line: " + lines[0]);
        try
        {
            statusCode = Integer.parseInt(status[1]);
            for (int i = 1; i < lines.length; i++)
            {
                int colon = lines[i].indexOf(':');
                if (colon > 0 && lines[i].substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
                    contentLength = Long.parseLong(lines[i].substring(colon + 1).trim());
            }
        }
        catch (NumberFormatException e)
        {
            throw new ProtocolException("Bad number in HTTP response head: " + e.getMessage());
        }
        statusText = status.length > 2 ? status[2] : "";
    }

    private static String readHead(InputStream in) throws IOException
    {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        while (last4 != 0x0d0a0d0a)
        {
            int b = in.read();
            if (b < 0)
                throw new EOFException("HTTP response head ends early");
            head.write(b);
            last4 = (last4 << 8) | b;
        }
        return new String(head.toByteArray(), 0, head.size() - 4, StandardCharsets.ISO_8859_1);
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getStatusText()
    {
        return statusText;
    }

    /** @return the body length the server announced, -1 if it announced none. */
    public long getContentLength()
    {
        return contentLength;
    }
}
