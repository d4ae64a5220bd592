package kr.lorrolin.aftercare.common.network.etc;

import com.android.volley.g_2;
import com.android.volley.h_2;
import com.android.volley.j_2;

import i1.d_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the raw response body as bytes. Caching is turned off for this request at construction.
 */
public class InputStreamVolleyRequest extends h_2<byte[]> {
	private final j_2.b_2<byte[]> mListener;
	private Map<String, String> mParams;

	public InputStreamVolleyRequest(int method, String mUrl, j_2.b_2<byte[]> listener, j_2.a_2 errorListener, HashMap<String, String> params) {

		super(method, mUrl, errorListener);
		this.setShouldCache(false);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		// Returns the map given to the constructor, not a copy. It may be null.
		return mParams;
	};
	/**
	 * Null until parseNetworkResponse has run; it is reset on each parsed response.
	 */
	public Map<String, String> responseHeaders;
	@Override
	protected j_2<byte[]> parseNetworkResponse(g_2 response) {
		responseHeaders = response.b;
		return j_2.c(response.a, d_2
				.a(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.a(response);
	}
}
