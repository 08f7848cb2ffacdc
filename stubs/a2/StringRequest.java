// Stand-in for the network library's string request under its plain name (Volley's StringRequest, GET):
// the same request as a2.l_2, handed on to the served Volley library.
package a2;

import z1.q;

public class StringRequest extends l_2 {

    public StringRequest(String url, q.b_2 listener, q.a_2 errorListener) {
        super(url, listener, errorListener);
    }
}
