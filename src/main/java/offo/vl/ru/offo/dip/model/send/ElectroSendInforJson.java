/*
 * Gson payload serialized under the keys slug, personal, counter and city; the constructor fills
 * personal, counter and city from its arguments.
 */
package offo.vl.ru.offo.dip.model.send;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ElectroSendInforJson implements Serializable {
    @SerializedName("slug")
    String slug;
    @SerializedName("personal")
    String personal;
    @SerializedName("counter")
    String counter;
    @SerializedName("city")
    String city;


    public ElectroSendInforJson(String personal, String counter, String city) {
        this.city = city;
        this.counter = counter;
        this.personal = personal;
    }
}
