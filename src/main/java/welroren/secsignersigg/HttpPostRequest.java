package welroren.secsignersigg;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A HTTP or HTTPS POST of one body with the given content type and extra
 * request headers.
 */
public class HttpPostRequest extends HttpConnection
{

    /**
     * @param timeout connect and read timeout in milliseconds.
     * @param proxy the proxy to use, <i>null</i> for a direct connection.
     */
    public HttpPostRequest(final String url, final int timeout, final Map<String, String> extraRequestHeaders, final byte[] body, final String contentType, final HttpProxy proxy) throws MalformedURLException, IOException
    {
        this(new URL(url), null == proxy ? Proxy.NO_PROXY : proxy.toProxy(), timeout, timeout, extraRequestHeaders, body, contentType, null);
    }

    protected HttpPostRequest(final URL url, final Proxy proxy, final int connectTimeout, final int readTimeout, final Map<String, String> extraRequestHeaders, final byte[] body, final String contentType, final SSLSocketFactory socketFactory) throws IOException
    {
        super((HttpURLConnection) url.openConnection(proxy), body);
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", contentType);
        if (null != extraRequestHeaders)
        {
            for (final Map.Entry<String, String> header : extraRequestHeaders.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (null != socketFactory && connection instanceof HttpsURLConnection)
            ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
        Logger.logDebug("HTTP POST to " + url + " via " + proxy + ", " + body.length + " bytes of " + contentType);
    }
}
