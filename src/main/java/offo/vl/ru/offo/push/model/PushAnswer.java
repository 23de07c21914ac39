/*
 * Gson model of a reply that carries result and message strings.
 */
package offo.vl.ru.offo.push.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushAnswer implements Serializable {

    @SerializedName("result")
    String result;

    @SerializedName("message")
    String message;
}
