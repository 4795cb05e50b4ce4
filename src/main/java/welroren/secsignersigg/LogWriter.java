package welroren.secsignersigg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Handles logging asynchronously.
 */
public class LogWriter implements Runnable {

	private LinkedList<LogEvent> queue = new LinkedList<LogEvent>();
	private boolean enabled = false;
	private String fileName = new String("log.txt");
	private File directory = null;
	private boolean dailyRotation = false;
	private boolean fullDateNames = false;
	private boolean zipOnRotate = false;
	private Date rotationDate = new Date();
	private volatile boolean stopped = false;
	private File currentFile;
	private OutputStream stream = null;
	private final String lineSeparator = StringUtils.getLineSeparator();
	private HashMap<String, String> headers = new HashMap<String, String>();
	private PrintWriter console = null;

	/**
	 * Public constructor. It also creates and starts a new Thread for rewriting the queue to the file.
	 *
	 * @param context
	 *            The logger properties.
	 * @param logDir
	 *            directory for the log files.
	 */
	public LogWriter(final TimeStampConfig context, final File logDir) {
		console = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);

		this.directory = logDir;
		// Config must be applied before opening, as it sets enabled, the directory and the file
		// name.
		applyConfig(context);

		if (enabled) {
			openLogFile();
		}

		// The thread starts last, after the file is open. As a daemon it does not keep the JVM
		// alive, so entries still queued at exit can be lost.
		Thread t = new Thread(this);
		// The name "LogMgr-<id>><pid>" lets LogEntry read the id between '-' and '>'.
		t.setName("LogMgr-" + ThreadUtils.getThreadId(t) + ">" + ThreadUtils.getProcessId());
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Reads the configuration that controls logging.
	 *
	 * @param timeConfig
	 *            the logging configuration
	 */
	private final void applyConfig(TimeStampConfig timeConfig) {
		if (timeConfig != null) {
			this.enabled = timeConfig.isLogEnabled();
			this.fileName = timeConfig.getLogFileName();

			String s = timeConfig.getLogDirectory();
			if (null != s) {
				// overwrite the directory parameter argument
				this.directory = new File(s);
			}

			this.dailyRotation =timeConfig.isDailyLogRotation();
			this.fullDateNames =timeConfig.useFullDateInLogName();
			this.zipOnRotate =timeConfig.isZipOldLogs();

			// With enabled true the message reads "Log messages to ...", otherwise "Do not log
			// messages to ...".
			StringBuilder sb = new StringBuilder();
			sb.append("og messages to '").append(this.directory).append("' with level ").append(timeConfig.getMaxLogLevel(20))
				.append(" according to ").append(timeConfig.getClass().getName()).append("");

			// trace
			LogEvent le = new LogEntry();
			le.setLevel(60);
			le.setThreadName(Thread.currentThread().getName());
			le.setTimestamp(new Date());
			le.setMessage((this.enabled ? "L" : "Do not l") + sb.toString());
			// Printed to the console at once, whatever the max level, and also queued for the
			// file.
			console.println(Logger.formatEntry(le));
			this.enqueue(le);
		}
	}

	public void putHeader(String key, String value) {
		this.headers.put(key, value);
	}

