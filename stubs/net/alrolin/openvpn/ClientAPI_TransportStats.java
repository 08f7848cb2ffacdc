// Stand-in for the tunnel engine's ClientAPI_TransportStats: the byte counters of the tunnel.
package net.alrolin.openvpn;

public class ClientAPI_TransportStats {
    public long bytesIn;
    public long bytesOut;
    // Seconds since the last packet came in, -1 when none has.
    public int lastPacketReceived = -1;

    public long getBytesIn() {
        return bytesIn;
    }

    public long getBytesOut() {
        return bytesOut;
    }

    public int getLastPacketReceived() {
        return lastPacketReceived;
    }
}
