package welroren.secsignersigg;

import welroren.secpki.api.SecPkiApiOptions;

/**
 * Sends requests to the SecPKI-API servers named in the options.
 */
public class SecPkiApiClient extends AbstractSecPkiApi
{
    /**
     * @param socketFactoryProvider makes the TLS sockets, trusting the servers' certificates
     * @param certStore receives the certificate chain of each server reached
     * @param callback hears the status while a request is under way; may be null
     */
    public SecPkiApiClient(SecPkiApiOptions options, SocketFactoryProvider socketFactoryProvider, CertificateStore certStore,
        StatusCallback callback)
    {
        init(options, socketFactoryProvider, certStore, callback);
    }
}
