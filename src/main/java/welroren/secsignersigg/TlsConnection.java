package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS connection to a server, its version range and host name checked.
 */
public class TlsConnection
{
    private static final String[] PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3"};

    private final SSLSocket socket;

    /**
     * Connects and does the handshake.
     *
     * @param tlsMinMinor lowest TLS version allowed: 1..4 = TLS 1.0..1.3
     * @param tlsMaxMinor highest TLS version allowed
     * @param restrictTls12 not used: the caller limits tlsMaxMinor itself
     * @param peerName the name the server certificate must carry
     * @param timeoutMillis connect and read timeout, 0 = none
     */
    public TlsConnection(SSLSocketFactory factory, int tlsMinMinor, int tlsMaxMinor, String host, int port,
        boolean restrictTls12, String peerName, int timeoutMillis) throws IOException, SslException
    {
        String[] protocols = protocols(tlsMinMinor, tlsMaxMinor);
        Socket raw = new Socket();
        try
        {
            raw.connect(new InetSocketAddress(stripBrackets(host), port), timeoutMillis);
            raw.setSoTimeout(timeoutMillis);
            socket = (SSLSocket) factory.createSocket(raw, stripBrackets(peerName), port, true);
            socket.setEnabledProtocols(protocols);
            SSLParameters params = socket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            socket.setSSLParameters(params);
            socket.startHandshake();
            Logger.logDebug("TLS connection to " + host + ":" + port + ", " + socket.getSession().getProtocol());
        }
        catch (SSLException e)
        {
            raw.close();
            throw new SslException("TLS handshake with " + host + ":" + port + " failed: " + e.getMessage(), e);
        }
        catch (IOException | RuntimeException e)
        {
            raw.close();
            throw e;
        }
    }

    /**
     * @return the protocol names from TLS 1.minMinor-1 to 1.maxMinor-1
     */
    static String[] protocols(int minMinor, int maxMinor)
    {
        return Arrays.copyOfRange(PROTOCOLS, minMinor - 1, maxMinor);
    }

    private static String stripBrackets(String host)
    {
        return host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
    }

    /**
     * @return the chain in our own certificate class, the server's certificate first
     */
    static DssCertificate[] toDssCertificates(Certificate[] chain) throws SslException
    {
        DssCertificate[] certs = new DssCertificate[chain.length];
        try
        {
            for (int i = 0; i < chain.length; i++)
                certs[i] = new DssCertificate(chain[i].getEncoded());
        }
        catch (Exception e)
        {
            throw new SslException("Unreadable server certificate: " + e.getMessage(), e);
        }
        return certs;
    }

    /**
     * @return a complete HTTP/1.1 request with the body, closing the connection after the answer
     */
    static byte[] httpRequest(String method, URL url, Map<String, String> headers, String contentType, byte[] body)
    {
        StringBuilder head = new StringBuilder();
        head.append(method).append(' ').append(url.getFile().isEmpty() ? "/" : url.getFile()).append(" HTTP/1.1\r\n");
        head.append("Host: ").append(url.getAuthority()).append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: close\r\n");
        if (null != headers)
            for (Map.Entry<String, String> header : headers.entrySet())
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        head.append("\r\n");
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.writeBytes(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        request.writeBytes(body);
        return request.toByteArray();
    }

    /**
     * @return a factory whose sockets allow only the given TLS versions
     */
    static SSLSocketFactory limit(SSLSocketFactory factory, String[] protocols)
    {
        return new SSLSocketFactory()
        {
            private Socket limit(Socket s)
            {
                ((SSLSocket) s).setEnabledProtocols(protocols);
                return s;
            }

            @Override
            public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
            {
                return limit(factory.createSocket(s, host, port, autoClose));
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException
            {
                return limit(factory.createSocket(host, port));
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException
            {
                return limit(factory.createSocket(host, port, local, localPort));
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException
            {
                return limit(factory.createSocket(host, port));
            }

            @Override
            public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException
            {
                return limit(factory.createSocket(host, port, local, localPort));
            }

            @Override
            public String[] getDefaultCipherSuites()
            {
                return factory.getDefaultCipherSuites();
            }

            @Override
            public String[] getSupportedCipherSuites()
            {
                return factory.getSupportedCipherSuites();
            }
        };
    }

    public void setKeepAlive(boolean on) throws IOException
    {
        socket.setKeepAlive(on);
    }

    /**
     * @return the server's certificate chain, its own certificate first
     */
    public DssCertificate[] getPeerCertificates() throws SslException
    {
        try
        {
            return toDssCertificates(socket.getSession().getPeerCertificates());
        }
        catch (SSLException e)
        {
            throw new SslException("Server sent no certificate: " + e.getMessage(), e);
        }
    }

    /** @return the unbuffered output: each write goes out at once. */
    public OutputStream getOutputStream() throws IOException
    {
        return socket.getOutputStream();
    }

    public InputStream getInputStream() throws IOException
    {
        return socket.getInputStream();
    }

    public void close() throws IOException
    {
        socket.close();
    }
}
