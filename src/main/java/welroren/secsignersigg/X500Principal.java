package welroren.secsignersigg;

import java.text.ParseException;
import java.util.List;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * A distinguished name that keeps its DER bytes exactly as received (over the JDK's X500Principal).
 */
public class X500Principal
{
    private final byte[] encoded;
    private final javax.security.auth.x500.X500Principal principal;


    public X500Principal(byte[] encoded) throws ParseException
    {
        try
        {
            principal = new javax.security.auth.x500.X500Principal(encoded);
        }
        catch (IllegalArgumentException e)
        {
            throw new ParseException("Invalid distinguished name: " + e.getMessage(), 0);
        }
        this.encoded = encoded.clone();
    }


    /** RFC 2253 form */
    public String getName()
    {
        return principal.getName();
    }


    /** The most specific common name, or null */
    public String getCommonName()
    {
        try
        {
            List<Rdn> rdns = new LdapName(getName()).getRdns();
            for (int i = rdns.size() - 1; i >= 0; i--)
                if (rdns.get(i).getType().equalsIgnoreCase("CN"))
                    return rdns.get(i).getValue().toString();
        }
        catch (InvalidNameException e)
        {
            Logger.logWarning("Cannot split the name " + getName() + ": " + e.getMessage());
        }
        return null;
    }


    public byte[] getEncoded()
    {
        return encoded.clone();
    }


    @Override
    public boolean equals(Object other)
    {
        return other instanceof X500Principal && principal.equals(((X500Principal)other).principal);
    }


    @Override
    public int hashCode()
    {
        return principal.hashCode();
    }


    @Override
    public String toString()
    {
        return getName();
    }
}
