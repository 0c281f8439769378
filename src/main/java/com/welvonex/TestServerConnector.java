/*
 * Performs an HTTPS login against a JSON API at mUrl + "/login" and reports the outcome as a
 * Boolean. login opens the connection and lets trustAllHosts install a per-connection socket
 * factory. It keeps the platform's default hostname check, POSTs login_id and password as one JSON
 * object, then reads and logs the whole reply. The call does blocking network I/O, so on Android
 * it must run off the main thread.
 */
package com.welvonex;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class TestServerConnector {
	public static String LOGID = "Welvonex";
		
	public String mUrl = "https://192.168.1.170/api";
	public String mUser="admin";
	public String mPassword="admin";
	
	private String mToken="";

 	private Handler mHandler = null;
    private Runnable mRunner = null;
 
 private SSLSocketFactory ssf;
 private static KeyStore ks = null;
private static String ksPass = null;

	/**
	 * Returns true whenever the exchange completes without an exception; the reply is only logged
	 * and never parsed, so a refused login that still answers with a success status also yields
	 * true. Any thrown exception, such as a timeout or an HTTP error status making getInputStream
	 * throw, yields false.
	 */
	public Boolean login() {
		mToken="";
		 try {
			 URL url = new URL(mUrl+"/login");
			 HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			 trustAllHosts(conn);
			 conn.setHostnameVerifier(new HostnameVerifier() {
				 @Override
				 public boolean verify(String hostname, SSLSession session) {
					 return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);// false when the certificate does not name the host
				 }
			 });
			
			conn.setRequestProperty("bs-session-key", "YOUR_BS_SESSION_KEY");
			conn.setReadTimeout(7000);
			// Both limits are 7000 ms; exceeding either throws a SocketTimeoutException, which the
			// catch turns into false.
			conn.setConnectTimeout(7000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			// Output must be enabled before connect and getOutputStream, otherwise writing the
			// body throws.
			conn.setDoOutput(true);
			conn.connect();
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("login_id", mUser);
			jsonobj.put("password", mPassword);
			// No charset is given, so the JSON text is encoded with the platform default charset.
			PrintWriter out = new PrintWriter(conn.getOutputStream()); 
			out.print(jsonobj.toString());
			// Closing flushes the buffered JSON to the connection; without it the body could stay
			// in the writer.
			out.close();
			// the response can only be read once the request body has been sent
			InputStream is = conn.getInputStream();
			
					BufferedReader in = new BufferedReader(new InputStreamReader(is));
					String inputLine;
					String response = "";
					// readLine drops line terminators, so a multi-line reply is joined into one
					// string without separators.
					while ((inputLine = in.readLine()) != null) {
						response += inputLine;	
					}
					Log.e(LOGID, "LOGIN GET:"+response);
					in.close();
					conn.disconnect();
		} catch (Exception e) {
			Log.e(LOGID, "LOING ERROR:"+e);
			return false;
		}
		 return true;
    }

	private static void trustAllHosts(HttpsURLConnection conn) {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
		@Override
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
		}
		@Override
		public void checkClientTrusted(
		java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
		}
		@Override
		public void checkServerTrusted(
		java.security.cert.X509Certificate[] certs, String authType) throws CertificateException {
		}
		} };


		// Install the all-trusting trust manager on this connection alone
		try {
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, trustAllCerts, new SecureRandom());
		conn.setSSLSocketFactory(sc
		.getSocketFactory());
		} catch (Exception e) {
		// If the context cannot be built, the error is only printed and the connection keeps its
		// default socket factory.
		e.printStackTrace();
		}
		}
}
