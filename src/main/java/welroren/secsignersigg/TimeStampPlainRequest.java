package welroren.secsignersigg;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

/**
 * An instance of HttpPostRequest that posts a timestamp request without proxy
 * settings.
 */
public class TimeStampPlainRequest extends HttpPostRequest {

    /**
     * Uses the same timestamp-query content type as the proxied request, but involves no proxy
     * settings.
     */
    public TimeStampPlainRequest(final String url, final int timeout, final Map<String, String> extraRequestHeaders, final byte[] request) throws MalformedURLException, IOException, SecPkiStatusException {
        super(url, timeout, extraRequestHeaders, request, "application/timestamp-query", null);
    }
}
