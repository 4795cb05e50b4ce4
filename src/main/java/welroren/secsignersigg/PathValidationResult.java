package welroren.secsignersigg;

/** The outcome of one certificate path validation. */
public class PathValidationResult
{
    private final int result;
    private final String reason;


    /**
     * @param result 1 valid, 0 invalid, -1 undecided
     * @param reason why the path is not valid, or null
     */
    public PathValidationResult (int result, String reason)
    {
        this.result = result;
        this.reason = reason;
    }


    @Override
    public String toString()
    {
        return (result == 1 ? "valid" : result == 0 ? "invalid" : "undecided") + (null == reason ? "" : " (" + reason + ")");
    }
}
