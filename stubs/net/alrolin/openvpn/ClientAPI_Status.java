// Stand-in for the tunnel engine's ClientAPI_Status: the result of provide_creds and connect.
package net.alrolin.openvpn;

public class ClientAPI_Status {
    public boolean error;
    public String message = "";

    public boolean getError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
