// Stand-in for the network library's string request (Volley's StringRequest, GET): hands on to the served
// com.android.volley.toolbox.StringRequest and adapts the code's z1.q callbacks.
package a2;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import z1.q;
import z1.u_2;

public class l_2 extends StringRequest {

    public l_2(String url, q.b_2 listener, q.a_2 errorListener) {
        super(url, listener::a, (VolleyError error) -> errorListener.a(new u_2(error)));
    }
}
