package welroren.secsignersigg;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;

/**
 * A message digest (the JDK's) chosen by its object identifier; SHA-1 by default.
 */
public class DigestEngine
{
    private static final String[][] ALGORITHMS = {
        {Asn1ObjectIdentifier.SHA1, "SHA-1"},
        {Asn1ObjectIdentifier.SHA256, "SHA-256"},
        {Asn1ObjectIdentifier.SHA384, "SHA-384"},
        {Asn1ObjectIdentifier.SHA512, "SHA-512"},
    };

    private final String oid;
    private final java.security.MessageDigest md;


    public DigestEngine()
    {
        oid = Asn1ObjectIdentifier.SHA1;
        md = create("SHA-1");
    }


    /** @throws ParseException for a digest algorithm that is not known */
    public DigestEngine(String oid) throws ParseException
    {
        this.oid = oid;
        String name = getName(oid);
        if (name == null)
            throw new ParseException("Unknown digest algorithm " + oid, 0);
        md = create(name);
    }


    /** The JDK's name of the digest with that object identifier, or null */
    public static String getName(String oid)
    {
        for (String[] alg : ALGORITHMS)
            if (alg[0].equals(oid))
                return alg[1];
        return null;
    }


    private static java.security.MessageDigest create(String name)
    {
        try
        {
            return java.security.MessageDigest.getInstance(name);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("The JDK lacks " + name, e);
        }
    }


    public String getOid()
    {
        return oid;
    }


    public void update(byte[] input)
    {
        md.update(input);
    }


    /** Completes the digest and resets the engine */
    public byte[] digest()
    {
        return md.digest();
    }
}
