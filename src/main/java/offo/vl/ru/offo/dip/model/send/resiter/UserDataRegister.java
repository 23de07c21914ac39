/*
 * User credentials block that RegisterData places under user_data, holding a uid and a token that
 * the constructor stores unchanged.
 */
package offo.vl.ru.offo.dip.model.send.resiter;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserDataRegister implements Serializable {

    @SerializedName("uid")
    public String uid;
    @SerializedName("token")
    public String token;

    public UserDataRegister(String uid,
                            String token) {

        this.uid = uid;
        this.token = token;

    }
}
