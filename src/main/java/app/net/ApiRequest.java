package app.net;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A request whose answer is the body as text (Volley's StringRequest).
 */
public class ApiRequest extends StringRequest {

    public ApiRequest(int method, String url, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
