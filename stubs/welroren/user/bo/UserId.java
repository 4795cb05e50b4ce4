// Stand-in for the SecPKI-API library's user identifier (welroren.user.bo.UserId); the client only holds one.
package welroren.user.bo;

import java.io.Serializable;

public class UserId implements Serializable
{
    private static final long serialVersionUID = 1L;
}
