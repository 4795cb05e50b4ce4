package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTest {

    @TempDir
    Path dir;

    private final PrintStream realOut = System.out;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeEach
    void capture() {
        System.setOut(new PrintStream(console, true));
    }

    @AfterEach
    void restore() {
        Logger.shutdown();
        System.setOut(realOut);
    }

    private String console() {
        return console.toString(StandardCharsets.UTF_8);
    }

    /** Waits for the asynchronous LogWriter until the file holds the text. */
    private static String waitFor(File file, String text) throws Exception {
        String content = "";
        for (int i = 0; i < 100 && !content.contains(text); i++) {
            Thread.sleep(20);
            content = file.exists() ? Files.readString(file.toPath()) : "";
        }
        return content;
    }

    @Test
    void logsAtOrBelowLevelToConsoleAndFile() throws Exception {
        new Logger(ConfigTest.config(""), dir.toFile(), 20);
        Logger.logDebug("hidden debug");
        Logger.logWarning("x");
        Logger.logInfo("some info");
        Logger.logError("boom");

        String line = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d:\\d{3} main: ";
        assertTrue(console().matches("(?s).*" + line + "WARNING: x\\R.*"), console());
        assertTrue(console().matches("(?s).*" + line + "some info\\R.*"));
        assertTrue(console().matches("(?s).*" + line + "ERROR: boom \\(Version [^)]+\\)\\R.*"));
        String file = waitFor(dir.resolve("vendor.log").toFile(), "ERROR: boom");
        assertTrue(file.indexOf("START LOGGING") < file.indexOf("WARNING: x"), file);
        assertTrue(file.contains("main: ERROR: boom (Version "));
        assertFalse(console().contains("hidden debug"));
        assertFalse(file.contains("hidden debug"));
    }

    @Test
    void levelFromConfigurationAndSetMaxLevel() throws Exception {
        Logger logger = new Logger(ConfigTest.config("log.level=10\nlog.enabled=off"), dir.toFile(), 20);
        assertNull(logger.writeEntry("info", 20));
        assertNotNull(logger.writeEntry("warn", 10));
        logger.setMaxLevel(40, false);
        Logger.logDebug("now shown");
        assertTrue(console().contains("main: now shown"));
        Logger.logWarning("a\u001b[31mb\u0000c\td");
        assertTrue(console().contains("main: WARNING: a[31mbc\td"));
        logger.writeForced("plain", 0);
        assertTrue(console().contains("main: plain"));
        Logger.logException(new LoggedException("failed", "the details"));
        assertTrue(console().contains("failed\nthe details\n"));
        assertFalse(dir.resolve("vendor.log").toFile().exists());
    }

    @Test
    void dailyRotationNamesTheFileByDay() throws Exception {
        Date now = new Date();
        new Logger(ConfigTest.config("log.dailyrotation=on"), dir.toFile(), 20);
        assertTrue(dir.resolve("vendor" + new SimpleDateFormat("dd").format(now) + ".log").toFile().exists());

        Path sub = Files.createDirectory(dir.resolve("sub"));
        new Logger(ConfigTest.config("log.dailyrotation=on\nlog.fulldate=on\nlog.directory=" + sub), null, 20);
        assertTrue(sub.resolve("vendor" + new SimpleDateFormat("yyyyMMdd").format(now) + ".log").toFile().exists());
    }

    @Test
    void zipperReplacesLogWithGzip() throws Exception {
        File log = dir.resolve("vendor09.log").toFile();
        byte[] content = "line 1\nline 2\n".repeat(1000).getBytes(StandardCharsets.UTF_8);
        Files.write(log.toPath(), content);
        LogFileZipper zipper = new LogFileZipper(log);
        zipper.start();
        zipper.join();
        assertFalse(log.exists());
        try (InputStream in = new GZIPInputStream(Files.newInputStream(dir.resolve("vendor09.log.gz")))) {
            assertArrayEquals(content, in.readAllBytes());
        }

        LogFileZipper missing = new LogFileZipper(dir.resolve("none.log").toFile());
        missing.start();
        missing.join();
        assertFalse(dir.resolve("none.log.gz").toFile().exists());
        assertTrue(console().contains("ERROR: Could not zip yesterday's log file"));
    }
}
