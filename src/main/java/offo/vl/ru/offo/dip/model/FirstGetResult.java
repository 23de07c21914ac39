/*
 * Mutable holder for an HTTP status code, a response body string and okhttp Headers, all set by
 * its constructor.
 */
package offo.vl.ru.offo.dip.model;

import okhttp3.Headers;

public class FirstGetResult {
    public int code;
    public String result;
    public Headers headers;

    public FirstGetResult(int code, String result, Headers headers){
        this.code = code;
        this.result = result;
        this.headers = headers;
    }
}
