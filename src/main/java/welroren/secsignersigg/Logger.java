package welroren.secsignersigg;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides logging methods
 *
 */
public class Logger {

    private PrintWriter out;

    private LogWriter logWriter = null;
    private int maxLevel = 20;
    private TimeStampConfig config = null;

    private static volatile Logger instance = null;

    /**
     * Creates a default logger on first use with no config: level 20, and its LogWriter stays
     * disabled, so output goes only to the console.
     */
    public static synchronized Logger getInstance() {
        if (null == instance) {
            System.out.println("Automatically creating a log object.");
            instance = new Logger(null, null, 20);
        }
        return instance;
    }

    /**
     * Constructor. A Thread is activated which will write into the log file.
     * <br>
     * If the configuration is set, the maximum log level is read from it, with defaultMaxLogLevel as default.
     *
     * @param ctx config to be used - can be null
     * @param logDir - the directory to which the log files will be written
     * @param defaultMaxLogLevel - the default maximum log level
     */
    public Logger(TimeStampConfig ctx, File logDir, int defaultMaxLogLevel) {
        // set log encoding
        try {
            out = new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"), true);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is unsupported.
            out = new PrintWriter(new OutputStreamWriter(System.out), true);
        }

        config = ctx;
        // The level is read before the LogWriter starts; entries from here on are filtered by it.
        readMaxLevel(config, defaultMaxLogLevel);
        logWriter = new LogWriter(config, logDir);

        // stop the current logger if necessary
        synchronized (this.getClass()) {
            // This message still goes through the old instance, as the static field is only
            // replaced below. This is the same class monitor as getInstance and shutdown.
            if (instance != null) {
                Logger.logInfo("Closing this log object, because a new log object is being started.");
                instance.close();
            }
            // set the new instance
            instance = this;
        }
    }

    /**
     * Sets the maximum log level and stores it as a header of the log file.
     *
     * @param maxLogLevel
     *            the new maximum log level
     * @param logForced
     *            If <code>true</code>, the new value is logged, irrespective of the log level.
     * @see #getMaxLevel()
     */
    public void setMaxLevel(int maxLogLevel, boolean logForced) {
        this.maxLevel = maxLogLevel;
        // Stored as a header so each rotated log file repeats the current level.
        this.logWriter.putHeader("maxLogType", " maxLogType=" + this.maxLevel);

        if (logForced) {
            // Plain and unfiltered, so the change is logged even when maxLogLevel is below 20.
            writeForced("maxLogType=" + this.maxLevel, maxLogLevel);
        }
    }

    /**
     *
     * @return the max log level
     */
    public int getMaxLevel() {
        return this.maxLevel;
    }

    private final void readMaxLevel(TimeStampConfig ctx, int defaultMaxLogLevel) {
        if (ctx != null) {
            maxLevel = ctx.getMaxLogLevel(defaultMaxLogLevel);
        }
    }

    /**
     * Returns a timestamp.
     *
     * @param d
     *            The date.
     * @return a timestamp.
     */
    protected static String formatDate(Date d) {
        String date;
        try {
            // Output looks like "dd.MM.yyyy HH:mm:ss:SSS". On failure Date.toString is used
            // instead and the failure is logged at level 0.
            date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS").format(d);
        } catch (Exception e) {
            Logger.logAtLevel("SimpleDateFormat: " + e.getMessage(), 0);
            date = d.toString();
        }
        return date;
    }

    /**
     * Appends a timestamp using a Date object
     *
     * @param event
     *            The log entry to be filled.
     * @param level
     *            severity level
     * @param message
     *            the message to send
     */
    protected void fillEntry(LogEvent event, Integer level, String message) {
        // The id is reset to 0 first; setThreadName then overwrites it if the name carries one.
        event.resetThreadId();
        event.setThreadName(Thread.currentThread().getName());
        event.setMessage(message);
        event.setLevel(level);
        event.setTimestamp(new Date());
    }

    public static void logAtLevel(String message, int level) {
        getInstance().writeEntry(message, level);
    }

    /**
     * Log a simple message at level 20.
     *
     * @param message
     *            the text to write to the log file
     */
    public static void logMessage(String message) {
        getInstance().writeEntry(message, 20);
    }

    /**
     * Log an error at level 0, with the product version appended.
     *
     * @param message
     *            the text to write to the log file
     */
    public static void logError(String message) {
        String versionedMsg = appendVersion(message);
        getInstance().writeEntry(versionedMsg, 0);
    }

    /**
     * Log a warning at level 10.
     *
     * @param message
     *            the text to write to the log file
     */
    public static void logWarning(String message) {
        getInstance().writeEntry(message, 10);
    }

