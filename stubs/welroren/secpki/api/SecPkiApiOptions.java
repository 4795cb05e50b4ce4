// Stand-in for the SecPKI-API library's client options (welroren.secpki.api.SecPkiApiOptions): the servers
// and how requests reach them. TLS versions are minor numbers: 1..4 = TLS 1.0..1.3.
package welroren.secpki.api;

import welroren.http.TCPHostPort;

public class SecPkiApiOptions
{
    private TCPHostPort[] servers = new TCPHostPort[0];
    private boolean roundRobin;
    private boolean useSoap;
    private boolean javaSerialization;
    private boolean useJdkUrlConnection;
    private int tlsMinVersionMinor = 3;
    private int tlsMaxVersionMinor = 4;
    private int timeoutMillis = 30000;
    private int reconnectDelay;
    private int maxRetries;
    private boolean reassignOnFailure;
    private String defaultOrgShortName;

    public TCPHostPort[] getServers() { return servers; }
    public void setServers(TCPHostPort... servers) { this.servers = servers; }
    /** Round robin over the servers instead of always starting with the first. */
    public boolean isRoundRobin() { return roundRobin; }
    public void setRoundRobin(boolean roundRobin) { this.roundRobin = roundRobin; }
    /** Over plain TLS: SOAP instead of Java serialization. */
    public boolean isUseSoap() { return useSoap; }
    public void setUseSoap(boolean useSoap) { this.useSoap = useSoap; }
    /** Java serialization over HTTPS instead of plain TLS. */
    public boolean isJavaSerialization() { return javaSerialization; }
    public void setJavaSerialization(boolean javaSerialization) { this.javaSerialization = javaSerialization; }
    public boolean isUseJdkUrlConnection() { return useJdkUrlConnection; }
    public void setUseJdkUrlConnection(boolean useJdkUrlConnection) { this.useJdkUrlConnection = useJdkUrlConnection; }
    public int getTlsMinVersionMinor() { return tlsMinVersionMinor; }
    public int getTlsMaxVersionMinor() { return tlsMaxVersionMinor; }
    public void setTlsMaxVersionMinor(int tlsMaxVersionMinor) { this.tlsMaxVersionMinor = tlsMaxVersionMinor; }
    /** Connect and read timeout of the TLS path, 0 = none. */
    public int getTimeoutMillis() { return timeoutMillis; }
    public void setTimeoutMillis(int timeoutMillis) { this.timeoutMillis = timeoutMillis; }
    /** Seconds a failed server is skipped, 0 = never skipped. */
    public int getReconnectDelay() { return reconnectDelay; }
    public void setReconnectDelay(int reconnectDelay) { this.reconnectDelay = reconnectDelay; }
    /** Servers a failed sign request may be reassigned to. */
    public int getMaxRetries() { return maxRetries; }
    public void setMaxRetries(int maxRetries) { this.maxRetries = maxRetries; }
    public boolean isReassignOnFailure() { return reassignOnFailure; }
    public void setReassignOnFailure(boolean reassignOnFailure) { this.reassignOnFailure = reassignOnFailure; }
    public String getDefaultOrgShortName() { return defaultOrgShortName; }
    public void setDefaultOrgShortName(String defaultOrgShortName) { this.defaultOrgShortName = defaultOrgShortName; }
}
