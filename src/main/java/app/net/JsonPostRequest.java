package app.net;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request that sends a JSON object and reads the answer as one (Volley's JsonObjectRequest).
 */
public class JsonPostRequest extends JsonObjectRequest {

    public JsonPostRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
