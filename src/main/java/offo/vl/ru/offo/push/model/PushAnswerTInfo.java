/*
 * Gson reply envelope that adds a data field holding PushAnswerData to the result and message
 * strings.
 */
package offo.vl.ru.offo.push.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushAnswerTInfo implements Serializable {

    @SerializedName("result")
    String result;

    @SerializedName("message")
    String message;

    @SerializedName("data")
    public PushAnswerData data;
}
