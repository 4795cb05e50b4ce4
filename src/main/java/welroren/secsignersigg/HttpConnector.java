package welroren.secsignersigg;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Proxy settings from the JVM's proxy selector (direct if none is set up),
 * with TLS seeded from the given random source.
 */
public class HttpConnector implements ProxySettings
{
    private final RandomSource random;

    public HttpConnector(final RandomSource random)
    {
        this.random = random;
    }

    @Override
    public HttpProxy getProxy(final URL url) throws IOException
    {
        try
        {
            for (final Proxy proxy : ProxySelector.getDefault().select(url.toURI()))
            {
                if (Proxy.Type.HTTP == proxy.type() && proxy.address() instanceof InetSocketAddress)
                {
                    final InetSocketAddress address = (InetSocketAddress) proxy.address();
                    return new HttpProxy(address.getHostString(), address.getPort());
                }
            }
            return null;
        }
        catch (final URISyntaxException e)
        {
            throw new IOException("Invalid URL " + url + ": " + e.getMessage());
        }
    }

    @Override
    public SSLSocketFactory getSocketFactory() throws IOException
    {
        try
        {
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, random.getSecureRandom());
            return context.getSocketFactory();
        }
        catch (final GeneralSecurityException e)
        {
            throw new IOException("TLS not available: " + e.getMessage());
        }
    }
}
