/*
 * Holds one log record (message, level, timestamp, thread name and a plain flag) as a mutable
 * bean. setThreadName also pulls a numeric thread id out of the name.
 */
package welroren.secsignersigg;

import java.util.Date;

/**
 * LogEvent implementation.
 *
 */
public class LogEntry implements LogEvent {
	private static final long serialVersionUID = 100001L;

	private String threadName = new String("");
	private Integer threadId;

	private String message;
	private Integer level;

	protected Date timestamp;
	
	private boolean plain = false;
	
	/**
	 * Empty Constructor.
	 */
	public LogEntry() {
	}
	
	@Override
	public void resetThreadId() {
		// Zero is the id kept when the name yields none; Logger.fillEntry resets it first and then
		// lets setThreadName overwrite it.
		this.threadId = new Integer(0);
	}	

	@Override
	public Date getTimestamp() {
		return this.timestamp;
	}

	@Override
	public Integer getLevel() {
		return this.level;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public String getThreadName() {
		return this.threadName;
	}

	@Override
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public void setLevel(Integer mLevel) {
		level = mLevel;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public void setThreadName(String threadName) {
		// need to extract the numeric thread id out of the thread name string
		int ind = threadName.indexOf("-");
		// The digits between the first '-' and the next '>' (or the end of the name) become the
		// id, so "LogMgr-12>345" gives 12. Non-numeric text leaves the previous id in place.
		if (ind != -1) {
			int ind2 = threadName.indexOf(">", ind + 1);
			if (ind2 < 0)
				ind2 = threadName.length();

			try {
				this.threadId = new Integer(Integer.parseInt(threadName.substring(ind + 1, ind2)));
			}
			catch (NumberFormatException e) {}
		}
		this.threadName = threadName;		
	}

	@Override
	public boolean isPlain() {
		return this.plain;
	}

	@Override
	public void setPlain(boolean plain) {		
		this.plain = plain;
	}
}
