/*
 * Builds callback-server URLs from a base address, an endpoint path and query parameters, and
 * fetches them with doGet. doGet turns every failure into null, so callers need only one check.
 */
package talvimex.sip.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.solreren.hidecall.R;
import cn.solreren.services.ApiConfig;
import talvimex.sip.ui.MyApplication;

/**
 * The requests to the callback server and the plain HTTP GET under every server request.
 */
public class INativeInterface {

	/** The app's default server address, from its resources; certMd5 is the app's certificate digest. */
	public String getUrl(String certMd5) {
		// certMd5 is ignored; the address always comes from the string resource.
		return MyApplication.getContext().getString(R.string.server_main_url);
	}

	/** The callback server's reply to placing a call from caller to called. */
	public String makeCall(String url, String caller, String called, String callMd5, String certMd5) {
		return doGet(ApiConfig.withQuery(url + "/callback/call", "caller", caller, "called", called, "callmd5", callMd5, "cert", certMd5), "UTF-8");
	}

	/** The callback server's reply with the user's balance and valid period. */
	public String getBalance(String url, String user, String certMd5) {
		return doGet(ApiConfig.withQuery(url + "/callback/balance", "user", user, "cert", certMd5), "UTF-8");
	}

	/** The body of a GET read in charset, or null when the request fails or is not answered 200. */
	public static String doGet(String url, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The connection waits up to 10 s to connect and up to 20 s on each read; a timeout is
			// caught below and yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads 4 KB chunks until the end of the stream, so the body's length need not be
			// known in advance.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return new String(bos.toByteArray(), charset);
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on success, on the early return and on an exception alike, releasing the
			// connection each time.
			if (conn != null) conn.disconnect();
		}
	}
}
