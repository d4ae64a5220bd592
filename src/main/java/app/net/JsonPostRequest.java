package app.net;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A request that sends a JSON object and reads the answer as one (Volley's JsonObjectRequest).
 */
public class JsonPostRequest extends JsonObjectRequest {

    public JsonPostRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    private String arrayBody;

    /** Sends a JSON array (a list body) and reads the answer as an object. */
    public JsonPostRequest(int method, String url, JSONArray body, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, null, listener, errorListener);
        arrayBody = body.toString();
    }

    @Override
    public byte[] getBody() {
        return arrayBody == null ? super.getBody() : arrayBody.getBytes(StandardCharsets.UTF_8);
    }
}
