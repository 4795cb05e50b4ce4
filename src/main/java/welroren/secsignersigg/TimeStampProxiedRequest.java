package welroren.secsignersigg;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

/**
 * An instance of ProxiedHttpPostRequest adapted for timestamping. Timestamp
 * requests are sent with a specific content type ("application/timestamp-query"
 * ).
 */
public class TimeStampProxiedRequest extends ProxiedHttpPostRequest
{

    public TimeStampProxiedRequest (final String timestampServer, final ProxySettings proxySettings, final int connectTimeout, final int readTimeout, final int timeout, final Map<String, String> extraRequestHeaders, final byte[] request) throws MalformedURLException, IOException,
            SecPkiStatusException
    {
        // The overall timeout is passed in addition to the connect and read timeouts. The literal
        // null, true and false arguments are the same for every timestamp request.
        super(timestampServer, proxySettings, connectTimeout, readTimeout, null, true, timeout, extraRequestHeaders, request, "application/timestamp-query", false);
    }
}
