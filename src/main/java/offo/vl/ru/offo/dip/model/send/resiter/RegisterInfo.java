/*
 * Outermost registration envelope pairing a uid with the RegisterData body, written by Gson under
 * uid and info.
 */
package offo.vl.ru.offo.dip.model.send.resiter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterInfo implements Serializable {
    @SerializedName("uid")
    public String uid;
    @SerializedName("info")
    public RegisterData info;

    public RegisterInfo(String uid, RegisterData info) {

        this.uid = uid;
        this.info = info;

    }
}
