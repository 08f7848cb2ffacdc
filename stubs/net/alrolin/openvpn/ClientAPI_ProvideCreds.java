// Stand-in for the tunnel engine's ClientAPI_ProvideCreds: the credentials handed to the engine
// before it connects.
package net.alrolin.openvpn;

/**
 * Plain credential fields whose setters store values unchecked; loginAccepted reads only username
 * and password.
 */
public class ClientAPI_ProvideCreds {
    public String username;
    public String password;
    public String response;
    public String dynamicChallengeCookie;
    public boolean cachePassword;
    public boolean replacePasswordWithSessionID;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setDynamicChallengeCookie(String cookie) {
        this.dynamicChallengeCookie = cookie;
    }

    public void setCachePassword(boolean cachePassword) {
        this.cachePassword = cachePassword;
    }

    public void setReplacePasswordWithSessionID(boolean replace) {
        this.replacePasswordWithSessionID = replace;
    }
}
