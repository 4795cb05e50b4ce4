package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;
import static welroren.secsignersigg.UiTestWindows.*;

import java.awt.Window;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welroren.secpki.bo.DocumentSig;
import welroren.secpki.bo.ReqSign;
import welroren.stubs.SecPkiServer;
import welroren.stubs.TimeStampServer;

class UiTimestampWizardTest
{
    private static TimeStampServer tsa;
    private static SecPkiServer secpki;
    private static KeyPair userKey;
    private static X509Certificate userCert;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception
    {
        tsa = new TimeStampServer(0);
        secpki = new SecPkiServer(InetAddress.getLoopbackAddress(), 0);
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        userKey = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=Test Signer");
        userCert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
            new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name,
            userKey.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(userKey.getPrivate())));
    }

    @AfterAll
    static void stop() throws Exception
    {
        tsa.stop();
        secpki.close();
    }

    @AfterEach
    void close() throws Exception
    {
        closeAll();
        Logger.shutdown();
    }

    private Path config(String extra) throws Exception
    {
        return config(tsa.getUrl(), extra);
    }

    /** Configuration for the stand-ins (TSA URL null: none), the extra lines overriding. */
    private Path config(String url, String extra) throws Exception
    {
        Path tsaCert = Files.write(dir.resolve("tsa.cer"), tsa.getTsaCertificate().getEncoded());
        Path secpkiCa = Files.write(dir.resolve("secpki-ca.cer"), secpki.getCaCertificate().getEncoded());
        return Files.writeString(dir.resolve("secsigner.properties"), String.join("\n",
            null == url ? "" : "welroren.secsigner.timestampserver.url=" + url,
            "welroren.secsigner.timestampserver.certfilename=" + tsaCert.toString().replace('\\', '/'),
            "welroren.timestamp.directconnection=on",
            "welroren.secsigner.secpkiserver=127.0.0.1:" + secpki.getPort(),
            "welroren.secsigner.secpkiserver.cacertfile=" + secpkiCa.toString().replace('\\', '/'), extra, ""));
    }

    /** A CMS signature with embedded content, written to a .p7s file. */
    private Path signature(String name) throws Exception
    {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", userKey.getPrivate(), userCert));
        gen.addCertificates(new JcaCertStore(List.of(userCert)));
        byte[] cms = gen.generate(new CMSProcessableByteArray(("document " + name).getBytes()), true).getEncoded();
        return Files.write(dir.resolve(name + ".p7s"), cms);
    }

    private static Window startWizard(Path config, Path document) throws Exception
    {
        SecSigner.main(new String[] {config.toString(), document.toString()});
        return window(w -> w instanceof JFrame && !all((JFrame) w, SignatureTimestampPanel.class).isEmpty());
    }

    /** Waits until the page shows the valid icon and returns the label with the time. */
    private static JLabel awaitValid(Window wizard) throws Exception
    {
        ImageIcon valid = GuiFactory.getImageLoader().getIcon("gfx/i_gueltig.gif");
        await(() -> all((JFrame) wizard, IconLabel.class).stream().anyMatch(l -> l.getIcon() == valid && l.isShowing()));
        return get(() -> all((JFrame) wizard, JLabel.class).stream()
            .filter(l -> l.isShowing() && l.getText().matches("\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d .*")).findFirst().orElse(null));
    }

    private static Window dialogWithText(String text) throws Exception
    {
        return window(w -> w instanceof MessageDialog && texts(w).contains(text));
    }

    @Test
    void timestampsSignaturesAndSavesThemCarryingTheToken() throws Exception
    {
        Path first = signature("first");
        SecSigner.main(new String[] {config("").toString(), first.toString(), signature("second").toString()});
        Window wizard = window(w -> w instanceof JFrame && !all((JFrame) w, SignatureTimestampPanel.class).isEmpty());
        assertNotNull(awaitValid(wizard), "time of the timestamp shown");
        String requests = get(() -> all((JFrame) wizard, JTextArea.class).stream()
            .filter(a -> a.getText().contains("certificate requested")).findFirst().get().getText());
        assertEquals(2, requests.split("nonce").length - 1, requests);

        click(wizard, "Save");
        for (int i = 0; i < 2; i++)
        {
            Window save = window(w -> w.isShowing() && !all((java.awt.Container) w, JFileChooser.class).isEmpty());
            JFileChooser chooser = all((java.awt.Container) save, JFileChooser.class).get(0);
            get(() -> {
                chooser.approveSelection();
                return null;
            });
            await(() -> !save.isShowing());
        }
        Path saved = await(() -> Files.exists(dir.resolve("second.p7s.tsp")) ? dir.resolve("first.p7s.tsp") : null);
        CMSSignedData cms = new CMSSignedData(Files.readAllBytes(saved));
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(userCert)));
        Attribute attribute = signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        TimeStampToken token = new TimeStampToken(new CMSSignedData(attribute.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
        X509CertificateHolder tsaCert = (X509CertificateHolder) token.getCertificates().getMatches(token.getSID()).iterator().next();
        token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signer.getSignature()),
            token.getTimeStampInfo().getMessageImprintDigest());
    }

    @Test
    void signedRequestsTakeThePin() throws Exception
    {
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("me", userKey.getPrivate(), "1234".toCharArray(), new Certificate[] {userCert});
        Path keyFile = dir.resolve("soft.p12");
        try (var out = Files.newOutputStream(keyFile))
        {
            p12.store(out, "1234".toCharArray());
        }
        Window wizard = startWizard(config("welroren.secsigner.timestampserver.signreq=on\nwelroren.secsigner.allowsoftwarekey=on\n"
            + "welroren.secsigner.softwarekey=" + keyFile.toString().replace('\\', '/')), signature("one"));
        JPasswordField pin = await(() -> all((JFrame) wizard, JPasswordField.class).stream().filter(p -> p.isShowing()).findFirst().orElse(null));
        assertTrue(texts(wizard).contains("Enter your PIN to sign the timestamp request."));

        click(wizard, "Sign and send request");
        dispose(dialogWithText("Please enter your PIN."));

        get(() -> {
            pin.setText("9999");
            return null;
        });
        click(wizard, "Sign and send request");
        dispose(dialogWithText("Timestamp req sign failed"));

        get(() -> {
            pin.setText("1234");
            return null;
        });
        click(wizard, "Sign and send request");
        assertNotNull(awaitValid(wizard), "the TSA stand-in accepted the signed request");
    }

    @Test
    void errorsAreShown() throws Exception
    {
        SecSigner.main(new String[] {config(null, "").toString(), signature("one").toString()});
        dispose(dialogWithText("Timestamping failed. no URL defined"));
        dispose(dialogWithText("Timestamp req send failed"));
        closeAll();

        startWizard(config("http://127.0.0.1:1/tsa", ""), signature("two"));
        Window unreachable = dialogWithText("Timestamp req send failed");
        assertTrue(texts(unreachable).contains("Timestamping failed."));
        assertTrue(texts(unreachable).contains("Connect"), texts(unreachable));
    }

    @Test
    void anUntrustedTsaCertificateIsAFailure() throws Exception
    {
        Path other = Files.write(dir.resolve("other.cer"), userCert.getEncoded());
        Window wizard = startWizard(config("welroren.secsigner.timestampserver.certfilename=" + other.toString().replace('\\', '/')), signature("one"));
        dispose(dialogWithText("Timestamping failed. Timestamp signature INVALID"));
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getName().endsWith("$SignThread"))
                t.join();
        assertFalse(get(() -> all((JFrame) wizard, javax.swing.JButton.class).stream().anyMatch(b -> b.isShowing() && "Save".equals(b.getText()))));
    }

    @Test
    void nextDeliversTheSignaturesAndClosesTheWizard() throws Exception
    {
        Path signature = signature("one");
        Window wizard = startWizard(config(""), signature);
        awaitValid(wizard);
        int connections = secpki.connections.get();
        click(wizard, "Next");
        await(() -> !wizard.isDisplayable());
        DocumentSig[] delivered = ((ReqSign) secpki.lastRequest).getDocumentSig();
        assertEquals(1, delivered.length);
        assertTrue(delivered[0].getData().length > Files.size(signature), "the timestamped signature was delivered");

        Window direct = startWizard(config("welroren.secsigner.directmode=on"), signature);
        awaitValid(direct);
        int before = secpki.connections.get();
        click(direct, "Next");
        await(() -> !direct.isDisplayable());
        assertEquals(before, secpki.connections.get(), "direct mode does not connect");
        assertTrue(before > connections);
    }

    @Test
    void failedDeliveryIsShownAndTheWizardStays() throws Exception
    {
        Window wizard = startWizard(config("welroren.secsigner.secpkiserver=127.0.0.1:1"), signature("one"));
        awaitValid(wizard);
        click(wizard, "Next");
        dispose(dialogWithText("Connection failed: "));
        assertTrue(wizard.isShowing());
    }
}
