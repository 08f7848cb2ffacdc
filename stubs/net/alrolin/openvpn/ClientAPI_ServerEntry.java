// Stand-in for the tunnel engine's ClientAPI_ServerEntry: one "remote" of a profile.
package net.alrolin.openvpn;

public class ClientAPI_ServerEntry {
    public final String server;
    public final String friendlyName;

    public ClientAPI_ServerEntry(String server, String friendlyName) {
        this.server = server;
        this.friendlyName = friendlyName;
    }

    public String getServer() {
        return server;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
