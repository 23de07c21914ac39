/*
 * Holds one lazily built Retrofit service per backend behind a process-wide singleton. On its
 * first call each getter builds an OkHttp client and a Retrofit instance with the Gson converter,
 * caches the service and returns that cached service afterwards. resetClients drops the cached
 * services, so the next calls rebuild them with the current base URLs. The nested interfaces
 * declare the HTTP calls; RegistrationIntentService, for one, runs the returned Calls
 * synchronously with execute on its worker thread.
 */
package offo.vl.ru.offo.rest;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.Constants;

import offo.vl.ru.offo.dip.model.receive.FirstGet;
import offo.vl.ru.offo.dip.model.receive.RegisterResultJ;
import offo.vl.ru.offo.dip.model.send.resiter.RegisterInfo;
import offo.vl.ru.offo.push.model.PushAnswer;
import offo.vl.ru.offo.push.model.PushAnswerTInfo;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class RestClient {

    public static final int timeout = 5; //секунд - таймаут на подключении к серверу

    private OkHttpClient okHttpClient;
    private OkHttpClient okHttpClientSecure;
    private APIAutocompleteService apiAutocompleteService;
    private APIAutocompleteServiceKhab apiAutocompleteServiceKhab;
    private APIPushService apiPushService;
    private APIFeedbackService apiFeedbackService;
    private APIPingService apiPingService;
    private APIDeepService apiDeepService;
    private static RestClient instance;
    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized RestClient getInstance() {
        if (instance == null)
            instance = new RestClient();
        return instance;
    }

    /**
     * Base URLs are read only when a service is built, so a changed value from getOffoBaseUrl, the
     * push property or a new ping URL takes effect only after this runs.
     */
    public void resetClients(){
        apiAutocompleteService = null;
        apiAutocompleteServiceKhab = null;
        apiPushService = null;
        apiFeedbackService = null;
        apiPingService =null;
        apiDeepService = null;
    }

    /**
     * Builds its client inline with the same setup as buildClient; the base URL comes from
     * getOffoBaseUrl at build time.
     */
    public APIAutocompleteService getOFFOClient() {
        if (apiAutocompleteService == null) {
            OkHttpClient client;
            if(App.APP_DEBUG){
                client = new OkHttpClient.Builder()
                        .addNetworkInterceptor(new StethoInterceptor())
                        .build();
            }else {
                client = new OkHttpClient.Builder()
                        .build();
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(App.getInstance().getOffoBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            apiAutocompleteService = retrofit.create(APIAutocompleteService.class);
        }
        return apiAutocompleteService;
    }

    /**
     * Default OkHttp settings, plus a Stetho network interceptor in debug builds so the traffic
     * can be inspected. Each call creates a new client.
     */
    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (App.APP_DEBUG) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        return builder.build();
    }

    /**
     * Uses the fixed Constants.OFFO_BASE_URL_KHAB rather than the app's configurable base URL.
     */
    public APIAutocompleteServiceKhab getOFFOClientKhab() {
        if (apiAutocompleteServiceKhab == null) {
            OkHttpClient client = buildClient();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.OFFO_BASE_URL_KHAB)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            apiAutocompleteServiceKhab = retrofit.create(APIAutocompleteServiceKhab.class);
        }
        return apiAutocompleteServiceKhab;
    }

    public APIPushService getPushClient() {
        if (apiPushService == null) {
            OkHttpClient client = buildClient();

            // The base URL is taken from the system property offo.push.url, with a built-in
            // default, and is read only when the service is first built.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("offo.push.url", "https://notifications.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            apiPushService = retrofit.create(APIPushService.class);
        }
        return apiPushService;
    }


    public APIFeedbackService getOFFOFeedbackClient() {
        if (apiFeedbackService == null) {
            OkHttpClient client = buildClient();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(App.getInstance().getOffoBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            apiFeedbackService = retrofit.create(APIFeedbackService.class);
        }
        return apiFeedbackService;
    }

    /**
     * baseUrl is used only while nothing is cached. A later call with a different baseUrl gets the
     * service built for the first one until resetClients runs. Retrofit rejects a base URL that
     * does not end in a slash.
     */
    public APIPingService getOFFOPingClient(String baseUrl) {
        if (apiPingService == null) {

            OkHttpClient client = buildClient();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            apiPingService = retrofit.create(APIPingService.class);
        }
        return apiPingService;
    }


    public APIDeepService getDeepClient() {
        if (apiDeepService == null) {
            OkHttpClient client = buildClient();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(App.getInstance().getOffoBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            apiDeepService = retrofit.create(APIDeepService.class);
        }
        return apiDeepService;
    }

    public interface APIPingService {
        /**
         * urlPath has no leading slash, so it resolves relative to the base URL's path, not from
         * the host root.
         */
        @Headers({"Content-Type: application/json"})
        @POST("{urlPath}")
        Call<SimpleResult> sendPing(@Body JsonCommon notification, @Path("urlPath") String urlPath);

    }

    /**
     * A leading slash makes the path resolve from the host root and discards any path part of the
     * base URL; query, _ and city go as query parameters.
     */
    public interface APIAutocompleteService {
        @GET("/off/autocomplete")
        Call<JsonSlugResult> getSlugSuggest(@Query("query") String query, @Query("_") long dateId, @Query("city") int city);
    }

    public interface APIAutocompleteServiceKhab {
        @GET("/city/search")
        Call<JsonSlugResult> getSlugSuggest(@Query("query") String query, @Query("_") long dateId);
    }

    /**
     * Every argument, including the device token and auth key, is a query parameter of a POST with
     * no body. RegistrationIntentService calls register and unregister once per auth key.
     */
    public interface APIPushService {
        @POST("/register")
        Call<PushAnswer> register(@Query("device_token") String deviceToken, @Query("channel") String channel, @Query("auth_token") String authToken);

        @POST("/unregister")
        Call<PushAnswer> unregister(@Query("device_token") String deviceToken, @Query("auth_token") String authToken);

        @POST("/token/info")
        Call<PushAnswerTInfo> getTokenInfo(@Query("device_token") String deviceToken, @Query("auth_token") String authToken);

        @POST("/subscribe/{channel}")
        Call<PushAnswer> subscribe(@Path("channel") String channel, @Query("device_token") String deviceToken, @Query("auth_token") String authToken);

        @POST("/unsubscribe/{channel}")
        Call<PushAnswer> unsubscribe(@Path("channel") String channel, @Query("device_token") String deviceToken, @Query("auth_token") String authToken);

    }

    public interface APIFeedbackService {
        @Headers({"Content-Type: application/json"})
        @POST("/off/feedback/create")
        Call<SimpleResult> sendFeedback(@Body JsonCommon notification);
    }

    /**
     * The key travels in the X-API-KEY header; the two register calls post the same RegisterInfo
     * body to different paths.
     */
    public interface APIDeepService {
        @Headers({"Content-Type:application/json"})
        @POST("/off/o/coin/api/register-session")
        Call<RegisterResultJ> register(@Header("X-API-KEY") String key, @Body RegisterInfo infoToRegister);

        @Headers({"Content-Type:application/json"})
        @POST("/off/api/coin/register-session")
        Call<RegisterResultJ> registerPCHost(@Header("X-API-KEY") String key, @Body RegisterInfo infoToRegister);

        @GET("/dip-test/test")
        Call<FirstGet> testDeep();
        }

    }
