package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import welroren.http.TCPHostPort;
import welroren.secpki.api.SecPKIApiException;
import welroren.secpki.api.SecPKIResponse;
import welroren.secpki.api.SecPkiApiOptions;
import welroren.secpki.bo.DocumentSig;
import welroren.secpki.bo.ReqSign;
import welroren.secpki.bo.RespSign;
import welroren.stubs.SecPkiServer;

class SecPkiTransportTest
{
    private final List<SecPkiServer> started = new ArrayList<>();
    private final CertificateStore store = new CertificateStore();

    @AfterEach
    void stop() throws Exception
    {
        for (SecPkiServer s : started)
            s.close();
    }

    private SecPkiServer server() throws Exception
    {
        SecPkiServer s = new SecPkiServer(InetAddress.getLoopbackAddress(), 0);
        started.add(s);
        return s;
    }

    private static TCPHostPort at(SecPkiServer s)
    {
        return new TCPHostPort("127.0.0.1", s.getPort());
    }

    private static TCPHostPort dead() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            return new TCPHostPort("127.0.0.1", s.getLocalPort());
        }
    }

    private static SecPkiApiOptions options(TCPHostPort... servers)
    {
        SecPkiApiOptions o = new SecPkiApiOptions();
        o.setServers(servers);
        o.setTimeoutMillis(5000);
        return o;
    }

    /** A client trusting the CAs of all servers started so far. */
    private SecPkiApiClient client(SecPkiApiOptions o, StatusCallback cb) throws Exception
    {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        for (SecPkiServer s : started)
            trust.setCertificateEntry("ca" + s.getPort(), s.getCaCertificate());
        return new SecPkiApiClient(o, new SocketFactoryProvider(trust), store, cb);
    }

    private static ReqSign sign(String... texts)
    {
        ReqSign r = new ReqSign();
        DocumentSig[] docs = new DocumentSig[texts.length];
        for (int i = 0; i < texts.length; i++)
            docs[i] = new DocumentSig(texts[i].getBytes(StandardCharsets.UTF_8));
        r.setDocumentSig(docs);
        return r;
    }

    /** The answer signs exactly the documents sent, with the server's key. */
    private static void assertSigned(SecPkiServer s, Object answer, String... texts) throws Exception
    {
        RespSign resp = assertInstanceOf(RespSign.class, answer);
        assertArrayEquals(s.getCertificate().getEncoded(), resp.getSignerCertificate());
        assertEquals(texts.length, resp.getDocumentSig().length);
        for (int i = 0; i < texts.length; i++)
        {
            Signature v = Signature.getInstance("SHA256withECDSA");
            v.initVerify(s.getCertificate());
            v.update(texts[i].getBytes(StandardCharsets.UTF_8));
            assertTrue(v.verify(resp.getDocumentSig()[i].getSignature()), texts[i]);
        }
    }

    private static SecPKIApiException fails(SecPkiApiClient c) 
    {
        return assertThrows(SecPKIApiException.class, () -> c.sendRequest(sign("x")));
    }

    @Test
    void sendsOverTlsHttpsAndSoapAndStoresChain() throws Exception
    {
        SecPkiServer s = server();
        String[] modes = {"socket", "jdk", "own", "soap"};
        for (String mode : modes)
        {
            SecPkiApiOptions o = options(at(s));
            o.setDefaultOrgShortName("org");
            o.setJavaSerialization(mode.equals("jdk") || mode.equals("own"));
            o.setUseJdkUrlConnection(mode.equals("jdk"));
            o.setUseSoap(mode.equals("soap"));
            assertSigned(s, client(o, null).sendRequest(sign("one", "two <&>")), "one", "two <&>");
            assertEquals(mode.equals("soap") ? "/SOAP" : mode.equals("socket") ? "socket" : "/SecPkiApi", s.lastPath);
            assertEquals("org", s.lastRequest.getOrgShortName());
        }
        DssCertificate[] chain = store.getCertificates("127.0.0.1");
        assertEquals(2, chain.length);
        assertArrayEquals(s.getCertificate().getEncoded(), chain[0].getEncoded());
        assertArrayEquals(s.getCaCertificate().getEncoded(), chain[1].getEncoded());
    }

    @Test
    void roundRobinFailoverAndAllFail() throws Exception
    {
        SecPkiServer s1 = server(), s2 = server();
        assertSigned(s1, client(options(dead(), at(s1)), null).sendRequest(sign("a")), "a");
        assertEquals(1, s1.connections.get());

        SecPkiApiOptions o = options(dead(), at(s1), at(s2));
        o.setRoundRobin(true);
        SecPkiApiClient c = client(o, null);
        for (int i = 0; i < 4; i++)
            c.sendRequest(sign());
        assertEquals(1 + 2, s1.connections.get()); // one from the failover above
        assertEquals(2, s2.connections.get());

        SecPKIApiException e = fails(client(options(dead(), dead()), null));
        assertEquals(102, e.getStatus());
        assertTrue(e.getMessage().startsWith(Messages.getMessage(95000000)), e.getMessage());
        assertTrue(e.getMessage().contains("server 1 of 2") && e.getMessage().contains("Connection refused"),
            e.getMessage());
    }

    @Test
    void signRequestReassignedAfterFailure() throws Exception
    {
        SecPkiServer s = server();
        s.dropFirst.set(1);
        SecPkiApiOptions o = options(at(s));
        o.setReassignOnFailure(true);
        o.setMaxRetries(1);
        assertSigned(s, client(o, null).sendRequest(sign("doc")), "doc");
        assertEquals(2, s.connections.get());

        s.dropFirst.set(1);
        o.setMaxRetries(0);
        assertEquals(102, fails(client(o, null)).getStatus());
    }

    @Test
    void soapFaultLicenceMissing() throws Exception
    {
        SecPkiServer s = server();
        s.faultCode = "15";
        s.faultText = "no licence";
        SecPkiApiOptions o = options(at(s));
        o.setUseSoap(true);
        SecPKIApiException e = fails(client(o, null));
        assertEquals(15, e.getStatus());
        assertTrue(e.getMessage().startsWith("Licence missing: "), e.getMessage());
        assertTrue(e.getMessage().contains("15no licence"), e.getMessage());
    }

    @Test
    void statusCallbackClearedAndServersFromOptions() throws Exception
    {
        SecPkiServer s1 = server(), s2 = server();
        List<String> heard = new ArrayList<>();
        SecPkiApiClient c = client(options(at(s1), at(s2)), heard::add);
        c.reportStatus("x");
        c.sendRequest(sign());
        assertEquals(List.of("x", ""), heard);
        assertEquals(2, c.getNumberOfConfiguredServers());
        assertEquals(at(s1), c.getFirstConfiguredSecPkiServer());

        SecPkiApiClient throwing = client(options(at(s1)), st -> { throw new IllegalStateException(); });
        assertSigned(s1, throwing.sendRequest(sign("b")), "b");
        assertEquals(0, s2.connections.get());
    }

    @Test
    void reconnectDelaySkipsFailedServer() throws Exception
    {
        SecPkiServer s = server();
        s.dropFirst.set(1);
        SecPkiApiOptions o = options(at(s));
        o.setReconnectDelay(60);
        SecPkiApiClient c = client(o, null);
        assertEquals(102, fails(c).getStatus());
        assertEquals(102, fails(c).getStatus());
        assertEquals(1, s.connections.get());
    }

    @Test
    void tlsVersionRangeAndTrust() throws Exception
    {
        SecPkiServer s = server();
        SecPkiApiClient c = client(options(at(s)), null);
        c.sendRequest(sign());
        assertEquals("TLSv1.2", s.lastProtocol);
        c.sendRequestToSecPKI(sign(), false);
        assertEquals("TLSv1.3", s.lastProtocol);

        SecPkiApiOptions https = options(at(s));
        https.setJavaSerialization(true);
        https.setTlsMaxVersionMinor(3);
        client(https, null).sendRequest(sign());
        assertEquals("TLSv1.2", s.lastProtocol);

        SecPkiServer other = server();
        for (boolean jdk : new boolean[] {false, true})
        {
            SecPkiApiOptions o = options(at(other));
            o.setJavaSerialization(jdk);
            o.setUseJdkUrlConnection(jdk);
            SecPKIApiException e = fails(new SecPkiApiClient(o, new SocketFactoryProvider(trustOnly(s)), store, null));
            assertEquals(102, e.getStatus());
        }
        assertNull(other.lastRequest);
    }

    private static KeyStore trustOnly(SecPkiServer s) throws Exception
    {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", s.getCaCertificate());
        return trust;
    }

    @Test
    void soapFaultDetailIsReturnedAndOddCodeKeepsNoStatus() throws Exception
    {
        SecPkiServer s = server();
        s.faultCode = "15";
        s.faultText = "no licence";
        s.faultDetail = true;
        SecPkiApiOptions o = options(at(s));
        o.setUseSoap(true);
        SecPKIResponse r = assertInstanceOf(SecPKIResponse.class, client(o, null).sendRequest(sign("d")));
        assertEquals(15, r.getStatusCode());

        s.faultDetail = false;
        s.faultCode = "soapenv:Server";
        SecPKIApiException e = fails(client(o, null));
        assertEquals(102, e.getStatus());
        assertTrue(e.getMessage().contains(Messages.getMessage(95000012) + "soapenv:Serverno licence"), e.getMessage());
    }
}
