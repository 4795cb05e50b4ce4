package welroren.secsignersigg;

/**
 * An exception carrying details that are written to the log with it.
 */
public class LoggedException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String details;

    public LoggedException(String message, String details) {
        super(message);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
