// Stand-in for the tunnel engine's (native core's) ClientAPI_Config: the profile text and the
// overrides the service hands to the engine before it connects.
package net.alrolin.openvpn;

/**
 * Holds the profile text and the connection overrides as plain fields, and each setter stores its
 * value unchecked; content starts empty and the other reference fields start null.
 * ClientAPI_OpenVPNClient reads content, serverOverride, portOverride and proxyHost when it brings
 * a session up.
 */
public class ClientAPI_Config {
    public String content = "";
    public boolean info;
    public String serverOverride;
    public String protoOverride;
    public String portOverride;
    public String ipv6;
    public int connTimeout;
    public String compressionMode;
    public String privateKeyPassword;
    public boolean tunPersist;
    public boolean googleDnsFallback;
    public boolean forceAesCbcCiphersuites;
    public boolean altProxy;
    public String tlsVersionMinOverride;
    public String guiVersion;
    public boolean disableClientCert;
    public String externalPkiAlias;
    public String proxyHost;
    public String proxyPort;

    public void setContent(String content) {
        this.content = content;
    }

    public void setInfo(boolean info) {
        this.info = info;
    }

    public void setServerOverride(String server) {
        this.serverOverride = server;
    }

    public void setProtoOverride(String proto) {
        this.protoOverride = proto;
    }

    public void setPortOverride(String port) {
        this.portOverride = port;
    }

    public void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public void setConnTimeout(int seconds) {
        this.connTimeout = seconds;
    }

    public void setCompressionMode(String mode) {
        this.compressionMode = mode;
    }

    public void setPrivateKeyPassword(String password) {
        this.privateKeyPassword = password;
    }

    public void setTunPersist(boolean tunPersist) {
        this.tunPersist = tunPersist;
    }

    public void setGoogleDnsFallback(boolean fallback) {
        this.googleDnsFallback = fallback;
    }

    public void setForceAesCbcCiphersuites(boolean force) {
        this.forceAesCbcCiphersuites = force;
    }

    public void setAltProxy(boolean altProxy) {
        this.altProxy = altProxy;
    }

    public void setTlsVersionMinOverride(String version) {
        this.tlsVersionMinOverride = version;
    }

    public void setGuiVersion(String guiVersion) {
        this.guiVersion = guiVersion;
    }

    public void setDisableClientCert(boolean disable) {
        this.disableClientCert = disable;
    }

    public void setExternalPkiAlias(String alias) {
        this.externalPkiAlias = alias;
    }

    public void setProxyHost(String host) {
        this.proxyHost = host;
    }

    public void setProxyPort(String port) {
        this.proxyPort = port;
    }
}
