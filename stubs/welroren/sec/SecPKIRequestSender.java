// Stand-in for the SecPKI-API library's sender interface (welroren.sec.SecPKIRequestSender).
package welroren.sec;

import java.io.Serializable;

import welroren.secpki.api.SecPKIApiException;
import welroren.secpki.api.SecPKIRequest;

public interface SecPKIRequestSender
{
    Serializable sendRequest(SecPKIRequest request) throws SecPKIApiException;
}
