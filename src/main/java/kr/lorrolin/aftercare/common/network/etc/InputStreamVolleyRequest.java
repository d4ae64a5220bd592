/*
 * Fetches a response as raw bytes with Volley and hands the byte array unchanged to the caller's
 * listener, with caching turned off.
 */
package kr.lorrolin.aftercare.common.network.etc;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {
	private final Response.Listener<byte[]> mListener;
	private Map<String, String> mParams;

	public InputStreamVolleyRequest(int method, String mUrl, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params) {

		super(method, mUrl, errorListener);
		// Caching is off, so each request goes to the network instead of being answered from the
		// cache.
		this.setShouldCache(false);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	};
	/**
	 * Filled from the network response in parseNetworkResponse before deliverResponse runs, so the
	 * listener can read the headers here.
	 */
	public Map<String, String> responseHeaders;
	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		responseHeaders = response.headers;
		return Response.success(response.data, HttpHeaderParser
				.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}
}
