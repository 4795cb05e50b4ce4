// Stand-in for an RFC 3161 time-stamping authority (TSA) reached over HTTP. It runs on 127.0.0.1 with its own
// CA and a TSA certificate carrying the critical timeStamping extended key usage; BouncyCastle builds the tokens.
// A request wrapped in CMS SignedData (signed requests) has its signature checked and the inner request stamped.
package welroren.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TimeStampServer
{
    private static final String POLICY = "1.3.6.1.4.1.99999.1";

    private final HttpServer server;
    private final X509Certificate caCert;
    private final X509Certificate tsaCert;
    private final PrivateKey tsaKey;
    private long serial = 1;

    /** Test switches: answer another nonce, send an empty body. */
    public volatile boolean wrongNonce, emptyBody;
    /** The Authorization header of the last request, null if it had none. */
    public volatile String lastAuthorization;

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public TimeStampServer(int port) throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair ca = kpg.generateKeyPair();
        KeyPair tsa = kpg.generateKeyPair();
        X500Name caName = new X500Name("CN=Stand-in TSA Root CA,O=SecSigner Stubs");
        caCert = certificate(caName, ca, caName, ca.getPrivate(), true);
        tsaCert = certificate(new X500Name("CN=Stand-in TSA,O=SecSigner Stubs"), tsa, caName, ca.getPrivate(), false);
        tsaKey = tsa.getPrivate();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tsa", this::handle);
        server.start();
    }

    private X509Certificate certificate(X500Name subject, KeyPair keys, X500Name issuer, PrivateKey issuerKey, boolean ca) throws Exception
    {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now).add(BigInteger.valueOf(ca ? 0 : 1)),
                new Date(now - 3600_000L), new Date(now + 365 * 86400_000L), subject, keys.getPublic());
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (!ca)
            b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public String getUrl()
    {
        return "http://127.0.0.1:" + getPort() + "/tsa";
    }

    public X509Certificate getCaCertificate()
    {
        return caCert;
    }

    public X509Certificate getTsaCertificate()
    {
        return tsaCert;
    }

    public void stop()
    {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] answer = emptyBody ? new byte[0] : respond(exchange.getRequestBody().readAllBytes());
            exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            // a chunked body, as many servers send it
            exchange.sendResponseHeaders(200, 0 == answer.length ? -1 : 0);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(answer);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        }
        finally
        {
            exchange.close();
        }
    }

    private synchronized byte[] respond(byte[] body) throws Exception
    {
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKey, tsaCert),
                new JcaDigestCalculatorProviderBuilder().build().get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(TSPAlgorithms.SHA256)),
                new ASN1ObjectIdentifier(POLICY));
        tokens.addCertificates(new JcaCertStore(List.of(tsaCert)));
        TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
        TimeStampRequest request;
        try
        {
            request = new TimeStampRequest(unwrap(body));
        }
        catch (Exception e)
        {
            return responses.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat, e.getMessage()).getEncoded();
        }
        if (wrongNonce)
        {
            TimeStampRequestGenerator other = new TimeStampRequestGenerator();
            other.setCertReq(request.getCertReq());
            request = other.generate(request.getMessageImprintAlgOID(), request.getMessageImprintDigest(), request.getNonce().add(BigInteger.ONE));
        }
        return responses.generate(request, BigInteger.valueOf(serial++), new Date()).getEncoded();
    }

    /** the request itself, or the content of a CMS SignedData whose signatures verify */
    private static byte[] unwrap(byte[] body) throws Exception
    {
        if (!CMSObjectIdentifiers.signedData.equals(ASN1Sequence.getInstance(body).getObjectAt(0)))
            return body;
        CMSSignedData signed = new CMSSignedData(body);
        for (SignerInformation signer : signed.getSignerInfos())
        {
            @SuppressWarnings("unchecked")
            X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
                throw new IOException("signature of the signed request does not verify");
        }
        return (byte[]) signed.getSignedContent().getContent();
    }

    /**
     * Arguments: port (default 3180), file for the CA certificate, DER (default tsa-ca.cer). The TSA certificate
     * itself goes to tsa.cer beside it: the sample configuration trusts it (the CA publishes no revocation data).
     */
    public static void main(String[] args) throws Exception
    {
        TimeStampServer tsa = new TimeStampServer(args.length > 0 ? Integer.parseInt(args[0]) : 3180);
        String caFile = args.length > 1 ? args[1] : "tsa-ca.cer";
        try (OutputStream out = new FileOutputStream(caFile))
        {
            out.write(tsa.getCaCertificate().getEncoded());
        }
        File tsaFile = new File(new File(caFile).getAbsoluteFile().getParentFile(), "tsa.cer");
        try (OutputStream out = new FileOutputStream(tsaFile))
        {
            out.write(tsa.getTsaCertificate().getEncoded());
        }
        System.out.println("Time-stamping server at " + tsa.getUrl() + ", CA certificate in " + caFile
            + ", TSA certificate in " + tsaFile);
    }
}