    /**
     * Log an informational message at level 20.
     *
     * @param message
     *            the text to write to the log file
     */
    public static void logInfo(String message) {
        getInstance().writeEntry(message, 20);
    }

    /**
     * Log a debug message at level 40.
     *
     * @param message
     *            the text to write to the log file
     */
    public static void logDebug(String message) {
        getInstance().writeEntry(message, 40);
    }

    /**
     * Log a trace at level 50.
     *
     * @param message
     *            the text to write to the log file
     */
    public static void logTrace(String message) {
        getInstance().writeEntry(message, 50);
    }

    /**
     * Log a verbose message at level 60.
     *
     * @param message
     *            the text to write to the log file
     */
    public static void logVerbose(String message) {
        getInstance().writeEntry(message, 60);
    }

    protected static String appendVersion(String message) {
        String versionStr = " (Version " + ProductInfo.getVersion() + ")";
        return (message + versionStr);
    }

    /**
     * write the message into queue which is rewritten by LogWriter
     *
     * @param message
     *            the text to write to the log file
     * @param level
     *            of the log entry
     * @return the formatted entry, or null if the level is above the maximum level
     */
    public String writeEntry(String message, int level) {
        String entry = null;
        // Lower numbers are more severe: 0 error, 10 warning, 20 info, 40 debug, 50 trace, 60
        // verbose. With maxLevel 20, debug is dropped and warnings pass.
        if (level <= this.maxLevel) {
            LogEvent le = new LogEntry();
            fillEntry(le, level, message); //$NON-NLS-1$

            entry = formatEntry(le);
            // The console line is printed at once; the file line is written later by the LogWriter
            // thread.
            out.println(entry);

            LogWriter writer = this.logWriter; // close() in another thread may null the field
            if (writer != null) {
                writer.enqueue(le);
            }
        }
        return entry;
    }

    public void writeForced(String message, int level) {
        LogEvent le = null;

        le = new LogEntry();
        fillEntry(le, level, message); //$NON-NLS-1$
        le.setPlain(true);

        String entry = formatEntry(le);
        out.println(entry);

        LogWriter writer = this.logWriter; // close() in another thread may null the field
        if (writer != null) {
            writer.enqueue(le);
        }
    }

    /**
     * Format Log-Entry.
     *
     * @param le
     *            The LogEvent to be formatted.
     * @return formatted string
     */
    protected static String formatEntry(LogEvent le) {
        // Layout: "<date> <thread>: [ERROR: |WARNING: ]<message>". The prefix appears only for
        // levels exactly 0 or 10 and never for plain entries.
        StringBuilder entry = new StringBuilder(formatDate(le.getTimestamp())).append(" ").append(le.getThreadName())
                .append(": ");

        if (!le.isPlain()) {
            // Unboxes the level, so an entry without a level throws NullPointerException here.
            switch (le.getLevel()) {
                case 0:
                    entry.append("ERROR: ");
                    break;
                case 10:
                    entry.append("WARNING: ");
                    break;
                default:
                    break;
            }
        }

        entry.append(StringUtils.sanitize(le.getMessage()));
        return entry.toString();
    }

    /**
     * Logged at level 20, not as an error. A LoggedException adds its details between the text and
     * the stack trace.
     */
    public static void logException(Throwable t) {
        CharArrayWriter caw = new CharArrayWriter();
        t.printStackTrace(new PrintWriter(caw));
        if (t instanceof LoggedException) {
            logMessage(t + "\n" + ((LoggedException) t).getDetails() + "\n" + caw.toString());
        } else {
            logMessage(t + " " + caw.toString());
        }
    }

    public static void logExceptionWithMessage(Throwable t, String s) {
        CharArrayWriter caw = new CharArrayWriter();
        t.printStackTrace(new PrintWriter(caw));
        if (t instanceof LoggedException) {
            logMessage(s + "\n" + ((LoggedException) t).getDetails() + "\n" + caw.toString());
        } else {
            logMessage(s + " " + caw.toString());
        }
    }

    /**
     * Closes the Logger instance.
     */
    public void close() {
        // stop lets the writer thread drain the queue before closing the file. The static instance
        // is cleared whichever logger it holds, so the next static call creates a default logger.
        if (logWriter != null) {
            logWriter.stop();
        }
        logWriter = null;
        config = null;

        synchronized (this.getClass()) {
            instance = null;
        }
    }

    /**
     * Closes the Logger and removes the instance from the static field
     */
    public static synchronized void shutdown() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }
}
