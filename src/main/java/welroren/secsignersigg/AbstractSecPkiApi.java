package welroren.secsignersigg;

import java.io.Serializable;

import welroren.http.TCPHostPort;
import welroren.sec.SecPKIRequestSender;
import welroren.secpki.api.SecPKIApiException;
import welroren.secpki.api.SecPKIRequest;
import welroren.secpki.api.SecPkiApiOptions;
import welroren.user.bo.UserId;

/**
 * Base class for sending requests to the configured SecPKI-API servers.
 */
public abstract class AbstractSecPkiApi
 extends AbstractSecPkiBase implements SecPKIRequestSender
  {

  /**
   * Created only by init(); getSecCom() throws until then.
   */
  private Tls12SecPkiTransport secCom;


  /**
   * The user ID for the current session.
   */
  private UserId userId;

  /**
   * Callback for getting a status.
   * 
   */
  protected StatusCallback statusCallback;


  /**
   * Must run before any send, since the transport is built here from the same options that are
   * stored as raw options.
   */
  protected void init(SecPkiApiOptions options, SocketFactoryProvider socketFactoryProvider, CertificateStore certStore,
    StatusCallback callback)
    {
    setRawOptions(options);
    statusCallback = callback;
    secCom = new Tls12SecPkiTransport(this, options, socketFactoryProvider, certStore);
    }


  public Tls12SecPkiTransport getSecCom()
    {
    if (null == secCom)
      throw new NullPointerException("SecMgr: SecCom instance not initialized");
    return secCom;
    }


  public SecPkiApiOptions getSecPkiApiOptions()
    {
    return (SecPkiApiOptions)getRawOptions();
    }


  /**
   * Always restricts TLS to 1.2.
   */
  public Serializable sendRequest(SecPKIRequest request) throws SecPKIApiException
    {
    return sendRequestToSecPKI(request, true);
    }


  /**
   * Basic primitive method for sending messages to SecPKI server.
   * 
   * @param request
   *          Any SecPKIRequest
   * @param restrictTls12
   *          Controls whether TLS is restricted to version 1.2.
   * @throws SecPKIApiException
   *           If the request could not be sent.
   */
  public Serializable sendRequestToSecPKI(SecPKIRequest request, boolean restrictTls12)
    throws SecPKIApiException
    {
    try
      {
      // The transport clears the status display after every attempt, whether it succeeded or
      // failed.
      return getSecCom().sendWithRetry(request, restrictTls12);
      }
    catch (SecPkiStatusException e)
      {
      Logger.logException(e);
      // Status 15 keeps its own code; every other transport failure is reported as 102 with the
      // original message.
      if (e.getStatus() == 15)
        throw new SecPKIApiException(15, "Licence missing: " + e.getMessage());
      throw new SecPKIApiException(102, e.getMessage());
      }
    }


  /**
   * @return the number of SecPKI servers configured.
   */
  public int getNumberOfConfiguredServers()
    {
    return getSecCom().getServerCount();
    }


  /**
   * @return the primary SecPKI server.
   */
  public TCPHostPort getFirstConfiguredSecPkiServer()
    {
    return getSecCom().getFirstServer();
    }


  /**
   * Reset the Signature Unit data structures.
   */
  @Override
  public void reset()
    {
    // Cleared before the base state is reset.
    userId = null;
    super.reset();
    }


  /**
   * Provide a status info.
   * 
   * @param status
   *          The status to be displayed in some way.
   */
  public void reportStatus(String status)
    {
    // A failing callback is only logged, so status reporting never interrupts a request.
    try
      {
      if (null != statusCallback)
        statusCallback.onStatus(status);
      }
    catch (Exception e)
      {
      Logger.logError("status callback problem: " + e);
      }
    }


  /**
   * Remove the status display.
   */
  public void clearStatus()
    {
    reportStatus("");
    }

  }
