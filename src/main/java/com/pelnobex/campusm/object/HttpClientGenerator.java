/*
 * Static helpers for HTTP work: building HttpURLConnection objects with preset headers and
 * timeouts, HMAC-SHA256 signing to lowercase hex, combining two Base64 strings by XOR, and reading
 * a connection's response while following redirects by hand. The builders only configure a
 * connection. The request is sent later, when openConnectionCheckRedirects asks for the input
 * stream. That method reads the shared static app and serviceaccessId fields on every hop, so they
 * must be set beforehand for token handling to run.
 */
package com.pelnobex.campusm.object;

import android.util.Base64;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.iaap.CmauthTokenManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class HttpClientGenerator{
	
	/**
	 * While null, openConnectionCheckRedirects skips passing response headers to the token
	 * manager.
	 */
	public static cmApp app;
	public static String serviceaccessId;
	public static String keyPart1 = "REPLACE_WITH_KEY_PART";
	/**
	 * Connect and read timeout in milliseconds, so 60000 is one minute. It is read each time a
	 * header-setting builder runs, so a change only affects connections built afterwards.
	 */
	public static int CONTIMEOUT=60000;

	public static void disableSSLCertificateChecking() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, (TrustManager[]) null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Turns both strings into bytes with the platform default charset and returns the HMAC-SHA256
	 * as lowercase hex. Any failure, including a null argument, is printed and yields null.
	 */
	public static String encode(String key,String data) {
		String SHA256_ALGORITHM = "HmacSHA256";
		try{
			byte[] key_array = key.getBytes();
			byte[] data_array = data.getBytes();
			Mac sha256_HMAC = Mac.getInstance(SHA256_ALGORITHM);
			SecretKeySpec secret_key = new SecretKeySpec(key_array, SHA256_ALGORITHM);
			sha256_HMAC.init(secret_key);
			sha256_HMAC.doFinal(data_array);
			byte[] digest = sha256_HMAC.doFinal(data_array);
			// The 32-byte digest becomes a 64-character string.
			return encodeHex(digest);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Each byte becomes exactly two hex digits, and a negative byte is formatted as its unsigned
	 * value: -1 gives ff and 10 gives 0a. An empty array gives an empty string.
	 */
	protected static String encodeHex(byte [] bytes)
	{

		StringBuilder hash = new StringBuilder();

		int length = bytes.length;

		for (int i = 0; i < length; i++){
			hash.append(String.format("%02x", bytes[i]));  /* note the lower case 'x' */
		}
		return hash.toString();
	}

	/**
	 * Returns an unconnected connection with an XML content type, gzip accepted, caching off and
	 * the shared timeouts. A malformed URL or an unknown method is printed and gives null, so
	 * callers must check for null.
	 */
	public static HttpURLConnection getHttpURLConnection(String urlToCall,String method) {
		String tag = Dbg.getMethodTag("HttpClientGenerator","getHttpUrlConnection");
		URL url;
		try {
			url = new URL(urlToCall);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			// This option is set to true by default.
			connection.setInstanceFollowRedirects(true);
			JSONObject headersJSON = new JSONObject();
			headersJSON.put("Content-Type","application/xml");
			headersJSON.put("Accept","*/*");
			headersJSON.put("Cache-Control","no-cache");
			headersJSON.put("Pragma","no-cache");
			headersJSON.put("Connection","close");
			headersJSON.put("Accept-Encoding","gzip");
			Iterator<String> iter = headersJSON.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = headersJSON.getString(key);
				connection.addRequestProperty(key, value);
			}
			Dbg.d(tag, "Sending request to url: "+urlToCall+" with headers: "+headersJSON.toString());
			connection.setRequestMethod(method);
			connection.setConnectTimeout(CONTIMEOUT);
			connection.setReadTimeout(CONTIMEOUT);

			return connection;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as getHttpURLConnection, except the content type is JSON and nothing is logged.
	 */
	public static HttpURLConnection getHttpURLConnectionJSON(String urlToCall,String method) {
		String tag = Dbg.getMethodTag("HttpClientGenerator","getHttpUrlConnection");
		URL url;
		try {
			url = new URL(urlToCall);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			// This option is set to true by default.
			connection.setInstanceFollowRedirects(true);
			JSONObject headersJSON = new JSONObject();
			headersJSON.put("Content-Type","application/json");
			headersJSON.put("Accept","*/*");
			headersJSON.put("Cache-Control","no-cache");
			headersJSON.put("Pragma","no-cache");
			headersJSON.put("Connection","close");
			headersJSON.put("Accept-Encoding","gzip");
			Iterator<String> iter = headersJSON.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = headersJSON.getString(key);
				connection.addRequestProperty(key, value);
			}
			String headersJ = headersJSON.toString();
			connection.setRequestMethod(method);
			connection.setRequestMethod(method);
			connection.setConnectTimeout(CONTIMEOUT);
			connection.setReadTimeout(CONTIMEOUT);

			return connection;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sets only the method and the redirect flag, so platform default timeouts apply.
	 */
	public static HttpURLConnection getHttpURLConnectionWithoutAnyHeader(String urlToCall,String method) {
		URL url;
		try {
			url = new URL(urlToCall);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod(method);
			return connection;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * XORs the Base64-decoded bytes of part2 and part1 position by position and reads the result
	 * as UTF-8. The result has part2's decoded length, and if part1 decodes shorter, the remaining
	 * bytes stay zero.
	 */
	public static String getPassKey(String part2,String part1){
		byte[] mask1 = Base64.decode(part2, Base64.DEFAULT);
		byte[] key1 = Base64.decode(part1, Base64.DEFAULT);
		byte[] result=new byte[mask1.length];
		for(int i=0;i<key1.length;i++){
			result[i]=(byte) (mask1[i] ^ key1[i]);
		}
		try {
			return new String(result, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Sends the request by asking for the input stream and returns the final response's stream,
	 * unzipped when that response declares gzip. A null connection gives null. A redirect with no
	 * Location, with a scheme other than http or https, or beyond the fifth throws
	 * SecurityException.
	 */
	public static InputStream openConnectionCheckRedirects(HttpURLConnection c)
			throws IOException {
		boolean redir;
		int redirects = 0;
		InputStream in = null;
		do {
			redir = false;
			if (c!=null) {
				// Automatic following is off so that every hop passes through the token step and
				// the checks below.
				c.setInstanceFollowRedirects(false);
				in = c.getInputStream();
			}

			if(c!=null){
				Map<String,List<String>> headers=c.getHeaderFields();
				if(app!=null) {
					new CmauthTokenManager().parseCMAUTHTokenForLDAP(c.getURL(), headers, app, serviceaccessId);
				}

				int responseCode = c.getResponseCode();
				// Codes 300 to 307 count as redirects, except 304 and 306. A 308 is returned as a
				// final response.
				if (responseCode >= 300 && responseCode <= 307
						&& responseCode != 306
						&& responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
					URL base = c.getURL();
					String loc = c.getHeaderField("Location");
					URL target = null;
					if (loc != null) {
						// Resolved against the current URL, so a Location of /b on a page at /a/c
						// points to /b on the same host.
						target = new URL(base, loc);
					}
					c.disconnect();
					// follow at most 5 redirects, and only to http or https targets
					if ((target == null)
							|| (!target.getProtocol().equals("http") && !target
							.getProtocol().equals("https"))
							|| redirects >= 5) {
						throw new SecurityException("illegal URL redirect");
					}
					// The new connection starts from defaults, without the first one's headers or
					// timeouts. Hops one to five pass the check above, and a sixth throws.
					c = (HttpURLConnection)target.openConnection();
					redirects++;
					redir = true;
				}
			}
		}
		while (redir);


		if (c != null &&
				"gzip".equalsIgnoreCase(c.getContentEncoding()) &&
				!(in instanceof GZIPInputStream))
			in = new GZIPInputStream(in);

		return in;
	}

}
