package welroren.secsignersigg;

/** The outcome of one certificate path validation. */
public class PathValidationResult
{
    private final DssCertificate[] path;
    private final int result;
    private final String reason;


    /**
     * @param path the certificate path, the validated certificate first
     * @param result 1 valid, 0 invalid, -1 undecided
     * @param reason why the path is not valid, or null
     */
    public PathValidationResult (DssCertificate[] path, int result, String reason)
    {
        this.path = path;
        this.result = result;
        this.reason = reason;
    }


    public DssCertificate[] getPath()
    {
        return path;
    }


    @Override
    public String toString()
    {
        return "path of " + path.length + " certificate(s): " + (result == 1 ? "valid" : result == 0 ? "invalid" : "undecided")
            + (null == reason ? "" : " (" + reason + ")");
    }
}
