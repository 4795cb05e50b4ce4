/*
 * Contract for a mutable log record that Logger fills, formats and hands to LogWriter. The plain
 * flag lets formatEntry leave out the ERROR/WARNING prefix.
 */
package welroren.secsignersigg;

import java.util.Date;

/**
 * Interface defining a log event type.<br>
 *
 */

public interface LogEvent {
    public void resetThreadId();

    public void setThreadName(String threadName);

    public String getThreadName();

    public void setMessage(String message);

    public String getMessage();

    public void setLevel(Integer level);

    public Integer getLevel();

    public void setTimestamp(Date timestamp);

    public Date getTimestamp();

    public boolean isPlain();

    public void setPlain(boolean plain);
}
