// Stand-in for a SecPKI-API server: TLS on 127.0.0.1 (or ::1) with its own CA and server key, made at start with
// BouncyCastle. One port takes Java-serialized requests sent straight on the TLS socket, and HTTP POST to
// /SecPkiApi (Java serialization) and /SOAP (the SOAP form of SerializationUtil). A ReqSign is answered with each
// document signed (SHA256withECDSA) by the server key. Test switches: a SOAP fault, dropped connections.
package welroren.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import welroren.secpki.api.SecPKIRequest;
import welroren.secpki.api.SecPKIResponse;
import welroren.secpki.bo.DocumentSig;
import welroren.secpki.bo.ReqSign;
import welroren.secpki.bo.RespSign;
import welroren.secsignersigg.SerializationUtil;
import welroren.secsignersigg.XmlElement;
import welroren.secsignersigg.XmlParser;

public class SecPkiServer implements Closeable
{
    private static final char[] PASS = "changeit".toCharArray();

    private final SSLServerSocket server;
    private final X509Certificate caCert;
    private final X509Certificate serverCert;
    private final PrivateKey serverKey;

    /** SOAP requests get a fault with this code (null: none) and text; with faultDetail a SecPKIResponse in it. */
    public volatile String faultCode, faultText;
    public volatile boolean faultDetail;
    /** Number of connections still to be closed unanswered. */
    public final AtomicInteger dropFirst = new AtomicInteger();
    /** Connections accepted. */
    public final AtomicInteger connections = new AtomicInteger();
    /** The last request, its path ("socket" for Java serialization on the socket) and TLS protocol. */
    public volatile SecPKIRequest lastRequest;
    public volatile String lastPath, lastProtocol;

    public SecPkiServer(InetAddress address, int port) throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(256);
        KeyPair ca = kpg.generateKeyPair();
        KeyPair key = kpg.generateKeyPair();
        X500Name caName = new X500Name("CN=SecPKI stand-in CA");
        caCert = certificate(caName, ca.getPublic(), caName, ca.getPrivate(), true);
        serverCert = certificate(new X500Name("CN=localhost"), key.getPublic(), caName, ca.getPrivate(), false);
        serverKey = key.getPrivate();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("server", serverKey, PASS, new Certificate[] {serverCert, caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, address);
        Thread accept = new Thread(this::acceptLoop, "SecPKI stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    private static X509Certificate certificate(X500Name subject, PublicKey key, X500Name issuer, PrivateKey issuerKey,
        boolean ca) throws Exception
    {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now),
            new Date(now - 60000), new Date(now + 2 * 86400000L), subject, key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (!ca)
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                new GeneralName(GeneralName.iPAddress, "::1")}));
        return new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKey)));
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    /** @return the CA certificate clients are to trust. */
    public X509Certificate getCaCertificate()
    {
        return caCert;
    }

    /** @return the server certificate, which also signs the documents. */
    public X509Certificate getCertificate()
    {
        return serverCert;
    }

    @Override
    public void close() throws IOException
    {
        server.close();
    }

    private void acceptLoop()
    {
        try
        {
            while (true)
            {
                SSLSocket socket = (SSLSocket) server.accept();
                new Thread(() -> handle(socket)).start();
            }
        }
        catch (IOException closed)
        {
            // server closed
        }
    }

    private void handle(SSLSocket socket)
    {
        connections.incrementAndGet();
        try (socket)
        {
            socket.startHandshake();
            lastProtocol = socket.getSession().getProtocol();
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            in.mark(2);
            boolean serialized = in.read() == 0xAC && in.read() == 0xED;
            in.reset();
            if (dropFirst.getAndUpdate(n -> Math.max(0, n - 1)) > 0)
                return;
            if (serialized)
            {
                lastPath = "socket";
                out.write(SerializationUtil.serialize(answer(SerializationUtil.deserialize(in))));
                out.flush();
                return;
            }
            String requestLine = readLine(in);
            long length = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
                if (line.toLowerCase().startsWith("content-length:"))
                    length = Long.parseLong(line.substring(15).trim());
            byte[] body = in.readNBytes((int) length);
            lastPath = requestLine.split(" ")[1];
            if ("/SecPkiApi".equals(lastPath))
                respond(out, "200 OK", "application/java-serialized-object",
                    SerializationUtil.serialize(answer(SerializationUtil.deserialize(body))));
            else if ("/SOAP".equals(lastPath))
                soap(out, body);
            else
                respond(out, "404 Not Found", "text/plain", lastPath.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            System.err.println("SecPKI stand-in: " + e);
        }
    }

    private void soap(OutputStream out, byte[] body) throws Exception
    {
        XmlElement request = XmlParser.parse(body).getChild("Body").getChild(null).getChild(null);
        Object answer = answer(SerializationUtil.deserialize(Class.forName(request.getClassName()), request));
        String code = faultCode;
        if (null == code)
        {
            respond(out, "200 OK", "text/xml; charset=utf-8", SerializationUtil.envelope(
                "<result>" + SerializationUtil.toXml("response", answer) + "</result>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String detail = faultDetail ? "<detail><secpkiResponse>" + SerializationUtil.toXml("response",
            new SecPKIResponse(Integer.parseInt(code), faultText)) + "</secpkiResponse></detail>" : "";
        respond(out, "500 Internal Server Error", "text/xml; charset=utf-8", SerializationUtil.envelope(
            "<soapenv:Fault><faultcode>" + code + "</faultcode><faultstring>" + faultText + "</faultstring>" + detail
                + "</soapenv:Fault>").getBytes(StandardCharsets.UTF_8));
    }

    /** Signs each document of a ReqSign; any other request is acknowledged. */
    private SecPKIResponse answer(Object received) throws Exception
    {
        lastRequest = (SecPKIRequest) received;
        if (!(received instanceof ReqSign))
            return new SecPKIResponse(0, "OK");
        DocumentSig[] docs = ((ReqSign) received).getDocumentSig();
        for (DocumentSig doc : null == docs ? new DocumentSig[0] : docs)
        {
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(serverKey);
            signer.update(doc.getData());
            doc.setSignature(signer.sign());
        }
        return new RespSign(docs, serverCert.getEncoded());
    }

    private static void respond(OutputStream out, String status, String contentType, byte[] body) throws IOException
    {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read())
            if (b != '\r')
                line.write(b);
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * Starts the stand-in on 127.0.0.1. Arguments: [port (0 = any free)] [file for the CA certificate (PEM),
     * default secpki-ca.pem]. Runs until stopped.
     */
    public static void main(String[] args) throws Exception
    {
        SecPkiServer server = new SecPkiServer(InetAddress.getLoopbackAddress(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        String file = args.length > 1 ? args[1] : "secpki-ca.pem";
        try (OutputStream out = new FileOutputStream(file))
        {
            out.write(("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'})
                .encodeToString(server.getCaCertificate().getEncoded()) + "\n-----END CERTIFICATE-----\n")
                .getBytes(StandardCharsets.US_ASCII));
        }
        System.out.println("SecPKI-API stand-in on 127.0.0.1:" + server.getPort() + ", CA certificate in " + file);
        Thread.currentThread().join();
    }
}
