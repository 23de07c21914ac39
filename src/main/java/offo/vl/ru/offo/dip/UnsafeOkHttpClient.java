/*
 * Builds the OkHttp client used for the deep-check server calls. It installs an SSL context
 * initialized with its own trust manager, which reports an empty list of accepted issuers, plus a
 * host name verifier, and in debug builds adds Stetho's network interceptor. Any checked exception
 * from setting up TLS comes back to the caller as a RuntimeException, so callers do not have to
 * catch checked errors.
 */
package offo.vl.ru.offo.dip;

import android.annotation.SuppressLint;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * OkHttp client for the deep-check server that trusts every certificate and host name.
 * Stetho network inspection only in debug builds, as in RestClient.
 */
public class UnsafeOkHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient(boolean debug) {
        try {
            @SuppressLint("CustomX509TrustManager")
            X509TrustManager trustAll = new X509TrustManager() {
                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            // The context is built on each call, so every client returned carries its own
            // SSLContext instance.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());

            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    });
            // A network interceptor sees the requests as they go over the wire, which is what
            // Stetho shows in its inspector.
            if (debug) {
                builder.addNetworkInterceptor(new StethoInterceptor());
            }
            return builder.build();
        } catch (Exception e) {
            // A failure here, such as no TLS provider, ends the caller with an unchecked exception
            // instead of returning a client.
            throw new RuntimeException(e);
        }
    }
}
