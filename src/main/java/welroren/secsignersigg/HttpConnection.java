package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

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
        checkStatus(connection.getResponseCode(), connection.getResponseMessage(), connection.getURL().toString());
        return response(connection.getInputStream(), -1, false);
    }

    public void close()
    {
        connection.disconnect();
    }

    /**
     * Sends one request over HTTPS within the TLS version range and tells the listener the server's
     * certificate chain.
     *
     * @param readResponse false to send only; null is returned
     * @param useJdkUrlConnection the JDK's HttpsURLConnection, else HTTP/1.1 over a TlsConnection
     * @param tlsMinMinor lowest TLS version: 1..4 = TLS 1.0..1.3
     * @param streamResponse true for a HttpStreamResponse whose body is still to be read
     * @throws IOException also if the server answers with a non-success status
     */
    public static HttpResponse openConnection(final String url, final String method, final Map<String, String> headers,
        final byte[] body, final String contentType, final boolean readResponse, final boolean useJdkUrlConnection,
        final SSLSocketFactory factory, final int tlsMinMinor, final int tlsMaxMinor, final TransportListener listener,
        final boolean streamResponse) throws IOException, SslException
    {
        final URL target = new URL(url);
        final String[] protocols = TlsConnection.protocols(tlsMinMinor, tlsMaxMinor);
        if (useJdkUrlConnection)
        {
            final HttpsURLConnection https = (HttpsURLConnection) target.openConnection();
            https.setSSLSocketFactory(TlsConnection.limit(factory, protocols));
            https.setRequestMethod(method);
            https.setRequestProperty("Content-Type", contentType);
            if (null != headers)
            {
                headers.forEach(https::setRequestProperty);
            }
            https.setDoOutput(true);
            https.setFixedLengthStreamingMode(body.length);
            https.connect();
            listener.storeCertificates(TlsConnection.toDssCertificates(https.getServerCertificates()), target.getHost());
            try (OutputStream out = https.getOutputStream())
            {
                out.write(body);
            }
            checkStatus(https.getResponseCode(), https.getResponseMessage(), url);
            return readResponse ? response(https.getInputStream(), https.getContentLengthLong(), streamResponse) : null;
        }
        final int port = -1 == target.getPort() ? target.getDefaultPort() : target.getPort();
        final TlsConnection tls = new TlsConnection(factory, tlsMinMinor, tlsMaxMinor, target.getHost(), port, false,
            target.getHost(), 0);
        boolean keepOpen = false;
        try
        {
            listener.storeCertificates(tls.getPeerCertificates(), target.getHost());
            tls.getOutputStream().write(TlsConnection.httpRequest(method, target, headers, contentType, body));
            final HttpResponseHeaders head = new HttpResponseHeaders(tls.getInputStream());
            checkStatus(head.getStatusCode(), head.getStatusText(), url);
            keepOpen = readResponse && streamResponse;
            return readResponse ? response(tls.getInputStream(), head.getContentLength(), streamResponse) : null;
        }
        finally
        {
            if (!keepOpen)
            {
                tls.close();
            }
        }
    }

    private static void checkStatus(final int status, final String text, final String url) throws IOException
    {
        if (status < 200 || status > 299)
        {
            throw new IOException("HTTP status " + status + " " + text + " from " + url);
        }
    }

    /** @return the body as stream or read whole (up to the announced length, else to the end) */
    private static HttpResponse response(final InputStream in, final long length, final boolean stream)
        throws IOException
    {
        if (stream)
        {
            return new HttpStreamResponse(in);
        }
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (in)
        {
            StreamUtil.copy(in, buffer, length < 0 ? Long.MAX_VALUE : length);
        }
        return new HttpResponse(0 == buffer.size() ? null : buffer.toByteArray());
    }
}
