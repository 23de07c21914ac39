/*
 * Gson-mapped status and message strings; unlike CounterResultJ, it also has a two-argument
 * constructor, so code can build one directly.
 */
package offo.vl.ru.offo.dip.model.receive;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterResultJ implements Serializable {

    @SerializedName("status")
    public String status;

    @SerializedName("message")
    public String message;

    public RegisterResultJ(String status, String message) {
        this.status = status;
        this.message = message;
    }
}
