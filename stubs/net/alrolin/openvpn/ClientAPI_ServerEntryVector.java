// Stand-in for the tunnel engine's ClientAPI_ServerEntryVector (a native vector): a plain list
// with the size()/get(int) the callers use.
package net.alrolin.openvpn;

import java.util.ArrayList;

public class ClientAPI_ServerEntryVector extends ArrayList<ClientAPI_ServerEntry> {
}
