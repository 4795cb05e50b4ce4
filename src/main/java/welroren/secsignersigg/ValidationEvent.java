package welroren.secsignersigg;

import java.util.Date;

/**
 * An event of a signature, timestamp or certificate validation, identified by
 * its code (e.g. 42 message imprint OK, 6012 imprint mismatch, 6037 signer not
 * allowed to sign timestamps, 1003 timestamp time).
 */
public class ValidationEvent
{
    private final int code;
    private final Date date;


    public ValidationEvent (int code)
    {
        this(code, null);
    }


    public ValidationEvent (int code, Date date)
    {
        this.code = code;
        this.date = date;
    }


    public int getCode()
    {
        return code;
    }


    @Override
    public String toString()
    {
        return "ValidationEvent " + code + (null == date ? "" : " at " + date);
    }
}
