/*
 * Builds a TLS socket factory with the default key managers, trust and random source, and can
 * install it as the process-wide default for HttpsURLConnection.
 */
package security;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS for the speed-test connections, with the platform's default trust.
 */
public class TlsHelper {

    public TlsHelper(Context context) {
    }

    public SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // The checked exception, for example when no TLS provider exists, is rethrown
            // unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the factory the default of every HttpsURLConnection.
     */
    public void sslConnection() {
        HttpsURLConnection.setDefaultSSLSocketFactory(getSSLSocketFactory());
    }
}
