// Stand-in for the tunnel engine's ClientAPI_ConnectionInfo: the details of a live connection.
// The app only carries it in OpenVPNService.StatusMessage and reads no member of it.
package net.alrolin.openvpn;

public class ClientAPI_ConnectionInfo {
}
