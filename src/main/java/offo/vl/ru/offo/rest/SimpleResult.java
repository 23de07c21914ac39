package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped reply of the feedback and ping requests holding result and message.
 */
public class SimpleResult implements Serializable {

    @SerializedName("result")
    String result;

    @SerializedName("message")
    String message;
}
