package welroren.secsignersigg;

/**
 * Listens to a connection: told the server's certificate chain once the TLS handshake is done.
 */
public interface TransportListener extends CertificateStoreListener
{
}
