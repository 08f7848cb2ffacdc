// Stand-in for the tunnel engine's ClientAPI_Event: one engine state change (RESOLVE, CONNECTED,
// ...) reported to ClientAPI_OpenVPNClient.event.
package net.alrolin.openvpn;

public class ClientAPI_Event {
    public final String name;
    public final String info;
    public final boolean error;

    public ClientAPI_Event(String name, String info) {
        this(name, info, false);
    }

    public ClientAPI_Event(String name, String info, boolean error) {
        this.name = name;
        this.info = info;
        this.error = error;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public boolean getError() {
        return error;
    }
}
