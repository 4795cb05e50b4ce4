package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * TimeStampClient requests time stamps from a timestamp server via HTTP,
 * either directly or with the given proxy settings.
 *
 * @see ProxiedHttpPostRequest
 */
public class TimeStampClient
{

	private TimeStampConfig config = null;

	private ProxySettings proxySettings = null;

	private int connectTimeout, readTimeout;

	/**
	 * Construct a client with the proxy settings and timeouts used for
	 * proxied requests and the configuration for all requests.
	 */
	public TimeStampClient (final ProxySettings proxySettings, final int connectTimeout, final int readTimeout, final TimeStampConfig config)
	{
		this.config = config;
		this.proxySettings = proxySettings;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * Low level method to request a timestamp. This method uses
	 * {@link #createClient} to create a HTTP request and receive the reply,
	 * and checks the status, nonce and message imprint of the reply.
	 *
	 * @param request The encoded time stamp request to post.
	 * @param messageDigest The message hash the reply has to contain.
	 * @param nonce The nonce value the reply has to contain.
	 * @param server The timestamp server's URL.
	 * @param username The username for HTTP authentication to the timestamp
	 *            server, <i>null</i> if there is none.
	 * @param password The password for HTTP authentication to the timestamp
	 *            server, <i>null</i> if there is none.
	 * @return the reply to the timestamp request from the server.
	 * @throws SecPkiStatusException for any occurred errors and if the request
	 *             returned a non-success status.
	 */
	public TimeStampResponse requestTimeStamp (final byte[] request, final byte[] messageDigest, final BigInteger nonce, final String server, final String username, final String password) throws SecPkiStatusException
	{
		HttpConnection client = null;

		TimeStampResponse tsResp = null;
		try
		{
			// Only the prefix "http" is checked, case-insensitively, so both http and https URLs
			// pass. A null server throws a NullPointerException, which the generic catch below
			// turns into "TSP error".
			if (!server.toLowerCase().startsWith("http")) { throw new SecPkiStatusException(316, "Invalid timestamp server URL defined: " + server); }
			// Without a config the proxied request is used.
			final boolean directConnection = null != this.config ? this.config.useDirectTimeStampConnection() : false;
			client =
					createClient(server, request, username, password, directConnection);

			client.send();

			byte[] responseBytes = null;
			try
			{
				// Any failure while reading the body becomes status 313 naming the server, rather
				// than the generic "TSP error".
				responseBytes = client.getResponse(false).getBody();
			}
			catch (final Exception ex)
			{
				Logger.logException(ex);
				throw new SecPkiStatusException(313, "Timestamp HTTP Request for " + server + " failed: " + ex.getMessage());
			}

			if (null == responseBytes) { throw new SecPkiStatusException(313, "The timestamp HTTP server at " + server + " has answered with an empty response body. Maybe wrong password configured?"); }

			Logger.logTrace("Received a response of " + responseBytes.length + " bytes from the timestamp server.");

			tsResp =
					new TimeStampResponse(responseBytes);

			// Every status other than 0 is rejected here, although TimeStampReply.verify also goes
			// on to check status 1.
			if (tsResp.getStatus() != 0) { throw new SecPkiStatusException("Timestamp request failed: " + tsResp); }

			final BigInteger retnonce = tsResp.getNonce();
			// A missing nonce counts as a failure, so a reply must echo this request's nonce to be
			// accepted.
			if (null == retnonce) { throw new SecPkiStatusException("TSP responder sent no nonce."); }
			if (!nonce.equals(retnonce)) { throw new SecPkiStatusException("TSP responder sent wrong nonce."); }

			// The signed imprint must equal messageDigest byte for byte.
			if (!ByteUtils.areEqual(messageDigest, tsResp.getMessageImprint().getHashedMessage())) { throw new SecPkiStatusException("TSP responder sent wrong message hash."); }

		}
		// We rethrow SecPkiStatusException
		catch (final SecPkiStatusException sse)
		{
			// Rethrown unchanged so that specific status codes are not wrapped into the generic
			// "TSP error" below.
			throw sse;
		}
		catch (final Exception ex)
		{
			Logger.logException(ex);
			throw new SecPkiStatusException("TSP error: " + ex.toString());
		}
		finally
		{
			if (null != client)
			{
				try
				{
					// Close failures are only logged, so they never replace the returned response
					// or an exception already being thrown.
					client.close();
				}
				catch (final Exception e)
				{
					Logger.logWarning("HTTP client for a timestamp request could not be closed: " + e.getMessage());
				}
			}
		}

		return tsResp;
	}

	/**
	 * Create a HTTP {@link HttpConnection} instance to communicate with the
	 * time stamping server. If a username or a password is supplied, a basic
	 * authentication header is added to the request.
	 *
	 * @param server The URL of the timestamp server to contact
	 * @param request The encoded time stamp request to post.
	 * @param username The username for authentication to the server, or
	 *            <i>null</i> if there is none defined.
	 * @param password The password for authentication to the server, or
	 *            <i>null</i> if there is none defined.
	 * @param directConnection If set, a {@link TimeStampPlainRequest} without the
	 *            proxy settings is created, else a
	 *            {@link TimeStampProxiedRequest}.
	 * @return A connection ready to post the timestamp request.
	 */
	private final HttpConnection createClient (final String server, final byte[] request, final String username, final String password, boolean directConnection) throws SecPkiStatusException, IOException, MalformedURLException
	{
		// 30000 is used when there is no config.
		final int timeout = null != this.config ? this.config.getTimeStampTimeout() : 30000;

		// Prepare authentication header if necessary
		Map<String, String> extraRequestHeaders = null;

		// The header is added if either value is set. A missing one becomes the text "null", e.g.
		// username "u" with a null password sends "u:null".
		if (null != username || null != password)
		{
			final String userpass = username + ":" + password;
			extraRequestHeaders = new HashMap<String, String>();
			extraRequestHeaders.put("Authorization", "Basic " + new String(Base64Coder.encode(userpass.getBytes("UTF-8"), false)));
		}


		// The plain request gets only the overall timeout. Proxy settings and the connect and read
		// timeouts apply to proxied requests only.
		if(directConnection)
		{
			return new TimeStampPlainRequest (server, timeout,
					extraRequestHeaders, request);
		}

		return new TimeStampProxiedRequest (server, this.proxySettings, this.connectTimeout, this.readTimeout, timeout, extraRequestHeaders, request);
	}

}
