/*
 * Delivers SecPKI requests to a list of configured servers and returns the deserialized response.
 * sendWithRetry calls sendToAnyServer, which picks servers in index order or round-robin and calls
 * sendToServer, which calls sendOverHttps. sendOverHttps takes one of three routes:
 * Java-serialized bodies over an HTTP POST, a SOAP envelope over a raw TLS connection, or
 * serialized bytes over that connection. The round-robin cursor and the per-server times of the
 * last failed attempt persist between requests. Subclasses decide through limitTlsVersion how far
 * the TLS version is lowered when a caller restricts it to 1.2.
 */
package welroren.secsignersigg;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import welroren.http.TCPHostPort;
import welroren.secpki.api.SecPKIRequest;
import welroren.secpki.api.SecPKIResponse;
import welroren.secpki.api.SecPkiApiOptions;
import welroren.secpki.bo.DocumentSig;
import welroren.secpki.bo.ReqSign;

/**
 * Central component for sending requests to the SecPKI-API server.
 */
abstract class SecPkiTransport implements TransportListener, CertificateStoreListener
  {

  /**
   * When true, each request starts at the server after the one picked last and tries every server
   * at most once; when false, servers are tried from index 0 upward.
   */
  private boolean bRoundRobin;


  /**
   * Taken from the options once; its length also sizes lastAttemptTimes.
   */
  private TCPHostPort[] servers;


  /**
   * Round-robin cursor that persists between requests; it is only read and advanced when
   * bRoundRobin is true.
   */
  private int nextServer;


  /**
   * Only consulted on the TLS connection route, so it has no effect while bJavaSerialization is
   * true.
   */
  private boolean bUseSoap;


  /**
   * Kept because sendOverHttps reads the TLS version bounds and the JDK connection flag from it on
   * every request.
   */
  private SecPkiApiOptions options;


  /**
   * Passed only to TlsConnection, not to the HTTP POST route.
   */
  private int nTimeoutMillis;


  /** No delay, if not set. */
  private int reconnectDelay;
  
  /** One value for each server, containing the last connect attempt to the server. */
  private long[] lastAttemptTimes;


  /** Number of servers a failed sign request may be reassigned to. */
  private int maxRetries;


  /** Whether a failed sign request is reassigned to other servers. */
  private boolean reassignOnFailure;


  private SocketFactoryProvider socketFactoryProvider;


  /**
   * Receives every server chain passed to storeCertificates.
   */
  private CertificateStore certStore;


  /**
   * First certificate of the chain most recently received from a server.
   */
  private DssCertificate peerCertificate;


  /**
   * When true, requests go as Java-serialized HTTP POST bodies, bypassing both the SOAP handling
   * and the TLS version limit.
   */
  private boolean bJavaSerialization;


  /**
   * The organization short name in use for all requests where it is not specified.
   */
  private String defaultOrgShortName;


  /**
   * All settings are copied into fields once here; each slot of lastAttemptTimes starts at zero,
   * so no server is held back by the reconnect delay before its first failure.
   */
  protected SecPkiTransport(SecPkiApiOptions options, SocketFactoryProvider socketFactoryProvider, CertificateStore certStore)
    {
    this.options = options;
    this.socketFactoryProvider = socketFactoryProvider;
    this.certStore = certStore;
    servers = options.getServers();
    bRoundRobin = options.isRoundRobin();
    bUseSoap = options.isUseSoap();
    bJavaSerialization = options.isJavaSerialization();
    nTimeoutMillis = options.getTimeoutMillis();
    reconnectDelay = options.getReconnectDelay();
    lastAttemptTimes = new long[servers.length];
    maxRetries = options.getMaxRetries();
    reassignOnFailure = options.isReassignOnFailure();
    defaultOrgShortName = options.getDefaultOrgShortName();
    }


  /**
   * @param request
   *          The request.
   * @param restrictTls12
   *          Controls whether TLS is restricted to version 1.2.
   * @return The response.
   * @throws SecPkiStatusException
   *           If no server accepted the request.
   */
  protected Serializable sendToAnyServer(
    SecPKIRequest request,
    boolean restrictTls12)
    throws SecPkiStatusException
    {
    // With an empty server list the loop never runs and the method goes straight to the final
    // exception, with status -1.
    int nServersCount = servers.length;
    boolean[] pending = null;
    if (bRoundRobin)
      {
      // In round-robin mode each server begins pending and is cleared once it has been tried or
      // skipped, so no server is used twice for one request.
      pending = new boolean[nServersCount];
      Arrays.fill(pending, true);
      }
    boolean serverLeft = nServersCount > 0;
    int nServer = 0;
    // The server the search started from marks a full lap: reaching it again ends the search.
    int nStartServer = nextServer;
    Exception exception = null;
    while (serverLeft)
      {
      // select server for sending
      if (bRoundRobin)
        {
        // Starting from the cursor, pending flags are skipped until a pending server is found or
        // the lap closes. Example with three servers and nextServer 1, all failing: 1, 2 and 0 are
        // tried in turn; then 1, 2 and 0 are all cleared, the search returns to 1 and nServer
        // becomes -1.
        nServer = nextServer;
        while (nServer >= 0 && !pending[nServer])
          {
          nServer = (nServer + 1) % nServersCount;
          if (nServer == nStartServer)
            nServer = -1;
          }
        // Advancing the cursor before sending means the next request starts one server further
        // even if this one succeeds.
        if (nServer >= 0)
          nextServer = (nServer + 1) % nServersCount;
        }
      // send request to server
      serverLeft = nServer >= 0 && nServer < nServersCount;
      if (serverLeft)
        {
        // A success returns from inside the try, so the loop only continues after a failure or a
        // skip.
        Logger.logInfo("SecPKIApi" + ": Request is sent to server " + nServer
          + ": " + (servers[nServer] != null ? servers[nServer].toString() : "null")
        );
        try
          {
          // reconnectDelay is in seconds and the times in milliseconds. Example: with a delay of
          // 30 and a failure 10 s ago, 30000 < 10000 is false and the server is skipped; a delay
          // of 0 never skips.
          boolean attemptToReConnect = (0 == reconnectDelay) || (reconnectDelay*1000 < (System.currentTimeMillis()-lastAttemptTimes[nServer]));
          if (attemptToReConnect)
            return sendToServer(request, restrictTls12, nServer);
          else
            Logger.logWarning("Not trying to reconnect to server " + nServer + ", since " + reconnectDelay + " s have not yet passed since last attempt.");
          }
        catch (Exception ex)
          {
          // Only the last failure is kept; it supplies the detail text and the status of the final
          // exception.
          exception = ex;
          // Failure times are recorded only when a delay is configured, and a skipped server keeps
          // its old time.
          if(reconnectDelay > 0)
            lastAttemptTimes[nServer] = System.currentTimeMillis();
          Logger.logError("Request could not be sent to server " + nServer
            + ": " + ex.getMessage());
          }
        // Skipped servers are cleared or passed just like failed ones, so a request can fail with
        // no exception recorded.
        if (bRoundRobin)
          pending[nServer] = false;
        if (!bRoundRobin)
          nServer++;
        }
      }
    // If every server was skipped, exception is null, the message has no detail and the status is
    // -1.
    String message = Messages.getMessage(95000000);
    if (null != exception)
      message += " " + exception.getMessage();
    throw new SecPkiStatusException(exception instanceof SecPkiStatusException
      ? ((SecPkiStatusException)exception).getStatus() : -1, message, exception);
    }


  /**
   * Try to deliver request to SecPKI server.
   * 
   * @param request
   *          The request.
   * @param restrictTls12
   *          Controls whether TLS is restricted to version 1.2.
   * @param nServer
   *          The index of the server.
   * @return The response.
   * @throws SecPkiStatusException
   *           If the index is out of range or the request failed.
   */
  private final Serializable sendToServer(
    SecPKIRequest request,
    boolean restrictTls12,
    int nServer)
    throws SecPkiStatusException
    {
    // An index outside the list produces its own exception without any network access.
    int nServersCount = servers.length;
    // select server for delivery
    if (nServer >= 0 && nServer < nServersCount)
      {
      Serializable response = null;
      try
        {
        // Every failure, including one that is already a SecPkiStatusException, is logged and
        // rewrapped with a message naming the server's position, the server count, host and port,
        // and the original status is kept where there is one.
        response = sendOverHttps(servers[nServer].getHostName(), servers[nServer].getPort(), request, restrictTls12);
        }
      catch (Exception ex)
        {
        Logger.logException(ex);
        String[] parms = new String[]
          {"TLS", nServer + "", nServersCount + "",
            servers[nServer].getHostName() + "",
            servers[nServer].getPort() + ""};
        throw new SecPkiStatusException(ex instanceof SecPkiStatusException
          ? ((SecPkiStatusException)ex).getStatus() : -1, Messages.getMessage(
          95000002, parms)
          + ex.getMessage(), ex);
        }
      return response;
      }
    else
      {
      // The failing index and the server count go into the message.
      String[] parms = new String[]{"" + nServer, "" + nServersCount};
      throw new SecPkiStatusException(Messages.getMessage(
        95000001, parms));
      }
    }


  /**
   * Stores the certificate chain of the server and remembers its first certificate as peer
   * certificate.
   */
  @Override
  public void storeCertificates(DssCertificate[] certChain, String host)
    throws IOException
    {
    // The chain is stored first, so if the store throws, peerCertificate keeps its old value; an
    // empty chain fails when element 0 is read.
    certStore.store(certChain, host);
    peerCertificate = certChain[0];
    }


  /**
   * Send the request with reassignement to other servers
   * 
   * @param request
   *          The request.
   * @return The result.
   * @throws SecPkiStatusException
   *           If the request failed on all servers tried.
   */
  protected Serializable sendWithRetry(SecPKIRequest request, boolean restrictTls12)
    throws SecPkiStatusException
    {
    // Reassignment only happens when reassignOnFailure is set and the request is a ReqSign; any
    // other request gets one sendToAnyServer call and its failure is thrown straight through.
    Serializable response = null;
    ReqSign reqSign;
    ReqSign origReqSign = null;
    int nServer = -1; // Start with some server chosen by sendToAnyServer
    boolean retry = true;
    boolean retryFlag = false;
    // Keep a copy of the original sign request for reassigning it to other servers
    if (reassignOnFailure && null != request
      && request instanceof ReqSign)
      {
      reqSign = (ReqSign)request;
      // The DocumentSig array is cloned separately because cloneEveryThingButDocumentSigArray
      // leaves it out; this copy is what later attempts start from.
      origReqSign = reqSign.cloneEveryThingButDocumentSigArray();
      origReqSign.setDocumentSig((DocumentSig[])reqSign
        .getDocumentSig().clone());
      retryFlag = true;
      }
    while (retry)
      {
      try
        {
        // nServer below zero marks the first attempt, which sends the caller's own request through
        // the normal server selection.
        if (nServer < 0)
          // use the current request as such
          response = sendToAnyServer(request, restrictTls12);
        else
          {
          // send a fresh copy of the request to the selected server
          reqSign = origReqSign.cloneEveryThingButDocumentSigArray();
          // Each reassigned attempt gets its own copy of the saved request, so the saved copy is
          // not touched by an attempt.
          reqSign.setDocumentSig((DocumentSig[])origReqSign
            .getDocumentSig().clone());
          response = sendToServer(reqSign, restrictTls12, nServer);
          }
        retry = false;
        }
      catch (SecPkiStatusException s)
        {
        // After a failure the index moves to the next server, so reassignment walks servers 0, 1,
        // 2 and so on. Example with maxRetries 2: the first send fails, server 0 fails, server 1
        // fails, and the index 2 ends the loop by rethrowing the last failure.
        nServer++;
        // A maxRetries above the number of servers leads to indexes sendToServer rejects; these
        // count as failures and the loop goes on.
        if (retryFlag && nServer < maxRetries)
          {
          Logger.logWarning(
            " Request failed: " + s
              + " Reassigning request to server " + nServer
            );
          }
        else
          {
          if (retryFlag)
            Logger.logWarning(" Request failed: " + s + " No server left to reassigning request.");
          else
            Logger.logException(s);
          throw s;
          }
        }
      }
    return response;
    }


  private final Serializable sendOverHttps(
    String host,
    int port,
    SecPKIRequest request,
    boolean restrictTls12)
    throws SecPkiStatusException, SslException
    {
    // The HTTP POST route uses this URL, while the TLS route only uses host and port and builds
    // its own URL for SOAP.
    String url = "https://" + host + ":" + port + "/SecPkiApi";
    try
      {
      // Use the default org short name if the request has none
      if (null != request)
        {
        // An org short name already in the request wins over the default and only causes a
        // warning; a missing one is filled in from the default, which changes the caller's request
        // object.
        String sRequestOrgShortName = request.getOrgShortName();
        if (null != sRequestOrgShortName)
          {
          if (null != defaultOrgShortName)
            Logger.logWarning("Overwriting the default org short name "
              + "\"" + defaultOrgShortName + "\""
              + " with the org short name "
              + "\"" + sRequestOrgShortName + "\""
              + " found in the current request."
              );
          }
        else
          request.setOrgShortName(defaultOrgShortName);
        }
      if (null != request)
        {
        String sCustomerRequestId = request.getCustomerRequestId();
        if (null != sCustomerRequestId)
          Logger.logInfo("Costumer Request ID: " + sCustomerRequestId);
        }
      // The request is serialized once here; the HTTP POST route and the plain TLS route send
      // these bytes, while the SOAP route serializes the request again on its own.
      byte[] data = SerializationUtil.serialize(request);
      if (bJavaSerialization)
        {
        String contentType = "application/java-serialized-object";
        // The Accept header asks for a Java-serialized reply.
        Map headers = new HashMap();
        headers.put("Accept", "application/java-serialized-object");
        HttpResponse response = HttpConnection.openConnection(
          url,
          "POST",
          headers,
          data,
          contentType,
          true,
          options.isUseJdkUrlConnection(),
          socketFactoryProvider.getSocketFactory(),
          options.getTlsMinVersionMinor(),
          options.getTlsMaxVersionMinor(),
          this,
          false);
        // A streamed response is read from its input stream, otherwise the complete body is
        // deserialized; either way a reply that is not a SecPKIResponse fails with a
        // ClassCastException.
        if (response instanceof HttpStreamResponse)
          return 
              (SecPKIResponse)SerializationUtil.deserialize(
                new BufferedInputStream(
                  ((HttpStreamResponse)response).getInputStream())
                    );
        else
          return (SecPKIResponse)SerializationUtil.deserialize(response.getBody());
        }
      else
        {
        TlsConnection connection = null;
        Serializable response = null;
        String peerName = host;
        // The restriction is applied only when the configured maximum is above minor version 3,
        // which the code treats as TLS 1.2; otherwise the configured value is used as is.
        int maxTlsVersion = options.getTlsMaxVersionMinor();
        if (restrictTls12 && maxTlsVersion > 3) // TLS 1.2
          {
          // SecPKI-API does not implement client authentication for TLS 1.3 yet,
          // so the TLS version is limited when sending the client certificate chain.
          maxTlsVersion = limitTlsVersion(maxTlsVersion);
          }
        try
          {
          connection = new TlsConnection(
            socketFactoryProvider.getSocketFactory(),
            options.getTlsMinVersionMinor(),
            maxTlsVersion,
            host,
            port,
            restrictTls12,
            peerName,
            nTimeoutMillis);
          connection.setKeepAlive(true);
          // The peer chain is read as soon as the connection exists and stored, before any request
          // data is written.
          peerCertificate = connection.getPeerCertificates()[0];
          storeCertificates(connection.getPeerCertificates(), host);
          if (bUseSoap)
            {
            String soapUrl = "https://"
              + host + ":" + port + "/SOAP";
            byte[] soapRequest = SerializationUtil
              .serializeSoap(request, soapUrl);
            connection.getOutputStream().write(soapRequest);
            InputStream istr = connection.getInputStream();
            // A non-200 status only logs a warning; the body is still parsed, because a SOAP fault
            // normally carries the error.
            HttpResponseHeaders headers = new HttpResponseHeaders(istr);
            boolean bOK = headers.getStatusCode() == 200;
            if (!bOK)
              Logger.logWarning("SOAP request failed: " + headers.getStatusText());
            long len = headers.getContentLength();
            ByteArrayOutputStream ostrbuf;
            // Without a positive Content-Length the stream is read to its end, otherwise exactly
            // that many bytes are read.
            if (len <= 0)
              {
              ostrbuf = new ByteArrayOutputStream();
              StreamUtil.copy(istr, ostrbuf);
              }
            else
              {
              ostrbuf = new ByteArrayOutputStream((int)len);
              StreamUtil.copy(istr, ostrbuf, len);
              }
            byte[] responseData = ostrbuf.toByteArray();
            if (responseData == null)
              throw new SecPkiStatusException(
                Messages.getMessage(95000008, soapUrl));
            XmlElement body;
            try
              {
              // SecPkiStatusExceptions thrown inside this try pass through it, since the catch
              // below only handles ParseException.
              XmlElement envelope = XmlParser.parse(responseData);
              if (null == envelope)
                throw new SecPkiStatusException(
                  Messages.getMessage(95000009));
              body = envelope.getChild("Body");
              if (null == body)
                throw new SecPkiStatusException(
                  Messages.getMessage(95000010));
              // A fault is turned into a response where possible: the faultcode text is kept for
              // the message and, if numeric, as the status.
              XmlElement fault = body.getChild("Fault");
              if (fault != null) // could not retrieve from SOAP
                // body, try to find in fault
                // detail
                {
                StringBuffer buf = new StringBuffer();
                Integer scObj = null;
                XmlElement faultcode = fault.getChild("faultcode");
                if (null != faultcode)
                  {
                  buf.append(faultcode.getText());
                  try
                    {
                    // A non-numeric faultcode leaves scObj null, so the final exception carries no
                    // status.
                    scObj = new Integer(faultcode.getText());
                    }
                  catch (NumberFormatException nfe)
                    {
                    Logger.logError("Status code is no integer: " + faultcode.getText());
                    }
                  }
                XmlElement faultDetail = fault.getChild("detail");
                if (null != faultDetail)
                  {
                  XmlElement sp = null;
                  try
                    {
                    // Lookup problems inside the fault detail are only logged, so the code falls
                    // back to the faultcode and faultstring.
                    sp = faultDetail.getChild(null); // may be
                    // absent
                    }
                  catch (ParseException e)
                    {
                    Logger.logWarning("Could not get the SecPKI response object within the SOAP fault's detail: " + e.getMessage());
                    Logger.logException(e);
                    }
                  if (null != sp)
                    {
                    XmlElement sre = null; // secpki response
                    // element
                    try
                      {
                      sre = sp.getChild(null); // may be absent
                      }
                    catch (ParseException e)
                      {
                      Logger
                        .logWarning("Could not get the unwrapped SecPKI response object within the SOAP fault: " + e.getMessage());
                      Logger.logException(e);
                      }
                    if (null != sre)
                      {
                      String sClassName = sre.getClassName();
                      Serializable dObj = null;
                      try
                        {
                        dObj = SerializationUtil.deserialize(
                          SecPKIResponse.class, sre);
                        }
                      catch (Exception e)
                        {
                        Logger
                          .logWarning(
                            Messages.getMessage(
                              95000016,
                              sClassName)
                            + e);
                        Logger.logException(e);
                        }
                      // A SecPKIResponse embedded in the fault is returned as the result, not
                      // thrown, as long as its status matches a numeric faultcode.
                      if (null != dObj && dObj instanceof SecPKIResponse)
                        {
                        SecPKIResponse spr = (SecPKIResponse)dObj;
                        if (null != scObj)
                          {
                          // check that status code in
                          // faultcode and contained
                          // secnet response do not
                          // differ
                          if (spr.getStatusCode() != scObj
                            .intValue())
                            throw new SecPkiStatusException("SOAP fault code " + scObj
                              + " differs from the contained SecPKI response status " + spr.getStatusCode());
                          }
                        return dObj; // return SecPKI response
                        }
                      }
                    }

                  }
                // Without a usable embedded response, faultcode and faultstring texts are
                // concatenated into the message and the exception is thrown with the numeric
                // status when there is one.
                XmlElement faultstring = fault.getChild("faultstring");
                if (null != faultstring)
                  buf.append(faultstring.getText());
                if (null != scObj)
                  throw new SecPkiStatusException(
                    scObj.intValue(),
                    Messages.getMessage(95000012)
                    + buf.toString());
                else
                  throw new SecPkiStatusException(
                    Messages.getMessage(95000012)
                    + buf.toString());
                }
              // no error code, continue
              }
            catch (ParseException e)
              {
              // A parse error anywhere in the envelope or fault handling ends the request with its
              // own message.
              Logger.logException(e);
              throw new SecPkiStatusException(
                Messages.getMessage(95000013)
                + e);
              }
            XmlElement result = null;
            try
              {
              // A normal reply nests two levels below Body: a result element, and in it the
              // response element that is deserialized.
              result = body.getChild(null);
              }
            catch (ParseException e)
              {
              Logger.logException(e);
              throw new SecPkiStatusException(
                Messages.getMessage(95000014, "")
                + e);
              }
            if (null == result)
              throw new SecPkiStatusException(
                Messages.getMessage(95000015, "result"));
            XmlElement responseElement = null;
            try
              {
              responseElement = result.getChild(null);
              }
            catch (ParseException e)
              {
              Logger.logException(e);
              throw new SecPkiStatusException(
                Messages.getMessage(95000014, " object")
                + e);
              }
            if (null == responseElement)
              throw new SecPkiStatusException(
                Messages.getMessage(95000015, "response"));
            // The element's class name is kept for the error message if deserialization fails.
            String className = responseElement.getClassName();
            Serializable obj = null;
            try
              {
              obj = SerializationUtil.deserialize(
                SecPKIResponse.class, responseElement);
              }
            catch (Exception e)
              {
              Logger.logException(e);
              throw new SecPkiStatusException(
                Messages.getMessage(
                  95000016,
                  className)
                + e);
              }
            if (null != obj)
              response = obj;
            else
              throw new SecPkiStatusException(
                Messages.getMessage(95000017));
            return response;
            }
          else
            {
            // Without SOAP the serialized bytes are written as they are and the reply is read as
            // one serialized object.
            OutputStream os = connection.getOutputStream();
            os.write(data);
            os.flush();
            InputStream is = new BufferedInputStream(connection
              .getInputStream());
            response = (SecPKIResponse)SerializationUtil.deserialize(is);
            }
          }
        finally
          {
          // The connection is closed on every path, including the return from the SOAP branch; an
          // error while closing is only logged, so it cannot hide the original result or
          // exception.
          try
            {
            if (null != connection)
              connection.close();
            }
          catch (Exception e)
            {
            Logger.logExceptionWithMessage(e, "close");
            }
          }
        return response;
        }
      }
    catch (IOException e)
      {
      // IO failures on any route, including those from the HTTP POST, are rewrapped without a
      // status.
      Logger.logException(e);
      throw new SecPkiStatusException(
        Messages.getMessage(95000018) + e);
      }
    }


  public int getServerCount()
    {
    // A null list counts as zero servers.
    return servers == null ? 0 : servers.length;
    }


  public TCPHostPort getFirstServer()
    {
    // Returns null for a null or empty list rather than throwing.
    if ( servers == null ) return null;
    if (servers.length < 1) return null;
    return servers[0];
    }


  /**
   * Receives the configured maximum TLS minor version and returns the one to use when
   * restrictTls12 is set and that maximum is above 3.
   */
  protected abstract int limitTlsVersion(int maxTlsMinor);
  }
