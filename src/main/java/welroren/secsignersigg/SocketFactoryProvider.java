package welroren.secsignersigg;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Makes the TLS sockets for the SecPKI-API servers, trusting the given certificates.
 */
public class SocketFactoryProvider
{
    private final SSLSocketFactory factory;

    /**
     * @param trustStore the certificates servers are checked against; null for the JDK's default ones
     */
    public SocketFactoryProvider(KeyStore trustStore) throws GeneralSecurityException
    {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        factory = context.getSocketFactory();
    }

    public SSLSocketFactory getSocketFactory()
    {
        return factory;
    }
}
