/*
 * Wraps HttpURLConnection calls to the drive's JSON API and turns each reply into a JSONObject, a
 * JSONArray or a bare status code. Every public method goes through send, which returns a Reply.
 * request first turns a NameValuePair list into a form string, used either as the query or as the
 * body. Failures never throw to the caller: a network error leaves the status at -1, and an empty,
 * error or non-JSON body gives null.
 */
package com.teltario.wifihdd.Utilities;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* HTTP client of the drive's JSON API. Keeps no request state, so one instance serves all threads. */

public class JSONParser
{
	private static final String TAG = "JSONParser";
	/**
	 * Applied separately to connecting and to each read, in milliseconds.
	 */
	private static final int TIMEOUT = 5000;

	/* Status -1 and body null until a response arrives */
	private static class Reply
	{
		int status = -1;
		String body;
	}

	public JSONObject getJSONFromUrl(String url)
	{
		return toObject(send(url, "GET", null));
	}

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params)
	{
		return toObject(request(url, method, params));
	}

	/**
	 * Returns the HTTP code even when the body cannot be read; -1 means no response was read at
	 * all.
	 */
	public int makeHttpRequestStatus(String url, String method, List<NameValuePair> params)
	{
		return request(url, method, params).status;
	}

	public JSONArray makeHttpRequestArray(String url, String method, List<NameValuePair> params) throws InterruptedException
	{
		Reply reply = request(url, method, params);
		try
		{
			return reply.body == null ? null : new JSONArray(reply.body);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "not a JSON array from " + url);
			return null;
		}
	}

	/**
	 * keys and values are paired by index and must be the same length. The form body is sent even
	 * when both arrays are empty.
	 */
	public JSONObject makeHttpRequestPut(String url, String[] keys, String[] values)
	{
		return toObject(send(url, "PUT", form(keys, values)));
	}

	public int makeHttpRequestPutStatus(String url, String[] keys, String[] values)
	{
		return send(url, "PUT", form(keys, values)).status;
	}

	public JSONObject makeHttpRequestDelete(String url)
	{
		return toObject(send(url, "DELETE", null));
	}

	/* GET puts params in the query string; other methods send them as the body */
	private Reply request(String url, String method, List<NameValuePair> params)
	{
		// A null params list counts as empty. A non-GET request then still sends an empty form
		// body with Content-Length 0.
		String[] keys = new String[params == null ? 0 : params.size()];
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = params.get(i).getName();
			values[i] = params.get(i).getValue();
		}
		String query = form(keys, values);
		if (!method.equalsIgnoreCase("GET"))
			return send(url, method, query);
		if (query.length() > 0)
			url += (url.contains("?") ? "&" : "?") + query;
		return send(url, "GET", null);
	}

	private static String form(String[] keys, String[] values)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			for (int i = 0; i < keys.length; i++)
			{
				if (i > 0)
					sb.append('&');
				// URLEncoder applies form encoding, so a space becomes '+'. A null value leaves
				// "key=" with nothing after it, so {"a","b"} with {"x y", null} gives "a=x+y&b=".
				sb.append(URLEncoder.encode(keys[i], "UTF-8")).append('=');
				if (values[i] != null)
					sb.append(URLEncoder.encode(values[i], "UTF-8"));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported by the platform, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/* body null: no request body; "" or more: a form-encoded body */
	private Reply send(String url, String method, String body)
	{
		Reply reply = new Reply();
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (body != null)
			{
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Fixed-length mode sends a Content-Length header and streams the bytes instead of
				// buffering them.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			// The status is saved before the body is read, because getInputStream throws for 4xx
			// and 5xx codes. That leaves the status set and the body null.
			reply.status = conn.getResponseCode();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			is.close();
			reply.body = bytes.toString("UTF-8");
		}
		catch (IOException e)
		{
			Log.e(TAG, method + " " + url + " failed: " + e);
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return reply;
	}

	private static JSONObject toObject(Reply reply)
	{
		try
		{
			return reply.body == null ? null : new JSONObject(reply.body);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "not a JSON object: " + reply.body);
			return null;
		}
	}
}
