/*
 * Gson-mapped root object: the JSON key return binds to returnv because return is a Java keyword,
 * and arguments binds to a map of named Argument objects.
 */
package offo.vl.ru.offo.dip.model.receive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class FirstGet implements Serializable {

    @SerializedName("return")
    public ReturnObj returnv;

    @SerializedName("arguments")
    public Map<String, Argument> arguments;
}
