package welroren.http;

import java.io.UnsupportedEncodingException;

public class TCPHostPort {
    private String hostName;
    private int port;
    private int hashCache;

    public TCPHostPort(String hostName, int port) {
        this.hostName = hostName;
        this.port = port;
    }

    public TCPHostPort(String url, int defaultPort, boolean port_present) throws NumberFormatException {
        // [optional port number], searched after a closing ']' of an IPv6 address
        int beginPort = url.indexOf(':', url.indexOf(']'));
        if (beginPort > 0) {
            hostName = url.substring(0, beginPort);
            port = Integer.parseInt(url.substring(beginPort + 1));
            return;
        }
        hostName = url;
        port = defaultPort;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TCPHostPort)) {
            return false;
        }
        TCPHostPort h = (TCPHostPort) other;
        return h.hostName.equals(hostName) && h.port == port;
    }

    @Override
    public int hashCode() {
        if (0 == hashCache) {
            byte[] name;
            try {
                name = hostName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException("JVM does not know UTF-8: " + e.getMessage());
            }
            int len = name.length;
            for (int i = 0; i < len; i++) {
                hashCache ^= name[i];
            }
            hashCache ^= port;
        }
        return hashCache;
    }

    @Override
    public String toString() {
        return hostName + ':' + port;
    }
}
