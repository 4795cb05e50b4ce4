/*
 * SecPkiTransport for an AbstractSecPkiApi client: every sendWithRetry ends by clearing the
 * client's status display, and a TLS 1.2 restriction lowers the maximum to minor version 3.
 */
package welroren.secsignersigg;

import java.io.Serializable;

import welroren.secpki.api.SecPKIRequest;
import welroren.secpki.api.SecPkiApiOptions;

public class Tls12SecPkiTransport extends SecPkiTransport {
  
  private AbstractSecPkiApi client;

  public Tls12SecPkiTransport(AbstractSecPkiApi client, SecPkiApiOptions options, SocketFactoryProvider socketFactoryProvider,
    CertificateStore certStore)
    {
    super(options, socketFactoryProvider, certStore);
    this.client = client;
    }

  @Override
  protected Serializable sendWithRetry(SecPKIRequest request, boolean restrictTls12)
    throws SecPkiStatusException
    {
    try
      {
      // A failure is rethrown unchanged.
      return super.sendWithRetry(request, restrictTls12);
      }
    catch (SecPkiStatusException s)
      {
      throw s;
      }
    finally
      {
      // Runs after success and failure alike, so the status shown during the request never stays
      // on screen.
      client.clearStatus();
      }
    }
  
  @Override
  protected int limitTlsVersion(int maxTlsMinor)
    {
    Logger
      .logWarning("TLS version limited to 1.2 since client authentication is not implemented for TLS 1.3 in SecPKI-API yet.");
    // Example: a maximum of 4 becomes 3; values already at or below 3 are kept.
    return Math.min(3, maxTlsMinor); // At most TLS 1.2.
    }

}
