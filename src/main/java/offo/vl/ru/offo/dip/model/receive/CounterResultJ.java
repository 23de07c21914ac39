/*
 * Gson-mapped pair of strings read from the JSON keys status and message; it has only the default
 * constructor.
 */
package offo.vl.ru.offo.dip.model.receive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CounterResultJ implements Serializable {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;
}
