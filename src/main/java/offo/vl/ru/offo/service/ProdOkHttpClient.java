/*
 * Implements IHttpClient with real network calls. Requests run synchronously, and registration
 * goes through the deep REST client.
 */
package offo.vl.ru.offo.service;

import android.content.Context;

import offo.vl.ru.offo.App;
import offo.vl.ru.offo.dip.UnsafeOkHttpClient;
import offo.vl.ru.offo.dip.model.receive.RegisterResultJ;
import offo.vl.ru.offo.dip.model.send.resiter.RegisterData;
import offo.vl.ru.offo.dip.model.send.resiter.RegisterInfo;
import offo.vl.ru.offo.rest.RestClient;

import okhttp3.Request;
import okhttp3.Response;

public class ProdOkHttpClient implements IHttpClient {
    @Override
    public Response executeRequest(Request request) throws Exception {
        // A client is obtained from UnsafeOkHttpClient.getUnsafeOkHttpClient with App.APP_DEBUG,
        // and the request is executed synchronously. Any failure propagates to the caller.
        return UnsafeOkHttpClient.getUnsafeOkHttpClient(App.APP_DEBUG)
                .newCall(request)
                .execute();
    }

    @Override
    public RegisterResultJ register(Context context, RegisterData data) {
        RestClient.APIDeepService client = RestClient.getInstance().getDeepClient();

        retrofit2.Response<RegisterResultJ> response = null;
        try {
            // The user id from App.getUserId is wrapped together with the given data, and the same
            // RegisterInfo is sent whichever endpoint is chosen.
            RegisterInfo info = new RegisterInfo(App.getUserId(context), data);

            // App.useCustomUrlsPCHost selects between the registerPCHost and register endpoints.
            // Both receive the same key string and body.
            if (App.useCustomUrlsPCHost) {
                response = client.registerPCHost("YOUR_API_KEY",
                        info)
                        .execute();
            } else {
                response = client.register("YOUR_API_KEY",
                        info)
                        .execute();
            }
                // The body is returned only for a successful response, and an unsuccessful one
                // gives null. Any exception is logged through App.logCrashlytics and also ends in
                // null.
                return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            App.logCrashlytics(e);
        }
        return null;
    }
}
