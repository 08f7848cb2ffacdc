// Stand-in for the payment gateway's client SDK (ksher_api): asks the gateway's order store about an order over HTTP.
// With the "meow.server" setting the gateway is the stand-in server's "/ksher" path; unset, it is the gateway address
// the app would use. request() returns the gateway's JSON reply as a map; its "error_code" is "SUCCESS" only for a
// paid order (GET) or a cancelled one (DELETE). Orders stay unpaid unless a test marks them paid on the server.
package payment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ksher_api {
    public String apiUrl;
    public final String apiName;
    public final String apiToken;

    public ksher_api(String apiName, String apiToken) {
        this.apiName = apiName;
        this.apiToken = apiToken;
        String server = System.getProperty("meow.server");
        this.apiUrl = server != null ? server + "/ksher" : "https://gateway.invalid/api";
    }

    /** Sends method to url (params go in the query) and returns the reply's top-level fields. */
    public HashMap<String, Object> request(String url, String method, Map<String, ?> params)
            throws IOException, JSONException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setRequestProperty("X-Api-Name", String.valueOf(apiName));
            conn.setRequestProperty("Authorization", "Token " + apiToken);
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            JSONObject json = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
            HashMap<String, Object> reply = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                reply.put(key, json.get(key));
            }
            return reply;
        } finally {
            conn.disconnect();
        }
    }
}
