/*
 * Gson-mapped object whose fields bind to the JSON keys type, url, method, body, headers and
 * processing. The values in headers are untyped Object, so Gson accepts any JSON value type there.
 */
package offo.vl.ru.offo.dip.model.receive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Argument implements Serializable {

    @SerializedName("type")
    public String type;

    @SerializedName("url")
    public String url;

    @SerializedName("method")
    public String method;

    @SerializedName("body")
    public String body;

    @SerializedName("headers")
    public Map<String, Object> headers;

    @SerializedName("processing")
    public String processing;
}
