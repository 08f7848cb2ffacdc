// Stand-in for the ad SDK's load error (LoadAdError): the error a failed banner, interstitial or rewarded
// load reports; field b is its message.
package g3;

public class i_2 extends a_2 {

    // Codes as the stand-in reports them.
    public static final int INVALID_REQUEST = 1;
    public static final int NETWORK_ERROR = 2;

    public i_2(int code, String message) {
        super(code, message);
    }
}
