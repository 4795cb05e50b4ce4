package welroren.secsignersigg;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/**
 * The settings a HTTP connection is opened with: the proxy for a URL and the
 * socket factory for HTTPS.
 */
public interface ProxySettings
{
    /** @return the proxy to reach the URL through, <i>null</i> for a direct connection. */
    HttpProxy getProxy(URL url) throws IOException;

    SSLSocketFactory getSocketFactory() throws IOException;
}
