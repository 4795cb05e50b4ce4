package welroren.secsignersigg;

/**
 * One extension of an X.509 certificate.
 */
public class CertificateExtension
{
    protected final String oid;
    protected final boolean critical;
    protected final byte[] value;


    /** @param value the DER encoding inside extnValue */
    public CertificateExtension(String oid, boolean critical, byte[] value)
    {
        this.oid = oid;
        this.critical = critical;
        this.value = value;
    }


    @Override
    public String toString()
    {
        return oid + (critical ? " (critical): " : ": ") + HexEncoder.encode(value);
    }
}
