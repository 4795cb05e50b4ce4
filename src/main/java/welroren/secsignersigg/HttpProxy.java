package welroren.secsignersigg;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A HTTP proxy given by host and port.
 */
public class HttpProxy
{
    private final String host;

    private final int port;

    public HttpProxy(final String host, final int port)
    {
        this.host = host;
        this.port = port;
    }

    public Proxy toProxy()
    {
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
