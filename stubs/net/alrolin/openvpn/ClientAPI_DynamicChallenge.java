// Stand-in for the tunnel engine's ClientAPI_DynamicChallenge: a challenge parsed from a
// "CRV1:flags:state:user:text" cookie by ClientAPI_OpenVPNClient.parse_dynamic_challenge.
package net.alrolin.openvpn;

public class ClientAPI_DynamicChallenge {
    public String challenge = "";
    public boolean echo;
    public boolean responseRequired;

    public String getChallenge() {
        return challenge;
    }

    public boolean getEcho() {
        return echo;
    }

    public boolean getResponseRequired() {
        return responseRequired;
    }
}
