package welroren.secsignersigg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A logfile zipper
 */
public class LogFileZipper extends Thread {
	private File logFile = null;

	public LogFileZipper(File logFile) {
		this.logFile = logFile;
	}

	/**
	 * Runs on its own thread. The source is deleted only after both streams are closed, since the
	 * gzip stream finishes its output on close.
	 */
	@Override
	public void run() {
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// open stream to the file to be zipped
			Logger.logDebug("Zipping yesterday's log file " + logFile.getAbsolutePath());
			// The output is the same path plus ".gz"; an existing file there is overwritten.
			inStream = new FileInputStream(logFile);

			// open output stream to the zipped file
			outStream = new GZIPOutputStream(new FileOutputStream(logFile.getAbsolutePath() + ".gz"));

			// copy contents from the input stream to the output stream
			StreamUtil.copy(inStream, outStream);
		} catch (Exception e) {
			Logger.logError("Could not zip yesterday's log file " + logFile.getAbsolutePath() + ": " + e.getMessage());
			// On any failure the source file is kept and no deletion is tried.
			return;
		} finally {
			if (null != inStream) {
				try {
					inStream.close();
				} catch (IOException e) {
					Logger.logError("Could not close yesterday's log file " + logFile.getAbsolutePath() + " after zipping it: " + e.getMessage());
				}
			}
			if (null != outStream) {
				try {
					outStream.close();
				} catch (IOException e) {
					Logger.logError("Could not close the zipped yesterday's log file " + logFile.getAbsolutePath() + ".gz: " + e.getMessage());
				}
			}
		}

		// remove the old log file once it has been zipped
		Logger.logDebug("Deleting yesterday's log file " + logFile.getAbsolutePath() + " since the zipping has finished.");
		logFile.delete();
	}
}
