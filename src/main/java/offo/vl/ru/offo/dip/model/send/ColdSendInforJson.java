/*
 * Gson payload carrying a profile id, counter and city under the keys profileId, counter and city;
 * the constructor only stores the three values it is given.
 */
package offo.vl.ru.offo.dip.model.send;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ColdSendInforJson implements Serializable {
    @SerializedName("profileId")
    Integer profileId;
    @SerializedName("counter")
    String counter;
    @SerializedName("city")
    String city;


    public ColdSendInforJson(Integer profileId, String counter, String city) {
        this.city = city;
        this.counter = counter;
        this.profileId = profileId;
    }
}
