package welroren.secsignersigg;

import java.text.ParseException;

/**
 * A ParseException whose error offset is also readable through getOffset().
 */
public class ParseOffsetException extends ParseException
{
    public ParseOffsetException(String s, int offset) {
    	super(s, offset);
    }

    /** Returns the character offset at which the parse error occured. */
    public int getOffset() {
        return this.getErrorOffset();
    }
}
