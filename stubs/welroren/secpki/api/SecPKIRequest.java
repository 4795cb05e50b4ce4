// Stand-in for the SecPKI-API server library's request base class (welroren.secpki.api.SecPKIRequest),
// written from the client's calls only.
package welroren.secpki.api;

import java.io.Serializable;

public abstract class SecPKIRequest implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    private String orgShortName;
    private String customerRequestId;

    public String getOrgShortName() { return orgShortName; }

    public void setOrgShortName(String orgShortName) { this.orgShortName = orgShortName; }

    public String getCustomerRequestId() { return customerRequestId; }
}
