/*
 * Gson-mapped url, method and headers from FirstGet's return object; these header values are
 * String, unlike the Object values in Argument.
 */
package offo.vl.ru.offo.dip.model.receive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class ReturnObj implements Serializable {

    @SerializedName("url")
    public String url;

    @SerializedName("method")
    public String method;

    @SerializedName("headers")
    public Map<String, String> headers;
}
