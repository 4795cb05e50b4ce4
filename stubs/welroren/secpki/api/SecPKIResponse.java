// Stand-in for the SecPKI-API server library's response base class (welroren.secpki.api.SecPKIResponse).
package welroren.secpki.api;

import java.io.Serializable;

public class SecPKIResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int statusCode;
    private String statusText;

    public SecPKIResponse() {}

    public SecPKIResponse(int statusCode, String statusText)
    {
        this.statusCode = statusCode;
        this.statusText = statusText;
    }

    public int getStatusCode() { return statusCode; }

    public String getStatusText() { return statusText; }
}
