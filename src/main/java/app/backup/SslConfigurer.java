/*
 * Installs a default TLS context process-wide, both for SSLContext users and for
 * HttpsURLConnection.
 */
package app.backup;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Installs a TLS context as the default for HTTPS connections.
 */
public final class SslConfigurer {

	private SslConfigurer() {
	}

	public static void configure() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null arguments select the platform's default key managers, trust managers and random
		// source.
		context.init(null, null, null);
		SSLContext.setDefault(context);
		// HttpsURLConnection keeps its own default factory, so it has to be set apart from
		// SSLContext.setDefault.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		AppLogger.info("SSL context configured: " + context.getProtocol());
	}
}
