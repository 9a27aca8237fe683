/*
 * login posts form-encoded credentials to /login, and get sends a request to a path with the token
 * as Authorization. Both open the connection in open and read it in answer. open reads the debug
 * server URL from the settings store on every call, so a changed setting applies from the next
 * request on. answer returns a 200 body whole as UTF-8 text and disconnects in every case,
 * including when it throws.
 */
package com.sylelix.epodroznik.android.webservice;

import com.sylelix.epodroznik.android.BuildConfig;
import com.sylelix.epodroznik.android.EPApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's server client: signs in and downloads the user's data. The base URL is the debug
 * server URL setting when set, else BuildConfig.SERVER_URL. Each call answers null when the server
 * refuses (401) and throws IOException on any other failure.
 */
public class WebServiceClient {

	public static String login(String login, String password) throws IOException {
		HttpURLConnection connection = open("/login");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		// Each value is URL-encoded, so a password containing & or = still arrives as one field;
		// for example a&b is sent as a%26b.
		out.write(("login=" + URLEncoder.encode(login, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
		out.close();
		return answer(connection);
	}

	public static String get(String path, String token) throws IOException {
		HttpURLConnection connection = open(path);
		// The token is sent exactly as stored, with no scheme prefix.
		connection.setRequestProperty("Authorization", token);
		return answer(connection);
	}

	private static HttpURLConnection open(String path) throws IOException {
		String serverUrl = EPApplication.getApplicationInstance().getSettingsStore().getDebugServerUrl();
		return (HttpURLConnection) new URL((serverUrl != null ? serverUrl : BuildConfig.SERVER_URL) + path).openConnection();
	}

	private static String answer(HttpURLConnection connection) throws IOException {
		try {
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
				return null;
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("Server answered " + code);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			for (int read; (read = in.read(buffer)) != -1;)
				body.write(buffer, 0, read);
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