	/**
	 * Opens the Log file.
	 */
	private final void openLogFile() {
		// an open stream means the file is reopened after a rotation
		boolean reopen = (this.stream != null);

		if (this.dailyRotation) {
			this.currentFile = todaysFile();
			// Must be set before writeEntry below, which calls rotateIfNeeded; an old date here
			// would start the rotation again.
			this.rotationDate = new Date();
		} else {
			this.currentFile = new File(directory, this.fileName);
		}

		deleteStaleFile(this.currentFile);

		try {
			// Append is the opposite of reopen: the first open appends to a file deleteStaleFile
			// kept, while a reopen after rotation truncates.
			this.stream = new FileOutputStream(this.currentFile.getAbsolutePath(), !reopen);

			if (this.stream == null) {
				throw new IOException("problems opening logfile " + this.currentFile.getAbsolutePath()); //$NON-NLS-1$
			}

			if (reopen) {
				String restart = Logger.formatDate(new Date()) + " continued..." + this.lineSeparator;
				byte[] out = restart.getBytes(StandardCharsets.UTF_8);
				this.stream.write(out);

				// On reopen the headers are replayed, with the one matching secPKILicence (any
				// case) written last.
				if (null != this.headers) {
					String licenseKey = "secPKILicence";

					for (String key : this.headers.keySet()) {
						if (!key.equalsIgnoreCase(licenseKey)) {
							String value = this.headers.get(key);
							String recordTime = Logger.formatDate(new Date());
							String logTime = recordTime + value + this.lineSeparator;
							byte[] b = logTime.getBytes(StandardCharsets.UTF_8);
							this.stream.write(b);
						} else {
							// Keeps the key's actual spelling so the get below finds it.
							licenseKey = key;
						}
					}

					String value = this.headers.get(licenseKey);
					String recordTime = Logger.formatDate(new Date());
					String logTime = recordTime + value + this.lineSeparator;
					byte[] b = logTime.getBytes(StandardCharsets.UTF_8);
					this.stream.write(b);
				}
			}
			System.out.println("open logfile " + this.currentFile.getAbsolutePath());
		} catch (IOException e) {
			this.enabled = false;
			System.err.println("Problems opening logfile " + this.currentFile.getAbsolutePath() + ": " + e.getMessage());
			return;
		}

		// The start banner is written only on the first open; the version line follows every open.
		if (!reopen) {
			writeEntry(createStartEntry());
		}		

		writeEntry(createVersionEntry());
	}

	/**
	 * Creates the standard log entry (start entry).
	 *
	 * @return the LogEvent marking the start of logging.
	 */
	private static LogEvent createStartEntry() {
		LogEvent le = new LogEntry();
		le.resetThreadId();
		le.setThreadName(Thread.currentThread().getName());
		le.setMessage("**************** START LOGGING ****************"); //$NON-NLS-1$
		le.setLevel(20);
		le.setTimestamp(new Date());
		return le;
	}

	private static LogEvent createVersionEntry() {
		LogEvent le = new LogEntry();
		le.resetThreadId();
		le.setThreadName(Thread.currentThread().getName());
		le.setMessage("Java version is " + System.getProperty("java.version")); //$NON-NLS-1$ //$NON-NLS-2$
		le.setLevel(20);
		le.setTimestamp(new Date());
		return le;
	}

	/**
	 * Removes an old log file: it is deleted unless it was last modified in the current year and month on the same
	 * day of the week as today.
	 *
	 * @param logFile
	 *            the old log file
	 */
	protected void deleteStaleFile(File logFile) {
		// If today is a Tuesday, a file last changed on any Tuesday of this month and year is kept
		// and appended to. A file from last month with the same day-number name is deleted.
		if (logFile.exists()) {
			Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(new Date());
			Calendar logCal = Calendar.getInstance();
			logCal.setTime(new Date(logFile.lastModified()));
			boolean fromSameMonth = ((nowCal.get(Calendar.YEAR) == logCal.get(Calendar.YEAR))
					&& (nowCal.get(Calendar.MONTH) == logCal.get(Calendar.MONTH)) && (nowCal
					.get(Calendar.DAY_OF_WEEK) == logCal.get(Calendar.DAY_OF_WEEK)));

			if (!fromSameMonth) {
				logFile.delete();
			}
		}
	}

	/**
	 * Inserts LogEvent into list.
	 *
	 * @param event
	 *            the LogEvent
	 */
	protected synchronized void enqueue(LogEvent event) {
		this.queue.addLast(event);
		// Only one consumer thread waits here, so notify is enough.
		notify();
	}

	/**
	 * Takes the next entry from the queue, waiting while it is empty.
	 *
	 * @return the next entry, or null once logging has been stopped
	 */
	private final synchronized LogEntry dequeue() {
		// Returns null only when stopped and the queue is empty, so entries queued before stop are
		// still written.
		while (this.queue.isEmpty()) {
			if (stopped) {
				return null;
			} else {
				try {
					// An interrupt is only reported; the loop then waits again.
					wait();
				} catch (InterruptedException e) {
					System.out.println("InterruptedException by wait() in removefirst of LogMgr");
				}
			}
		}
		// The queue must hold LogEntry objects only, or this cast fails.
		return (LogEntry) this.queue.removeFirst();
	}

