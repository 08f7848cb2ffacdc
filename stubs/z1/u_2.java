// Stand-in for the network library's request error (Volley's VolleyError): wraps the error the served
// Volley library reported, keeping its message and cause.
package z1;

import com.android.volley.VolleyError;

public class u_2 extends VolleyError {

    public u_2(VolleyError error) {
        super(error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName(), error);
    }
}
