package welroren.secsignersigg;

/**
 * Base of the SecPKI clients: holds the options they were set up with.
 */
public abstract class AbstractSecPkiBase
{
    private Object rawOptions;

    protected Object getRawOptions()
    {
        return rawOptions;
    }

    protected void setRawOptions(Object options)
    {
        rawOptions = options;
    }

    /**
     * Forgets the session data; the options stay.
     */
    public void reset()
    {
        Logger.logDebug("SecPKI client reset");
    }
}
