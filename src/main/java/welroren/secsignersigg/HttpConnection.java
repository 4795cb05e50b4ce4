package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * A HTTP connection that sends one request body and receives the answer.
 * The JDK's HttpURLConnection does the protocol work (timeouts, headers,
 * chunked bodies).
 */
public abstract class HttpConnection
{
    protected final HttpURLConnection connection;

    private final byte[] body;

    protected HttpConnection(final HttpURLConnection connection, final byte[] body)
    {
        this.connection = connection;
        this.body = body;
    }

    /** Connects and sends the request body. */
    public void send() throws IOException
    {
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(body);
        }
    }

    /**
     * Receives the answer to the request sent.
     *
     * @param stream <i>true</i> to read the body from a stream; this
     *            connection reads it whole either way.
     * @return the response, its body <i>null</i> if the server sent none.
     * @throws IOException if the server answered with a non-success status.
     */
    public HttpResponse getResponse(final boolean stream) throws IOException
    {
        final int status = connection.getResponseCode();
        if (status < 200 || status > 299)
        {
            throw new IOException("HTTP status " + status + " " + connection.getResponseMessage() + " from " + connection.getURL());
        }
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream())
        {
            StreamUtil.copy(in, buffer);
        }
        Logger.logDebug("HTTP status " + status + ", " + buffer.size() + " bytes from " + connection.getURL());
        return new HttpResponse(0 == buffer.size() ? null : buffer.toByteArray());
    }

    public void close()
    {
        connection.disconnect();
    }
}
