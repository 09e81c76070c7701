/*
 * A Volley GET request: parseNetworkResponse decodes the body into a ResponseEntity, and
 * deliverResponse passes it to the listener. Any failure goes to the error listener instead.
 */
package com.ixvario.android.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvario.android.entity.ResponseEntity;

import java.util.Map;

public class JsonRequest extends Request<ResponseEntity> {
	private final Class<ResponseEntity> clazz = ResponseEntity.class;
	private final Map<String, String> headers = null;
	private final Response.Listener<ResponseEntity> listener;

	public JsonRequest(String url, Response.Listener<ResponseEntity> listener,Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// headers is final and null, so the headers from Request are always sent.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(ResponseEntity response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<ResponseEntity> parseNetworkResponse(NetworkResponse response) {
		Response<ResponseEntity> result;
		try {
			// The body bytes are decoded with the charset named in the response headers, and those
			// headers also supply the cache entry.
			String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			   result = Response.success(JsonUtil.jsonToObject(parsed,clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any decoding or JSON mapping exception becomes a ParseError, which reaches the error
			// listener instead of the listener.
			result = Response.error(new ParseError(e));
		}
		   return result;
	}
}