	/**
	 * Writes a new line to logfile
	 *
	 * @param e
	 *            the entry to write
	 */
	private final void writeEntry(LogEvent e) {
		// Rotation is checked before every write, so a new day's file starts with its first entry,
		// not at midnight.
		rotateIfNeeded();

		byte[] out = Logger.formatEntry(e).getBytes(StandardCharsets.UTF_8);
		try {
			this.stream.write(out);
			this.stream.write(this.lineSeparator.getBytes(StandardCharsets.UTF_8));
			this.stream.flush();
		} catch (IOException e2) {
			System.err.println("Error writing to log file: " + e2.getMessage());
		}
	}

	/**
	 * Rotates log file to a new day rotation date, and optionally zips the old one.
	 */
	private final void rotateIfNeeded() {
		Calendar rotate = Calendar.getInstance();
		rotate.setTime(this.rotationDate);
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());

		// Only the day of month is compared, so two dates with the same day number in different
		// months count as the same day.
		if (this.dailyRotation && rotate.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
			// Taken before openLogFile replaces currentFile; the zipper gets the closed old file.
			File oldFile = this.currentFile;

			closeStream();
			openLogFile();

			if (this.zipOnRotate) {
				LogFileZipper z = new LogFileZipper(oldFile);
				z.start();
			}
		}
	}

	/**
	 * Runs the thread to rewrite the queue to the logfile.
	 */
	@Override
	public void run() {
		while (true) {
			LogEntry e = dequeue();

			if (e == null) {
				break;
			} else {
				// Entries are still dequeued while disabled, just not written. Entries made on
				// this writer thread are skipped.
				if (!isOwnThread(e) && enabled) {
					writeEntry(e);
				}
			}
		}

		closeStream();
		System.out.println("Logging stopped");
	}

	/**
	 * Entries made by the current thread itself are not written.
	 *
	 * @return <code>true</code> if the entry was made by the current thread.
	 */
	protected boolean isOwnThread(LogEntry le) {
		return Thread.currentThread().getName().equals(le.getThreadName());
	}

	/**
	 * Stops logging, marks the logger as stopped.
	 */
	protected synchronized void stop() {
		this.stopped = true;
		notifyAll();
	}

	/**
	 * Closes the log stream.
	 */
	private final void closeStream() {
		// The field is not cleared after close. openLogFile relies on a non-null stream to detect
		// a reopen.
		if (this.stream != null) {
			try {
				this.stream.flush();
				this.stream.close();
			} catch (IOException e) {
				System.err.println("Error closing the log file: " + e.getMessage());
			}
		}
	}

	/**
	 * Calculates todays log file name.
	 *
	 * @return the file name
	 */
	private final File todaysFile() {
		// Full names use all eight digits as the number. Otherwise only the last two are used, so
		// a date ending in "05" gives 5.
		String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int day = 0;
		if (this.fullDateNames) {
			day = Integer.valueOf(date);
		} else {
			day = Integer.valueOf(date.substring(6));
		}

		return fileFor(day);
	}

	/**
	 * Formats the file name for the specified day.
	 *
	 * @param day
	 *            a day number
	 * @return path to log file
	 */
	protected File fileFor(int day) {
		return new File(this.directory, buildFileName(day));
	}

	/**
	 * Builds the file name.
	 *
	 * @param day
	 *            day of month
	 * @return file name.
	 */
	protected String buildFileName(int day) {

		if (this.fileName == null) {
			throw new NullPointerException("log filename is null");
		}

		// Pads to two digits and inserts them before the last '.': "log.txt" with 5 gives
		// "log05.txt", and "log" gives "log05". Eight-digit full dates are used as they are.
		String dayString = Integer.toString(day);

		if (dayString.length() < 2) {
			dayString = "0" + dayString;
		}

		String name = new String(this.fileName);

		int index = name.lastIndexOf(".");

		String extension = name.substring(index + 1);

		String ret;

		if (index == -1) {
			ret = name + dayString;
		} else {
			ret = name.substring(0, index) + dayString + "." + extension;
		}

		return ret;
	}
}
