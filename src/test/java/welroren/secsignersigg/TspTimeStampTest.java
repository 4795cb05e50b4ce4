package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import welroren.stubs.TimeStampServer;

class TspTimeStampTest
{
    private static TimeStampServer tsa;

    @BeforeAll
    static void startServer() throws Exception
    {
        tsa = new TimeStampServer(0);
    }

    @AfterAll
    static void stopServer()
    {
        tsa.stop();
    }

    @BeforeEach
    void resetServer()
    {
        tsa.wrongNonce = tsa.emptyBody = false;
    }

    /** a CMS signature of a small document, made by BouncyCastle */
    private static byte[] cmsSignature() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=Signer");
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), cert));
        generator.addCertificates(new JcaCertStore(List.of(cert)));
        return generator.generate(new CMSProcessableByteArray("document".getBytes(StandardCharsets.UTF_8)), true).getEncoded();
    }

    private static byte[] signatureValue(byte[] cms) throws Exception
    {
        return new CMSSignedData(cms).getSignerInfos().iterator().next().getSignature();
    }

    private static AlgorithmIdentifier sha256() throws Exception
    {
        return new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SHA256), null);
    }

    private static TimeStampClient client(boolean direct)
    {
        Properties p = new Properties();
        p.setProperty("welroren.timestamp.directconnection", direct ? "on" : "off");
        return new TimeStampClient(new HttpConnector(new RandomSource(new SecureRandom())), 5000, 5000, new TimeStampConfig(new ConfigSource(p)));
    }

    /** requests a stamp for the hash, given as SHA-256, and returns the refusal */
    private static SecPkiStatusException refusal(String url, byte[] hash) throws Exception
    {
        BigInteger nonce = BigInteger.valueOf(4711);
        byte[] request = new TimeStampRequest(hash, sha256(), nonce).getEncoded();
        return assertThrows(SecPkiStatusException.class, () -> client(false).requestTimeStamp(request, hash, nonce, url, null, null));
    }

    @Test
    void requestsATimestampForACmsSignatureThatVerifies() throws Exception
    {
        byte[] cms = cmsSignature();
        SignatureDigest digest = new SignatureDigest();
        digest.setSignerInfo(new CmsSignedData(cms).getSignerInfo(0));
        byte[] hash = digest.getDigest();
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signatureValue(cms)), hash);

        BigInteger nonce = new BigInteger(80, new SecureRandom());
        byte[] request = new TimeStampRequest(hash, digest.getDigestAlgorithm(), nonce).getEncoded();
        TimeStampResponse response = new TimeStampClient(new HttpConnector(new RandomSource(new SecureRandom())), 5000, 5000, null)
            .requestTimeStamp(request, hash, nonce, tsa.getUrl(), null, null); // no configuration: its defaults hold
        assertEquals(0, response.getStatus());
        assertEquals(nonce, response.getNonce());
        assertArrayEquals(hash, response.getMessageImprint().getHashedMessage());
        assertTrue(Math.abs(response.getTime().getTime() - System.currentTimeMillis()) < 60000);
        assertNotNull(response.getSignerCertificate(), "certReq brings the TSA certificate");

        CertPathValidator validator = new CertPathValidator(new DssCertificate[] {new DssCertificate(tsa.getTsaCertificate().getEncoded())});
        Vector<ValidationEvent> events = new Vector<>();
        assertTrue(new TimeStampReply(response.getToken()).verify(null, hash, null, validator, null, null, null, events, 60, true, true));
        assertTrue(events.stream().anyMatch(e -> 42 == e.getCode()), events.toString());
    }

    @Test
    void anUntrustedTsaStaysRefusedWhenTheHashAlgorithmCheckIsNotCounted() throws Exception
    {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest("sig".getBytes(StandardCharsets.UTF_8));
        AlgorithmIdentifier sha1 = new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SHA1), null);
        byte[] request = new TimeStampRequest(hash, sha1, BigInteger.ONE).getEncoded();
        TimeStampResponse response = client(false).requestTimeStamp(request, hash, BigInteger.ONE, tsa.getUrl(), null, null);
        // SHA-1 fails the hash algorithm check (not counted: failOnError false), no trust anchor fails the path
        assertFalse(new TimeStampReply(response.getToken()).verify(null, hash, null, new CertPathValidator(new DssCertificate[0]),
            null, null, null, null, 60, true, false));
    }

    @Test
    void reportsErrorsAsTheClientSays() throws Exception
    {
        byte[] sig = MessageDigest.getInstance("SHA-256").digest("sig".getBytes(StandardCharsets.UTF_8));
        tsa.wrongNonce = true;
        assertEquals("TSP responder sent wrong nonce.", refusal(tsa.getUrl(), sig).getMessage());
        tsa.wrongNonce = false;

        // a 20-byte hash given as SHA-256: the server rejects the request
        SecPkiStatusException e = refusal(tsa.getUrl(), new byte[20]);
        assertTrue(e.getMessage().startsWith("Timestamp request failed: ") && e.getMessage().contains("rejection"), e.getMessage());

        tsa.emptyBody = true;
        e = refusal(tsa.getUrl(), sig);
        assertEquals(313, e.getStatus());
        assertTrue(e.getMessage().contains("empty response body"), e.getMessage());
        tsa.emptyBody = false;

        e = refusal("http://127.0.0.1:" + tsa.getPort() + "/other", sig);
        assertEquals(313, e.getStatus());
        assertTrue(e.getMessage().contains("HTTP status 404"), e.getMessage());

        assertEquals(316, refusal("ftp://127.0.0.1/tsa", sig).getStatus());

        int closedPort;
        try (ServerSocket s = new ServerSocket(0))
        {
            closedPort = s.getLocalPort();
        }
        e = refusal("http://127.0.0.1:" + closedPort + "/tsa", sig);
        assertTrue(e.getMessage().startsWith("TSP error: java.net.ConnectException"), e.getMessage());
    }

    @Test
    void sendsBasicAuthorisationForUserAndPassword() throws Exception
    {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("sig".getBytes(StandardCharsets.UTF_8));
        BigInteger nonce = BigInteger.TEN;
        byte[] request = new TimeStampRequest(hash, sha256(), nonce).getEncoded();
        assertEquals(0, client(true).requestTimeStamp(request, hash, nonce, tsa.getUrl(), "alice", "gehéim:1").getStatus());
        assertEquals("Basic " + Base64.getEncoder().encodeToString("alice:gehéim:1".getBytes(StandardCharsets.UTF_8)), tsa.lastAuthorization);
    }
}
