// Stand-in for the tunnel engine's ClientAPI_EvalConfig: what the engine found when it evaluated
// a profile (error, credential needs, server list).
package net.alrolin.openvpn;

/**
 * Plain result fields that eval_config_static fills; the getters return them as stored, and
 * serverList is one fixed list that the evaluator adds to.
 */
public class ClientAPI_EvalConfig {
    public boolean error;
    public String message = "";
    public String userlockedUsername = "";
    public boolean autologin;
    public boolean externalPki;
    public boolean allowPasswordSave = true;
    public String staticChallenge = "";
    public boolean staticChallengeEcho;
    public final ClientAPI_ServerEntryVector serverList = new ClientAPI_ServerEntryVector();

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getUserlockedUsername() {
        return userlockedUsername;
    }

    public boolean getAutologin() {
        return autologin;
    }

    public boolean getExternalPki() {
        return externalPki;
    }

    public boolean getAllowPasswordSave() {
        return allowPasswordSave;
    }

    public String getStaticChallenge() {
        return staticChallenge;
    }

    public boolean getStaticChallengeEcho() {
        return staticChallengeEcho;
    }

    public ClientAPI_ServerEntryVector getServerList() {
        return serverList;
    }
}
