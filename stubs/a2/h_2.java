// Stand-in for the network library's JSON object request (Volley's JsonObjectRequest, GET): hands on to the
// served com.android.volley.toolbox.JsonObjectRequest; the listener gets the reply as an org.json.JSONObject.
package a2;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import z1.q;
import z1.u_2;

public class h_2 extends JsonObjectRequest {

    public h_2(String url, q.b_2 listener, q.a_2 errorListener) {
        super(url, listener::a, (VolleyError error) -> errorListener.a(new u_2(error)));
    }
}
