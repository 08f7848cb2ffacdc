// Stand-in for the ad SDK's ad error (AdError): a code and a message.
package g3;

public class a_2 {

    public final int a;
    public final String b;

    public a_2(int code, String message) {
        this.a = code;
        this.b = message;
    }

    @Override
    public String toString() {
        return "AdError(" + a + ": " + b + ")";
    }
}
