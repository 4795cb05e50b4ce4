package welroren.secsignersigg;

import java.io.InputStream;

/**
 * A HTTP response whose body is still to be read from the connection.
 */
public class HttpStreamResponse extends HttpResponse
{
    private final InputStream in;

    public HttpStreamResponse(InputStream in)
    {
        super(null);
        this.in = in;
    }

    /** @return the body; closing it closes the connection. */
    public InputStream getInputStream()
    {
        return in;
    }
}
