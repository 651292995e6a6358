/*
 * Sends every server request here over HttpURLConnection and reads the whole answer as one JSON
 * object.
 */
package com.ralsaren.Chat_App_Files;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class JSONParser {

	// Sends the params form-encoded (in the body for POST, in the query otherwise) and returns
	// the answer as JSON. A failed connection, HTTP error or malformed answer throws.
	public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder();
		// Parameter order follows HashMap iteration, so it is not fixed.
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		boolean isPost = method.equalsIgnoreCase("POST");
		// For GET the encoded pairs travel in the URL itself.
		HttpURLConnection conn = (HttpURLConnection) new URL(isPost ? url : url + "?" + query).openConnection();
		// Connecting and reading each give up after 10 seconds and then throw.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (isPost) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(query.toString().getBytes("UTF-8"));
			os.close();
		}
		try {
			// The delimiter "\\A" makes the whole body a single token. An empty body gives "",
			// which JSONObject rejects with an exception.
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			return new JSONObject(scanner.hasNext() ? scanner.next() : "");
		} finally {
			// The connection is released even when reading or parsing throws.
			conn.disconnect();
		}
	}
}
