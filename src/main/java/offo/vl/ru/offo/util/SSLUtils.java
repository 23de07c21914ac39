/*
 * Builds a TLS socket factory that presents a client key from a PKCS12 keystore bundled as a raw
 * resource. The keystore and its key share one password, which getPassword reads from the manifest
 * meta-data; readKeyStore and createSslSocketFactory both call it. NullHostNameVerifier hands
 * every hostname check to the platform default verifier.
 */
package offo.vl.ru.offo.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import offo.vl.ru.offo.R;

public class SSLUtils {

    /**
     * Every call reloads the keystore and builds a fresh SSLContext, and nothing is cached between
     * calls.
     */
    public static SSLSocketFactory createSslSocketFactory(Context contextForPassword) throws Exception {
        KeyStore keyStore = readKeyStore(contextForPassword);
        SSLContext context = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
        kmf.init(keyStore, getPassword(contextForPassword).toCharArray());

        // Only key managers are supplied. With null trust managers and a null random source,
        // SSLContext falls back to the provider's default trust store and SecureRandom.
        context.init(kmf.getKeyManagers(), null, null);

        return context.getSocketFactory();
    }

    private static KeyStore readKeyStore(Context contextForPassword) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The keystore is opened with the same password as the key
        InputStream inputStream = null;
        try {
            // The finally block closes the stream even when load throws, for example on a wrong
            // password.
            inputStream = contextForPassword.getResources().openRawResource(R.raw.obama_bobs);
            keyStore.load(inputStream, getPassword(contextForPassword).toCharArray());
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return keyStore;
    }

    private static String getPassword(Context contextForPassword) throws PackageManager.NameNotFoundException {
        // Reads a string entry from this application's manifest meta-data, and
        // NameNotFoundException propagates to both callers.
        return contextForPassword.getPackageManager().getApplicationInfo(contextForPassword.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("o_pbobs");
    }

    public static class NullHostNameVerifier implements HostnameVerifier {

        /**
         * The default verifier is captured once, when the class loads, so a later
         * HttpsURLConnection.setDefaultHostnameVerifier call does not affect it.
         */
        private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_VERIFIER.verify(hostname, session);
        }

    }

}
