package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @TempDir
    Path dir;

    private final PrintStream realOut = System.out;

    @AfterEach
    void restore() {
        Logger.shutdown();
        System.setOut(realOut);
    }

    static SecSignerConfig config(String text) throws Exception {
        Properties p = new Properties();
        p.load(new StringReader(text));
        return new SecSignerConfig(new ConfigSource(p));
    }

    /** Console output of a Logger at level 20 started on the given configuration. */
    private ByteArrayOutputStream captureLog(SecSignerConfig cfg) {
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        new Logger(cfg, dir.toFile(), 20);
        return console;
    }

    @Test
    void configurationValuesAndDefaults() throws Exception {
        SecSignerConfig cfg = config("welroren.secsigner.signaturelimit=5\n"
                + "welroren.dialog.warning.color=10, 20,30\n"
                + "welroren.secsigner.autoclose=on\n"
                + "welroren.secsigner.allowsignaturereplacement=off\n"
                + "welroren.secsigner.timestampserver.url=http://ts0\n"
                + "welroren.secsigner.timestampserver.2.url=http://ts2\n"
                + "welroren.secsigner.embeddedsignatureextension=.pdf; .xml\n"
                + "welroren.dialog.button.background.color=1,2,3\n");
        assertEquals(5, cfg.getSignatureLimit());
        assertEquals(220, cfg.getPdfAnnotationWidth());
        assertEquals(new Color(10, 20, 30), cfg.getWarningColor());
        assertEquals(new Color(0, 255, 0), cfg.getPseudonymColor());
        assertTrue(cfg.isAutoClose());
        assertFalse(cfg.isSignatureReplacementAllowed());
        assertTrue(cfg.isResignFilesInDirectory());
        assertEquals("http://ts0", cfg.getTimestampServerUrl(0));
        assertEquals("http://ts2", cfg.getTimestampServerUrl(2));
        assertNull(cfg.getTimestampServerUrl(1));
        assertEquals("welroren.secsigner.timestampserver.3.certfilename", cfg.getTimestampServerCertFileNameKey(3));
        assertFalse(cfg.isNotEmbeddedSignatureExtension("pdf"));
        assertFalse(cfg.isNotEmbeddedSignatureExtension(".XML"));
        assertTrue(cfg.isNotEmbeddedSignatureExtension("txt"));
        assertTrue(config("").isNotEmbeddedSignatureExtension("pdf"));
        assertEquals(".pkcs7", cfg.getPkcs7SignatureExtension());
        // delegated appearance settings
        assertEquals(new Color(1, 2, 3), cfg.getButtonBackgroundColor());
        assertEquals(cfg.getBorderColor(), cfg.getFrameColor());
        assertEquals(25, cfg.getButtonHeight());
    }

    @Test
    void securityLevel() throws Exception {
        ByteArrayOutputStream console = captureLog(config(""));
        assertTrue(config("").isHighSecurityLevel());
        assertTrue(config("").isNotLowSecurityLevel());
        assertFalse(console.toString().contains("WARNING"));

        assertFalse(config("welroren.secsigner.autosign=on").isHighSecurityLevel());
        assertTrue(console.toString().contains(
                "main: WARNING: Configuration is not on a high security level, because the signature starts automatically."),
                console.toString());
        assertTrue(config("welroren.secsigner.autosign=on").isNotLowSecurityLevel());
        assertFalse(config("welroren.secsigner.checkcacert=off").isNotLowSecurityLevel());
        assertFalse(config("welroren.secsigner.usepinpad=off").isHighSecurityLevel());
        assertFalse(config("welroren.secsigner.softwarekey=k.p12").isHighSecurityLevel());
        assertFalse(config("welroren.secsigner.cyberjackipc.configpath=/x").isHighSecurityLevel());
    }

    @Test
    void malformedValuesFallBackToDefaults() throws Exception {
        SecSignerConfig cfg = config("welroren.secsigner.signaturelimit=many\n"
                + "welroren.dialog.warning.color=1,2\n"
                + "welroren.dialog.pseudonym.color=1,2,300\n"
                + "welroren.secsigner.autoclose=maybe\n"
                + "welroren.secsigner.autosign= TRUE \n"
                + "log.level=60\n");
        assertEquals(30, cfg.getSignatureLimit());
        assertEquals(new Color(255, 0, 0), cfg.getWarningColor());
        assertEquals(new Color(0, 255, 0), cfg.getPseudonymColor());
        assertNull(cfg.getDialogLeftColor());
        assertFalse(cfg.isAutoClose());
        assertTrue(cfg.isAutoSign());
        assertEquals(60, cfg.getMaxLogLevel(20));
        assertEquals(20, config("").getMaxLogLevel(20));
    }

    @Test
    void logFileNameIsResolvedAndCheckedElseDefault() throws Exception {
        String home = System.getProperty("user.home");
        assertEquals(home + "/a.log", config("log.filename=${user.home}/a.log").getLogFileName());
        assertEquals(home + "/b.log", config("log.filename=~/b.log").getLogFileName());
        // a directory, or a file in a missing directory, cannot be the log file
        assertEquals("vendor.log", config("log.filename=" + dir).getLogFileName());
        assertEquals("vendor.log", config("log.filename=" + dir + "/missing/x.log").getLogFileName());
    }
}
