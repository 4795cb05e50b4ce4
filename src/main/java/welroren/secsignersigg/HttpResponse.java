package welroren.secsignersigg;

/**
 * The answer of a HTTP server to a request: the response body.
 */
public class HttpResponse
{
    private final byte[] body;

    public HttpResponse(final byte[] body)
    {
        this.body = body;
    }

    /** @return the response body, <i>null</i> if the server sent none. */
    public byte[] getBody()
    {
        return body;
    }
}
