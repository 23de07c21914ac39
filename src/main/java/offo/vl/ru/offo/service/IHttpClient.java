/*
 * Defines the two operations a client must supply: running a prepared OkHttp request, and
 * registering data for a Context to get back a RegisterResultJ.
 */
package offo.vl.ru.offo.service;

import android.content.Context;

import offo.vl.ru.offo.dip.model.receive.RegisterResultJ;
import offo.vl.ru.offo.dip.model.send.resiter.RegisterData;

import okhttp3.Request;
import okhttp3.Response;

public interface IHttpClient {
    Response executeRequest(Request request) throws Exception;

    RegisterResultJ register(Context context, RegisterData data);
}
