/*
 * Gson model of registration details: token, created and last_active strings, plus the channels
 * list. Only token and channels are visible outside the package.
 */
package offo.vl.ru.offo.push.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PushAnswerData implements Serializable {

    @SerializedName("token")
    public String token;

    @SerializedName("created")
    String created;

    @SerializedName("last_active")
    String last_active;

    @SerializedName("channels")
    public ArrayList<String> channels;
}
