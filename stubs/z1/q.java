// Stand-in for the network library's response callbacks (Volley's Response.Listener / Response.ErrorListener),
// under the short names the code uses. The requests in a2 hand these on to the served Volley library.
package z1;

public final class q {

    private q() {
    }

    // Called with the parsed reply (a String or a JSONObject, by request kind) on the main thread.
    public interface b_2 {
        void a(Object response);
    }

    // Called with the failure of a request on the main thread.
    public interface a_2 {
        void a(u_2 error);
    }
}
