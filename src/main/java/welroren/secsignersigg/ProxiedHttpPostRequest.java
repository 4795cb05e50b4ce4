package welroren.secsignersigg;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * A HTTP POST that takes its proxy and TLS socket factory from proxy
 * settings.
 */
public class ProxiedHttpPostRequest extends HttpPostRequest
{

    /**
     * @param proxy the proxy to use; if <i>null</i>, the settings' proxy for
     *            the URL when useProxySettings is set, else a direct
     *            connection.
     * @param timeout overall limit in milliseconds for connecting and for
     *            each read, 0 for none.
     * @param followRedirects whether HTTP redirects are followed.
     */
    public ProxiedHttpPostRequest(final String url, final ProxySettings settings, final int connectTimeout, final int readTimeout, final HttpProxy proxy, final boolean useProxySettings, final int timeout, final Map<String, String> extraRequestHeaders, final byte[] body, final String contentType, final boolean followRedirects) throws MalformedURLException, IOException
    {
        this(new URL(url), settings, connectTimeout, readTimeout, proxy, useProxySettings, timeout, extraRequestHeaders, body, contentType, followRedirects);
    }

    private ProxiedHttpPostRequest(final URL url, final ProxySettings settings, final int connectTimeout, final int readTimeout, final HttpProxy proxy, final boolean useProxySettings, final int timeout, final Map<String, String> extraRequestHeaders, final byte[] body, final String contentType, final boolean followRedirects) throws IOException
    {
        super(url, toProxy(null != proxy || !useProxySettings ? proxy : settings.getProxy(url)), limit(connectTimeout, timeout), limit(readTimeout, timeout), extraRequestHeaders, body, contentType, settings.getSocketFactory());
        connection.setInstanceFollowRedirects(followRedirects);
    }

    private static Proxy toProxy(final HttpProxy proxy)
    {
        return null == proxy ? Proxy.NO_PROXY : proxy.toProxy();
    }

    /** the smaller of two timeouts, where 0 or less means none */
    private static int limit(final int timeout, final int overall)
    {
        if (overall <= 0)
            return Math.max(timeout, 0);
        return timeout <= 0 ? overall : Math.min(timeout, overall);
    }
}
